/*
 * Tests the pattern output editor: starting it on its own, editing bit 3, saving and opening a
 * pattern file, and sending the pattern to the instrument folder that ConnectJobsTest sets up.
 * editor() opens the window through its action. tool() clicks the button with the given tooltip
 * later and fails if none matches. bit3High selects bit 3, sets a 64-sample length and the edge,
 * pulls the selection high, and then clicks the bit once more.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatternOutTest extends AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	PatternOut editor() {
		clickLater(app.actPattOut);
		return (PatternOut) window("Pattern Out Configure");
	}

	static void tool(PatternOut po, String tip) {
		for (AbstractButton b : all(po, AbstractButton.class))
			if (tip.equals(b.getToolTipText())) {
				later(() -> b.doClick(0));
				idle();
				return;
			}
		fail("no button " + tip);
	}

	/** Bit 3 pulled high over the whole pattern, 64 samples long, latched on the chosen edge. */
	static void bit3High(PatternOut po, String edge) {
		edt(() -> {
			po.bitsSet[3].doClick(0);
			po.sampleLengthField.setText("64");
			po.edgeTriggerComboBox.setSelectedItem(edge);
			return null;
		});
		tool(po, "Pull High the selected.");
		edt(() -> { po.bitsSet[3].doClick(0); return null; });
	}

	@Test
	public void startsOnItsOwn() {
		PatternOut.main(new String[0]);
		waitFor("pattern editor", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof PatternOut && w.isShowing())
					return true;
			return false;
		});
		// Disposes every pattern editor window, including the one main opened.
		for (Window w : Window.getWindows())
			if (w instanceof PatternOut)
				edt(() -> { w.dispose(); return null; });
	}

	@Test
	public void editSaveAndOpenABinFile() throws Exception {
		PatternOut po = editor();
		bit3High(po, "Rising");
		assertTrue(po.pPattern.getBit(3, 10));
		assertFalse(po.pPattern.getBit(2, 10));
		File f = new File(folder.newFolder("j.smith"), "pattern.bin");
		tool(po, "Save as...");
		chooseFile("Save", f);
		waitFor("saved", () -> f.length() > 0);
		String header = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		// The header holds the time step, the latch edge (POS for Rising) and the count of 16-bit
		// samples.
		assertTrue(header, header.startsWith("#TimeStep\t5000000.0\r\n#LatchEdge\tPOS\r\n#DQ16Bit\t64\r\n"));
		// The 13-character line "#DQ16Bit\t64\r\n" is followed by 64 samples of 2 bytes each, 128
		// bytes in all.
		assertEquals(header.indexOf("#DQ16Bit\t64\r\n") + 13 + 128, f.length());
		tool(po, "Save as...");
		chooseFile("Save", new File(f.getParentFile(), "pattern.txt"));
		press(window("Are You Sure?"), "No");
		// A sample length of 6.5 isn't accepted, so the save shows an error naming it and writes
		// no file.
		edt(() -> { po.sampleLengthField.setText("6.5"); return null; });
		tool(po, "Save as...");
		chooseFile("Save", new File(f.getParentFile(), "other.bin"));
		assertTrue(message("Error").contains("6.5"));
		assertFalse(new File(f.getParentFile(), "other.bin").exists());
		edt(() -> { po.sampleLengthField.setText("64"); return null; });

		edt(() -> {
			po.bitsSet[3].doClick(0);
			po.edgeTriggerComboBox.setSelectedItem("Falling");
			return null;
		});
		tool(po, "Pull Low the selected.");
		assertFalse(po.pPattern.getBit(3, 10));
		// Opening f must bring back bit 3, the Rising edge and the 64 length, replacing the
		// pulled-low bit and the Falling choice.
		tool(po, "Open a pattern file...");
		chooseFile("Open", f);
		waitFor("opened", () -> po.pPattern.getBit(3, 10));
		assertEquals("Rising", po.edgeTriggerComboBox.getSelectedItem());
		assertEquals("64", po.sampleLengthField.getText());
		assertFalse(po.pPattern.getBit(2, 10));
	}

	@Test
	public void sendPatternToTheInstrument() throws Exception {
		ConnectJobsTest.instrumentFolder();
		PatternOut po = editor();
		bit3High(po, "Falling");
		tool(po, "Send pattern");
		Window send = window("Send PatternOut data to Instrument");
		press(send, "Send");
		String answer = message("Sending Waveform Data");
		assertTrue(answer, answer.contains("Pattern Out: 'PATT_EX', 64 data points sent."));
		// The pattern lands in PATT_EX.txt as 70 lines, with 64 and 8 at entries 5 and 6.
		List<String> lines = Files.readAllLines(new File(ConnectJobsTest.INSTRUMENT, "PATT_EX.txt").toPath());
		assertEquals("PATT", lines.get(0));
		assertEquals("64", lines.get(5));
		assertEquals("8", lines.get(6));
		assertEquals(70, lines.size());
		String device = VisaUtil.scanDevices()[0];
		// The Falling edge reads back as NEG, and the clock reads 5 MHz, matching the time step of
		// 5000000.0.
		assertEquals("NEG\n", VisaUtil.sendCommandTo(device, "DIG:PATT:CLOC?"));
		assertEquals(5e6, Double.parseDouble(VisaUtil.sendCommandTo(device, "DIG:PATT:FREQ?")), 0);
	}
}
