package zenverex.wavepatt.config;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class OneButtonDialog
		extends JDialog
		implements ActionListener
{
	public OneButtonDialog(Dialog owner, OneButtonPanel panel)
	{
		// Modal, so showing the dialog blocks until the confirm button hides it.
		super(owner, true);
		initLayout(panel);
	}
	public OneButtonDialog(Frame owner, OneButtonPanel panel)
	{
		super(owner, true);
		initLayout(panel);
	}

	/* ************************************************
	 * ActionListener
	 * ************************************************/

	/**
	 * called when the confirm button has been pressed
	 * this method sets visible false
	 * which ends the dialog flow
	 * hence the caller may be dying. do not have statements after calling this method
	 */
	public void actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}
	void initLayout(OneButtonPanel panel)
	{
		add(panel.getPanel());
		pack();
		// Without a confirm button, only the window controls can close the dialog.
		if(panel.getConfirmButton()!=null)
			panel.getConfirmButton().addActionListener(this);
	}
}
