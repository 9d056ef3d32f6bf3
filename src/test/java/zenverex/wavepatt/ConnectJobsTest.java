/*
 * Exercises the Connect and Tools actions against a simulated instrument whose stored waveforms
 * appear as files in the folder named by WP_VISA_DIR: sending, listing, outputting and deleting a
 * waveform, and the command prompt. Actions that open modal dialogs are clicked asynchronously;
 * each dialog is then found by its title, and its outcome is read from the message box that
 * follows.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Connect/Tools against the VISA stand-in's simulated instrument. */
public class ConnectJobsTest extends AppTestBase {
	/**
	 * If WP_VISA_DIR is unset, new File(null) throws NullPointerException and the class fails to
	 * initialise.
	 */
	static final File INSTRUMENT = new File(System.getenv("WP_VISA_DIR"));

	@BeforeClass
	public static void instrumentFolder() {
		INSTRUMENT.mkdirs();
	}

	/** Sends the target waveform under that name through the Send dialog, opened with nothing focused. */
	String send(String name) {
		clearFocus();
		// A modal dialog would block edt() until it closed, so the click is queued instead.
		clickLater(app.actSend2FG);
		Window w = window("Send Waveform to Instrument");
		JTextField nameField = find(w, javax.swing.JFormattedTextField.class, null);
		edt(() -> { nameField.setText(name); return null; });
		press(w, "Send");
		// press does not wait, so this waits for the result box, reads its message and closes it
		// with OK.
		return message("Sending Waveform Data");
	}

	@Test
	public void sendWaveformStoresTheSamplesOnTheInstrument() throws Exception {
		click(app.actAddSine);
		click(app.actAddRamp);
		String answer = send("TESTA");
		assertTrue(answer, answer.contains("Completed sending data") && answer.contains("'TESTA', 4000 data points sent"));
		List<String> lines = Files.readAllLines(new File(INSTRUMENT, "TESTA.txt").toPath());
		assertEquals("USER", lines.get(0));
		assertEquals("4000", lines.get(5));
		float[] points = we.getWaveform().getPoints();
		for (int i = 0; i < 4000; i++)
			assertEquals(points[i], Float.parseFloat(lines.get(6 + i)), 0f);
		assertEquals("TESTA", we.getName());
	}

	@Test
	public void manageWaveformsOnTheDevice() throws VisaException {
		click(app.actAddSine);
		send("TESTB");
		clickLater(app.actDeviceWaveform);
		Window w = window("Manage Waveforms On Devices");
		JList list = find(w, JList.class, null);
		// Waits until the list holds more than six entries including TESTB, since the list fills
		// after the dialog appears.
		waitFor("TESTB listed", () -> list.getModel().getSize() > 6 && contains(list, "TESTB"));
		assertEquals(" * VOLATILE", list.getModel().getElementAt(0));
		int testb = indexOf(list, "TESTB");
		edt(() -> { list.setSelectedIndex(testb); return null; });
		press(w, "   Output   ");
		idle();
		assertEquals("TESTB\n", VisaUtil.sendCommandTo(VisaUtil.scanDevices()[0], "FUNC:USER?"));
		// The button is enabled by hand so that the press reaches the dialog's own refusal to
		// delete the active waveform, which keeps its file.
		edt(() -> { find(w, javax.swing.JButton.class, "   Delete   ").setEnabled(true); return null; });
		press(w, "   Delete   ");
		assertEquals("Can not delete an active waveform.", message("Warning"));
		assertTrue(new File(INSTRUMENT, "TESTB.txt").exists());
		// Outputting entry 1 makes TESTB inactive, so the second delete removes both the entry and
		// its file.
		edt(() -> { list.setSelectedIndex(1); return null; });
		press(w, "   Output   ");
		idle();
		edt(() -> { list.setSelectedIndex(indexOf(list, "TESTB")); return null; });
		press(w, "   Delete   ");
		waitFor("TESTB deleted", () -> !contains(list, "TESTB"));
		assertFalse(new File(INSTRUMENT, "TESTB.txt").exists());
	}

	static boolean contains(JList list, String name) {
		return indexOf(list, name) >= 0;
	}

	static int indexOf(JList list, String name) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (name.equals(list.getModel().getElementAt(i)))
				return i;
		return -1;
	}

	/** Types the prefix (a key press, then the text), then presses Up. */
	static String recall(JTextField input, String prefix) {
		return edt(() -> {
			// Key events go straight to the listeners; the text is set after the A press, so the
			// Up press sees the typed prefix.
			for (int key : new int[] {KeyEvent.VK_A, KeyEvent.VK_UP}) {
				for (KeyListener l : input.getKeyListeners())
					l.keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
				if (key == KeyEvent.VK_A)
					input.setText(prefix);
			}
			return input.getText();
		});
	}

	@Test
	public void commandPromptShowsTheInstrumentsAnswers() {
		clickLater(app.actCommand);
		Window w = window("Command Input");
		JTextArea screen = find(w, JTextArea.class, null);
		JTextField input = all(w, JTextField.class).stream().filter(JTextField::isEditable).findFirst().get();
		for (String cmd : new String[] {"*IDN?", "FREQ 2500", "FREQ?", "BOGUS?", "SYST:ERR?", "SYST:ERR?"})
			edt(() -> {
				input.setText(cmd);
				input.postActionEvent();
				return null;
			});
		String text = screen.getText();
		assertTrue(text, text.contains("*IDN?\nSIMULATED,WPSIM,0,1.0"));
		assertTrue(text, text.contains("FREQ?\n2500"));
		assertTrue(text, text.contains("BOGUS?\n-113,\"Undefined header\""));
		// BOGUS? queues an error; the first SYST:ERR? reads it and the second finds the queue
		// empty, and each answer ends with a blank line and a new prompt.
		assertTrue("the error was queued, then read out", text.endsWith("SYST:ERR?\n-113,\"Undefined header\"\n\n> SYST:ERR?\n0,\"No error\"\n\n> "));
		// Up picks the latest command that begins with the prefix, so it returns FREQ? and not the
		// older FREQ 2500.
		assertEquals("Up recalls by the typed prefix", "FREQ?", recall(input, "F"));
		assertEquals("a newly typed prefix counts", "*IDN?", recall(input, "*"));
		press(w, "Close");
	}
}
