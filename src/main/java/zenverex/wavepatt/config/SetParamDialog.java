/*
 * Modal dialog that edits a WaveformEdit's frequency, amplitude and voltage offset through a
 * SetParamPanel holding its OK and Cancel buttons. Callers attach the waveform with
 * setWaveformEdit, call setInit to load its values, show the dialog and then read isCommit. On OK
 * the panel's values are written into the waveform before the dialog hides.
 */
package zenverex.wavepatt.config;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import zenverex.wavepatt.WaveformEdit;

public class SetParamDialog extends JDialog implements ActionListener {
	WaveformEdit we;
	JButton btnOK = new JButton("OK");
	JButton btnCancel = new JButton ("Cancel");
	SetParamPanel mainPanel;
	/**
	 * True only when OK closed the dialog; cleared on each show and by reset.
	 */
	boolean commit;

	public SetParamDialog(Dialog owner_) {
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = new SetParamPanel(new JButton[]{btnOK, btnCancel});
		commit = false;
		_initLayout();
	}

	public SetParamDialog(Frame owner_) {
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = new SetParamPanel(new JButton[]{btnOK, btnCancel});
		commit = false;
		_initLayout();
	}

	public void actionPerformed(ActionEvent e) {
		System.out.println("***** SetParamDialog");
		commit = e.getSource() == btnOK;

		if (commit) {
			// Requires a waveform from setWaveformEdit; after the three values are applied, the
			// waveform is reformed, fitted and repainted so the plot reflects them.
			we.setAmplitude(mainPanel.getAmplitude());
			we.setFrequency(mainPanel.getFrequency());
			we.setVoltOffset(mainPanel.getVoltOffset());
			we.reform();
			we.fitPlot();
			we.repaint();
		}
		setVisible(false);
	}

	public void setWaveformEdit (WaveformEdit w) {
		we = w;
		mainPanel.setWaveformEdit(w);
	}

	public void setInit() {
		if (we == null)
			return;
		System.out.println("@@@ setInit  and we.getID() = " + we.getID());
		mainPanel.setInit();
	}

	public void setVisible(boolean e) {
		if (e) {
			// Clearing here keeps an OK from an earlier showing from being reported again.
			commit = false;
			btnOK.requestFocusInWindow();
		}
		super.setVisible(e);
	}

	public boolean isCommit() {
		return commit;
	}

	public void reset() {
		mainPanel.reset();
		commit = false;
	}

	void _initLayout() {
		add(mainPanel);
		pack();
	}
}
