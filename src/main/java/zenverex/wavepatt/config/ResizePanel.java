/*
 * Builds the Resize dialog's form, label and value rows above an OK and Cancel row, and reads the
 * chosen length and percentage back. The panel attaches no listeners, so the dialog reaches the
 * buttons through getConfirmButton and getCancelButton, and initPanel has to run before the dialog
 * is shown.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel of the Resize dialog: the new total length of the selected segments and their amplitude
 * in percent.
 */
public class ResizePanel extends JPanel implements TwoButtonPanel {
	private JButton confirmButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	/**
	 * This model allows only 1 until initPanel replaces it with one bounded by the caller's
	 * maximum.
	 */
	private JSpinner pointsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1, 1));
	private JSpinner amplitudeSpinner = new JSpinner(new SpinnerNumberModel(100, 0, 10000, 1));
	private JLabel maxLabel = new JLabel();

	public ResizePanel() {
		super(new BorderLayout());
		JPanel fields = new JPanel(new GridLayout(3, 2, 6, 6));
		fields.add(new JLabel("Number of points"));
		fields.add(pointsSpinner);
		fields.add(new JLabel("Amplitude (%)"));
		fields.add(amplitudeSpinner);
		fields.add(new JLabel("Maximum"));
		fields.add(maxLabel);
		JPanel buttons = new JPanel();
		buttons.add(confirmButton);
		buttons.add(cancelButton);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** Starts from the current length, limited to 1..maxLength, and 100 %. */
	public void initPanel(int currentTotalLength, int maxLength) {
		// A new model sets the value and both limits at once; SpinnerNumberModel throws
		// IllegalArgumentException if currentTotalLength lies outside 1..maxLength.
		pointsSpinner.setModel(new SpinnerNumberModel(currentTotalLength, 1, maxLength, 1));
		amplitudeSpinner.setValue(100);
		maxLabel.setText(String.valueOf(maxLength));
	}

	public int getNumPoints() {
		return (Integer) pointsSpinner.getValue();
	}

	public int getAmplitudeRatio() {
		return (Integer) amplitudeSpinner.getValue();
	}

	public JButton getConfirmButton() { return confirmButton; }
	public JButton getCancelButton() { return cancelButton; }
	public JPanel getPanel() { return this; }
}
