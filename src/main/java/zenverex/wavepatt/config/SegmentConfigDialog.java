/*
 * Wraps a segment editor panel in a modal dialog whose OK and Cancel buttons set a commit flag and
 * then hide the dialog. Because the dialog is modal, setVisible(true) blocks until a button hides
 * it. Callers then check isCommit or getSegment, which returns a clone of the edited segment only
 * after OK and null otherwise.
 */
package zenverex.wavepatt.config;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import zenverex.wf.Segment;

public class SegmentConfigDialog extends JDialog implements ActionListener
{
	JButton btnOK = new JButton("OK");
	JButton btnCancel = new JButton("Cancel");
	SegmentConfigPanel mainPanel;
	
	boolean commit;

	public SegmentConfigDialog(Dialog owner_)
	{
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = new SegmentConfigPanel(new JButton[] { btnOK, btnCancel });
		commit = false;
		_initLayout();
	}
	
	public SegmentConfigDialog(Frame owner_)
	{
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = new SegmentConfigPanel(new JButton[] { btnOK, btnCancel });
		commit = false;
		_initLayout();
	}

	public void actionPerformed(ActionEvent e)
	{
		commit = (e.getSource() == btnOK);
		setVisible(false);
	}
	
	/**
	 * Each showing starts uncommitted, so closing the dialog from its window frame rather than
	 * with a button still reads as cancelled.
	 */
	public void setVisible(boolean e)
	{
		if (e)
		{
			commit = false;
			btnOK.requestFocusInWindow();
		}
		
		super.setVisible(e);
	}
	
	public boolean isCommit() { return commit; }
	
	public void setSegment(Segment s)
	{
		mainPanel.setSegment(s);
	}
	
	public Segment getSegment()
	{
		return commit ? (Segment)mainPanel.getSegment().clone() : null;
	}
	
	public void reset()
	{
		mainPanel.reset();
		commit = false;
	}

	void _initLayout()
	{
		add(mainPanel);
		pack();
	}
}
