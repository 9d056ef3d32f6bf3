/*
 * Exercises saving, opening, closing, exiting and printing through the app's file actions, using
 * files in a temporary folder made for each test. saveAs, open and roundTrip chain the Save As
 * chooser, the close action and the Open chooser, and poll after each step until it shows in the
 * app's state. A round trip must give back the same segments, points and parameters. The prompt
 * tests check that Cancel, No, or closing a question leaves the window, the file or the unsaved
 * mark as it was.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenverex.wavepatt.action.ActionFilePrint;
import zenverex.wf.Segment;

public class FileJobsTest extends AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	void saveAs(File f) {
		clickLater(app.actFileSaveAs);
		chooseFile("Save Waveform As", f);
		// Both conditions must hold: the file has bytes and Save is turned off.
		waitFor("saved " + f, () -> f.length() > 0 && !app.actFileSave.isEnabled());
	}

	WaveformEdit open(File f) {
		WaveformEdit before = app.ui.getTarget();
		click(app.actFileOpen);
		chooseFile("Open a Waveform File", f);
		// A target that is new and not null shows the opened file's window has become active.
		waitFor("opened " + f, () -> app.ui.getTarget() != before && app.ui.getTarget() != null);
		idle();
		return app.ui.getTarget();
	}

	/** Saves as f, closes the window and opens f again. */
	WaveformEdit roundTrip(File f) {
		saveAs(f);
		// A saved window's title loses its "*" mark.
		assertFalse(app.we2WaveMap.get(app.ui.getTarget()).iframe.getTitle().startsWith("*"));
		click(app.actFileClose);
		waitFor("closed", () -> app.ui.getTarget() == null);
		return open(f);
	}

	void sineSquareDcAtOffset() {
		click(app.actAddSine);
		click(app.actAddSquare);
		click(app.actAddDC);
		we.setVoltOffset(-0.5);
	}

	@Test
	public void saveAsAndOpenWptAndWpb() throws Exception {
		sineSquareDcAtOffset();
		Segment[] segments = we.getAll();
		float[] points = we.getWaveform().getPointsInFullLength();
		// For each format, the segments and exact points, the -0.5 offset and the 1000 frequency
		// must come back, and the reopened waveform must not be marked changed.
		for (String ext : new String[] {"wpt", "wpb"}) {
			File f = new File(folder.getRoot(), "wave." + ext);
			WaveformEdit opened = roundTrip(f);
			assertArrayEquals(ext, segments, opened.getAll());
			assertArrayEquals(ext, points, opened.getWaveform().getPointsInFullLength(), 0f);
			assertEquals(ext, -0.5, opened.getVoltOffset(), 1e-9);
			assertEquals(ext, 1000.0, opened.getFrequency(), 1e-9);
			assertFalse(opened.isChanged());
		}
	}

	@Test
	public void saveAsAndOpenCsv() {
		click(app.actAddSine);
		click(app.actAddRamp);
		// getPoints gives only the used points; the CSV reopens at that used length, 4000 for two
		// segments, not at the 16000 full length.
		float[] points = we.getWaveform().getPoints();
		WaveformEdit opened = roundTrip(new File(folder.getRoot(), "wave.csv"));
		assertEquals("the used points only", 4000, opened.getLength());
		assertArrayEquals(points, opened.getWaveform().getPointsInFullLength(), 1e-6f);
	}

	@Test
	public void emptyWaveformSavedAsWptReopens() {
		// Marked changed by hand, because nothing was added.
		we.setChanged(true);
		WaveformEdit opened = roundTrip(new File(folder.getRoot(), "empty.wpt"));
		assertEquals(0, opened.getAll().length);
		assertEquals(16000, opened.getLength());
	}

	/** After a CSV save has left the chooser on the CSV filter, Save still writes the file's own format. */
	@Test
	public void saveWritesTheChangesToTheSameFileInItsOwnFormat() throws Exception {
		for (String ext : new String[] {"wpt", "wpb"}) {
			WaveformEdit first = app.ui.getTarget();
			click(app.actAddSine);
			File f = new File(folder.getRoot(), "saved." + ext);
			saveAs(f);
			newWaveform(16000);
			click(app.actAddRamp);
			saveAs(new File(folder.getRoot(), ext + ".csv"));
			// The frame is selected on the event thread, and the UI's target then follows the
			// selected frame.
			edt(() -> { app.we2WaveMap.get(first).iframe.setSelected(true); return null; });
			waitFor("first window active", () -> app.ui.getTarget() == first);
			click(app.actAddDC);
			assertTrue(app.actFileSave.isEnabled());
			assertTrue(app.we2WaveMap.get(first).iframe.getTitle().startsWith("* "));
			// Save writes to f in f's own format, so reopening f must give back the added DC too.
			click(app.actFileSave);
			assertFalse(app.we2WaveMap.get(first).iframe.getTitle().startsWith("*"));
			click(app.actFileClose);
			WaveformEdit opened = open(f);
			assertArrayEquals(ext, first.getAll(), opened.getAll());
			assertEquals(ext, first.getFrequency(), opened.getFrequency(), 1e-9);
		}
	}

	@Test
	public void overwriteNeedsAYesAndAFailedSaveStaysUnsaved() throws Exception {
		// The files sit in their own subfolder, so deleting that folder later makes the save fail.
		File dir = folder.newFolder("gone"), f = new File(dir, "w.wpt"), g = new File(dir, "g.wpt");
		click(app.actAddSine);
		saveAs(f);
		click(app.actFileClose);
		we = newWaveform(16000);
		click(app.actAddDC);
		byte[] saved = Files.readAllBytes(f.toPath());
		clickLater(app.actFileSaveAs);
		chooseFile("Save Waveform As", f);
		Window q = window("Are You Sure?");
		// Closing the overwrite question without answering it must leave f's bytes untouched.
		edt(() -> { q.dispatchEvent(new WindowEvent(q, WindowEvent.WINDOW_CLOSING)); return null; });
		idle();
		assertArrayEquals("closing the question keeps the file", saved, Files.readAllBytes(f.toPath()));
		saveAs(g);
		click(app.actAddSine);
		// The files go first and the folder last, because a folder that still holds files can't be
		// deleted; after that, Save can't write g.wpt.
		for (File gone : new File[] {f, g, dir})
			gone.delete();
		clickLater(app.actFileSave);
		assertTrue(message("Error Saving Waveform File").contains("g.wpt"));
		assertTrue(we.isChanged());
		assertTrue(app.we2WaveMap.get(we).iframe.getTitle().startsWith("* "));
	}

	@Test
	public void newWaveformAsksForNameAndLength() {
		int before = app.iframe2WaveMap.size();
		clickLater(app.actFileNew);
		java.awt.Window w = window("Configuring Waveform");
		param(w, "Length", 5000);
		param(w, "Name", "fresh");
		press(w, "OK");
		try {
			// The client's default length is set back to 16000 in finally.
			waitFor("new window", () -> app.iframe2WaveMap.size() == before + 1 && app.ui.getTarget().getLength() == 5000);
			assertEquals("fresh", app.ui.getTarget().getName());
		} finally {
			app.clientSettings.defaultLength(16000);
		}
	}

	@Test
	public void closeAsksToSaveChangesAndCancelKeepsTheWindow() {
		click(app.actAddSine);
		clickLater(app.actFileClose);
		// Cancel keeps the window, Yes followed by a cancelled chooser keeps it too, and only No
		// closes it.
		press(window("Confirm Changes"), "Cancel");
		idle();
		assertTrue(app.iframe2WaveMap.containsValue(app.we2WaveMap.get(we)));
		clickLater(app.actFileClose);
		press(window("Confirm Changes"), "Yes");
		JFileChooser fc = find(window("Save Waveform As"), JFileChooser.class, null);
		later(fc::cancelSelection);
		idle();
		assertTrue("a cancelled save keeps the window", app.iframe2WaveMap.containsValue(app.we2WaveMap.get(we)));
		clickLater(app.actFileClose);
		press(window("Confirm Changes"), "No");
		waitFor("closed", () -> !app.we2WaveMap.containsKey(we));
	}

	@Test
	public void exitAsksToSaveChangesAndCancelKeepsRunning() {
		click(app.actAddSine);
		clickLater(app.actExit);
		press(window("Confirm Changes"), "Cancel");
		idle();
		assertTrue(app.mainFrame.isDisplayable());
	}

	@Test
	public void printRendersThePlotOnAPage() {
		click(app.actAddSine);
		click(app.actUnselect);
		ActionFilePrint print = (ActionFilePrint) app.actFilePrint;
		// A white page of 612 × 792 points, letter size at 72 per inch.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 612, 792);
		PageFormat pf = new PageFormat();
		// Page 0 exists and page 1 doesn't, so the plot prints on a single page.
		int answer = edt(() -> print.print(g, pf, 0));
		assertEquals(Printable.PAGE_EXISTS, answer);
		assertEquals(Printable.NO_SUCH_PAGE, (int) edt(() -> print.print(g, pf, 1)));
		// Counts pure blue pixels; more than 100 shows the waveform's line was drawn in blue.
		int blue = 0;
		for (int x = 0; x < 612; x++)
			for (int y = 0; y < 792; y++)
				if (page.getRGB(x, y) == Color.blue.getRGB())
					blue++;
		assertTrue("the waveform's line is on the page", blue > 100);
	}
}
