/*
 * Modal dialog that edits a waveform through a WaveformConfigPanel working on a copy. Callers
 * supply the waveform and the ClientSettings before showing it. OK copies the edits back and
 * stores the new length as the default, but only when the copy differs; isCommit is true only in
 * that case.
 */
package zenverex.wavepatt.config;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.settings.ClientSettings;

public class WaveformConfigDialog extends JDialog implements ActionListener {
	JButton btnOK = new JButton("OK");
	JButton btnCancel = new JButton ("Cancel");
	WaveformConfigPanel mainPanel;
	boolean commit;
	ClientSettings cSettings;

	public WaveformConfigDialog(Dialog owner_) {
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = new WaveformConfigPanel(new JButton[]{btnOK, btnCancel});
		commit = false;
		_initLayout();
	}

	public WaveformConfigDialog(Frame owner_) {
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = new WaveformConfigPanel(new JButton[]{btnOK, btnCancel});
		commit = false;
		_initLayout();
	}

	public void actionPerformed(ActionEvent e) {
		commit = e.getSource() == btnOK;
		setVisible(false);
		if (commit) {
			// OK with nothing changed is reported as no commit, so callers can skip updating.
			if (mainPanel.isChanged())  {
				mainPanel.commitChanges();
				// After commitChanges the working copy's length equals the original's, and that
				// length becomes the new default.
				cSettings.defaultLength(mainPanel.we.getLength());	
			}
			else 
				commit = false;
		}
		else
			commit = false;	
	}

	public void setVisible(boolean e) {
		if (e) {
			commit = false;
			btnOK.requestFocusInWindow();
		}
		super.setVisible(e);
	}

	public boolean isCommit() {
		return commit;
	}

	public boolean isChanged() {
		return mainPanel.isChanged();
	}

	public void setWaveform(WaveformEdit w) {
		mainPanel.setWaveform(w);
	}

	void _initLayout() {
		add(mainPanel);
		pack();
	}

	public void setClientSettings(ClientSettings c) {
		cSettings = c;
	}
}
