/*
 * Checks that each device action reports the missing device with a message: sending a waveform,
 * refreshing the manager, a typed command, and switching the output. The second test clears
 * keyboard focus first, so the error message and the About dialog must open with no focused owner.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** Connect/Tools with no instrument attached (the stand-in set to find no device). */
public class NoDeviceTest extends AppTestBase {
	@Test
	public void eachDialogSaysNoDeviceIsFound() {
		click(app.actAddSine);
		clickLater(app.actSend2FG);
		assertEquals("No VISA device is found.", message("Error Scanning Device"));

		clickLater(app.actDeviceWaveform);
		Window manager = window("Manage Waveforms On Devices");
		press(manager, "Refresh");
		assertEquals("No VISA device is found", message("Error Scanning Device"));
		// Hides the manager before the next dialog opens.
		edt(() -> { manager.setVisible(false); return null; });

		clickLater(app.actCommand);
		Window prompt = window("Command Input");
		// The prompt's editable field is the input, and the answer is appended to the text area
		// after the echoed command.
		JTextField input = all(prompt, JTextField.class).stream().filter(JTextField::isEditable).findFirst().get();
		edt(() -> {
			input.setText("*IDN?");
			input.postActionEvent();
			return null;
		});
		assertTrue(find(prompt, JTextArea.class, null).getText().contains("*IDN?\nNo VISA device is found."));
	}

	@Test
	public void messagesAndDialogsOpenWhenNothingHoldsTheFocus() {
		clickLater(app.actDeviceWaveform);
		Window manager = window("Manage Waveforms On Devices");
		clearFocus();
		press(manager, "   Output   ");
		assertEquals("No VISA device is found", message("Error Activating Output Mode"));
		edt(() -> { manager.setVisible(false); return null; });

		clearFocus();
		clickLater(app.actAbout);
		press(window("About..."), "OK");
	}
}
