/*
 * Modal dialog that shows any TwoButtonPanel's content, listens to its confirm and cancel buttons,
 * hides when either is pressed and records whether confirm was used.
 */
package zenverex.wavepatt.config;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class TwoButtonDialog extends JDialog implements ActionListener {
	
	private boolean isCommit = false;
	private JButton confirmButton;
	private JButton cancelButton;
	private TwoButtonPanel panel;
	
	public TwoButtonDialog(Dialog owner, TwoButtonPanel panel) {
		super(owner, true);
		initLayout(panel);
	}
	
	public TwoButtonDialog(Frame owner, TwoButtonPanel panel) {
		super(owner, true);
		initLayout(panel);
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		// Set after hiding; true only for the confirm button.
		isCommit = (e.getSource() == confirmButton); 
	}

	public boolean isCommit() {
		return isCommit;
	}
	
	public void setVisible(boolean e) {
		if (e) {
			// Cleared on each show so an earlier confirm is not reported again.
			isCommit = false;
		}
		super.setVisible(e);
	}

	public TwoButtonPanel getPanel() {
		return panel;
	}

	void initLayout(TwoButtonPanel panel) {
		this.panel = panel;
		this.add(panel.getPanel());
		pack();
		// The panel must supply non-null buttons, or registering the listener fails.
		confirmButton = panel.getConfirmButton();
		confirmButton.addActionListener(this);
		cancelButton = panel.getCancelButton();
		cancelButton.addActionListener(this);
	}

}
