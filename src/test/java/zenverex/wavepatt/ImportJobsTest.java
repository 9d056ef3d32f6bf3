/*
 * Writes scope captures as CSV into temporary files, imports them through the Connect menu, and
 * checks the new waveform's name, length and values. menuItem searches the submenus depth first
 * for an item with the given text. importFile clicks that item later and answers the file chooser
 * titled after the importer. It returns the previous target, so the caller can wait for a new one.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportJobsTest extends AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static JMenuItem menuItem(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem m = menuItem((JMenu) c, text);
				if (m != null)
					return m;
			}
			else if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		}
		return null;
	}

	WaveformEdit importFile(String importer, File f) {
		WaveformEdit before = app.ui.getTarget();
		JMenuItem item = menuItem(app.mConnect, importer);
		later(() -> item.doClick(0));
		chooseFile("Import " + importer, f);
		return before;
	}

	/** Above zero, and below it, where the record's largest sample is negative. */
	@Test
	public void importDcs7500Capture() throws Exception {
		// The sine sits on an offset of 2 or -2, and the imported points must match the bare sine
		// within 1e-3, so the offset is removed in both cases.
		for (int offset : new int[] {2, -2}) {
			File f = folder.newFile("capture" + offset + ".csv");
			try (PrintWriter w = new PrintWriter(f)) {
				w.println("Memory Length,4000,");
				w.println("Source,CH1,");
				w.println("Mode,Fast,");
				w.println("Waveform Data,");
				for (int i = 0; i < 4000; i++)
					w.println((offset + Math.sin(2 * Math.PI * i / 4000)) + ",");
			}
			WaveformEdit before = importFile("TEXIO DCS-7500series", f);
			waitFor("imported", () -> app.ui.getTarget() != before);
			WaveformEdit imported = app.ui.getTarget();
			assertEquals(f.getName(), imported.getName());
			float[] p = imported.getWaveform().getPointsInFullLength();
			assertEquals(4000, p.length);
			for (int i = 0; i < 4000; i += 250)
				assertEquals("offset " + offset, (float) Math.sin(2 * Math.PI * i / 4000), p[i], 1e-3f);
		}
	}

	@Test
	public void importMso8104CaptureDownSampled() throws Exception {
		File f = folder.newFile("scope.csv");
		try (PrintWriter w = new PrintWriter(f)) {
			w.println("Revision: 1");
			w.println("Points: 4000");
			w.println("XInc: 1E-9");
			w.println("Data:");
			for (int i = 0; i < 4000; i++)
				w.println(i + "E-9," + (i < 2000 ? 0.3 : -0.1));
		}
		WaveformEdit before = importFile("Agilent MSO8104", f);
		// Answers Yes to the down-sampling question before the import goes on.
		press(window("Confirm Down Sampling"), "Yes");
		waitFor("imported", () -> app.ui.getTarget() != before);
		float[] p = app.ui.getTarget().getWaveform().getPointsInFullLength();
		// 4000 points at 1 ns span 4 µs, and 4 µs × 150 MS/s = 600.
		assertEquals("4000 points at 1 ns resampled to 150 MS/s", 600, p.length);
		// The first half at 0.3 maps to 1 and the second half at -0.1 maps to -1, so the record's
		// range is scaled to ±1.
		assertEquals(1f, p[100], 1e-5f);
		assertEquals(-1f, p[500], 1e-5f);
	}
}
