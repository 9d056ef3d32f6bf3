package zenverex.wavepatt.config;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import zenverex.wf.Segment;

/**
 * generic dialog for in-place configuration
 * Mainly a container of GenericConfigPanel
 * <p>
 */
 
public class GenericConfigDialog extends JDialog
		implements ActionListener, WindowListener {

	private JButton btnOK		= new JButton("OK");
	private JButton btnCancel	= new JButton("Cancel");
	private GenericConfigPanel mainPanel = null;
	private boolean commit = false;

	/**
	 * constructor creates generic parameter configuration panel
	 */
	public GenericConfigDialog(Dialog owner_, boolean includeWaveform) {
		// Modal, so setVisible(true) blocks until OK or Cancel hides the dialog; only then is
		// isCommit() meaningful.
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = null;
		commit = false;
		// The dialog's own OK and Cancel buttons go into the panel's button bar, so the panel
		// decides where they appear.
		mainPanel = new GenericConfigPanel(new JButton[] {btnOK, btnCancel}, includeWaveform);
		_initLayout();
	}

	public GenericConfigDialog(Frame owner_, boolean includeWaveform) {
		super(owner_, true);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		mainPanel = null;
		commit = false;
		mainPanel = new GenericConfigPanel(new JButton[] {btnOK, btnCancel}, includeWaveform);
		_initLayout();
	}

	/* ************************************************
	 * ActionListener
	 * ************************************************/

	/**
	 * called when button OK has been pressed
	 * this method sets visible false, which ends the dialog flow
	 * hence the caller may be dying. do not have statements after calling this method
	 */
	public void actionPerformed(ActionEvent e) {
		// Only OK sets commit. Cancel, or closing the window, leaves it false.
		commit = e.getSource() == btnOK;
		setVisible(false);
	}

	/**
	 * override
	 */
	public void setVisible(boolean e) {
		// Showing the dialog clears commit, so an OK from an earlier showing of a reused dialog
		// does not carry over.
		if (e == true) {
			commit = false;
			btnOK.requestFocusInWindow();
		}
		super.setVisible(e);
	}

	/**
	 * caller should check this status after setVisible(false)
	 * @return true if OK button has been clicked
	 */
	public boolean isCommit() { return commit; }

	/**
	 * set segment(s) to display
	 * @param ss contains segments to configure
	 * @reactor object to react to try of parameter setting
	 */
	public void setTarget(Segment[] ss, GenericConfigReactor reactor) {
		mainPanel.setTarget(ss, reactor);
	}

	/**
	 * get segments from the parameter editor
	 * calling code should check isCommit() after invoking setVisible(false)
	 */
	public Segment[] getSegments() {
		return mainPanel.getSegments();
	}

	/**
	 * set for dialog reuse
	 */
	public void reset() {
		commit = false;
	}

	/* *****************************************
	* WindowListener
	* *****************************************/
	public void windowActivated(WindowEvent e) {
		// Reapplies the current settings every time the window gains focus. setTarget must have
		// been called before the dialog is shown, because this reads the reactor it stored.
		mainPanel.reactor.configChanged(mainPanel.we);
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	/* *****************************************
	* shared
	* ****************************************/

	void _initLayout() {
		add(mainPanel);
		pack();
		addWindowListener(this);
	}

	/**
	 * provide an int spinner
	 * @param param name of parameter as defined in the segment class
	 */
	public static void addNumberModelInt(
			String param
			, Class type
			, String pattern
			, int value, int min, int max, int stepSize) {
		// The spinner key is the parameter name joined to the fully qualified class name, e.g.
		// "amp" and a.b.Foo give "amp-a.b.Foo". Two classes can therefore reuse the same parameter
		// name.
		ParamPanel.addNumberModelInt(param + "-" + type.getName(), pattern, value, min, max, stepSize);
	}

	/**
	 * provide a float spinner
	 * @param param	: use the string defined in mapParamName at static block of type class
	 */
	public static void addNumberModelFloat(
			String param
			, Class type
			, String pattern
			, float value, float min, float max, float stepSize) {
		ParamPanel.addNumberModelFloat(param + "-" + type.getName(), pattern, value, min, max, stepSize);
	}

	/**
	 * provide a double spinner
	 * @param param	: use the string defined in mapParamName at static block of type class
	 */
	public static void addNumberModelDouble(
			String param
			, Class type
			, String pattern
			, double value, double min, double max, double stepSize) {
		ParamPanel.addNumberModelDouble(param + "-" + type.getName(), pattern, value, min, max, stepSize);
	}
}
