/*
 * Shows editable parameters next to an optional plot of the given segments, and passes each edit
 * to a GenericConfigReactor. setTarget loads the segments into the WaveformEdit, makes the reactor
 * the object ParamPanel edits, and notifies it. Each ParamPanel change commits the values and
 * calls configChanged. Try, DEFAULTS and RESET call doTrial, applyDefaultSetting or resetSegments,
 * and the last two reload the panel through setTarget. getSegments returns what the WaveformEdit
 * holds now. Call setTarget before any button or change event, because Try and stateChanged use
 * reactor without a null check.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentUtil;

/**
 * generic panel for in-place configuration
 * given Segment[], show parameter panel with waveform plot
 * <p>
 */

public class GenericConfigPanel
		extends JPanel
		implements ActionListener, ChangeListener
{
	/**
	 * paramPanel edits the reactor's fields; we holds the displayed segments and is the
	 * WaveformEdit passed to every reactor call.
	 */
	ParamPanel paramPanel = new ParamPanel();
	WaveformEdit we;

	JButton btnTry;
	JButton btnDefault;
	JButton btnReset;
	GenericConfigReactor reactor;

	static boolean debug = false;

	/**
	 * set up components without laying them out
	 */
	private GenericConfigPanel() {
		Border title_ = 
			BorderFactory.createTitledBorder("Parameters");
		((TitledBorder)title_).setTitleColor(Color.blue);
		paramPanel.setBorder(title_);
		we = new WaveformEdit(0, SegmentUtil.getDefaultSegmentLength());
		btnTry = new JButton("Try");
		btnDefault = new JButton("DEFAULTS");
		btnReset = new JButton("RESET");
		btnTry.addActionListener(this);
		btnReset.addActionListener(this);
		btnDefault.addActionListener(this);
		// DEFAULTS stays disabled until setTarget or stateChanged finds the reactor's setting
		// differs from its default.
		btnDefault.setEnabled(false);
		reactor = null;
	}
	public GenericConfigPanel(JButton dialogButton_, boolean includeWaveform)
	{
		// Wraps the single button in an array so layout follows one path.
		this(new JButton[]{dialogButton_}, includeWaveform);
	}
	public GenericConfigPanel(JButton[] dialogButtons_, boolean includeWaveform)
	{
		Border title_ = 
			BorderFactory.createTitledBorder("Parameters");
		((TitledBorder)title_).setTitleColor(Color.blue);
		paramPanel.setBorder(title_);
		we = new WaveformEdit(0, SegmentUtil.getDefaultSegmentLength());
		btnTry = new JButton("Try");
		btnDefault = new JButton("DEFAULTS");
		btnReset = new JButton("RESET");
		btnTry.addActionListener(this);
		btnReset.addActionListener(this);
		btnDefault.addActionListener(this);
		btnDefault.setEnabled(false);
		reactor = null;
		// Only this constructor lays out the components; the private one builds them without
		// layout.
		_initLayout(dialogButtons_, includeWaveform);
	}

	/**
	 * set segment(s) to display
	 * @param ss contains segments to configure
	 * @reactor object to react to try of parameter setting
	 */ 
	public void setTarget(Segment[] ss, GenericConfigReactor reactor) {
		this.reactor = reactor;
		paramPanel.setObject(reactor);
		paramPanel.addChangeListener(this);
		// The total length sizes the waveform before the segments are added; segments of 100 and
		// 50 give 150.
		int len = 0;
		if (ss != null) {
			for (Segment s : ss) {
				len+=s.getLength();
			}
			// The old content is cleared first so segments are not appended twice; a null ss
			// leaves the waveform unchanged but still refreshes DEFAULTS and notifies the reactor.
			we.getWaveform().removeAll();
			we.setLength(len);
			for (Segment s : ss) {
				we.getWaveform().add(s);
			}
			we.reform();
			we.repaint();
		}
		// isDefaultSetting is asked after the reactor is stored, so the button matches the new
		// target.
		btnDefault.setEnabled(! reactor.isDefaultSetting());
		reactor.configChanged(we);
	}

	/* ********************************************
	 * interface ActionListener
	 * *******************************************/

	/**
	 * called when btnTry, btnDefault or btnReset has been pressed
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (btnTry == o) {
			// doTrial changes the segments inside we in place, so only a repaint is needed
			// afterwards.
			reactor.doTrial(we);
			we.repaint();
		} else if (btnDefault == o) {
			System.out.println("[GENERIC] default button pressed");
			if (reactor != null) {
				reactor.applyDefaultSetting();
				// Reloading the current segments through setTarget re-plots them and re-evaluates
				// the DEFAULTS button under the new setting.
				setTarget(we.getAll(), reactor);
			}
			System.out.println("[GENERIC] default button done");
		} else if (btnReset == o) {
			if (reactor != null) {
				// The reactor supplies the segments to restore, and setTarget replaces the plotted
				// ones with them.
				Segment[] ss = reactor.resetSegments();
				setTarget(ss, reactor);
			}
		}
	}

	/**
	 * ChangeListener: called by ParamPanel
	 * commit paramPanel values and set to reactor by calling configChanged
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Values are committed before the reactor is queried, so isDefaultSetting and
		// configChanged see the edited parameters.
		paramPanel.commitChanges();
		btnDefault.setEnabled(! reactor.isDefaultSetting());
		reactor.configChanged(we);
	}

	/* ********************************************************
	* interface
	* *******************************************************/

	/**
	 * get segments from the parameter editor
	 */
	public Segment[] getSegments() {
		// Returns the segments currently held by we, including any changes made by Try or by the
		// reactor.
		return we.getAll();
	}

	/* *******************************************************
	 * shared
	 * ******************************************************/

	void _initLayout(JButton[] dialogButtons_,  boolean includeWaveform) {
		JPanel pWest_ = _createWestPanel(dialogButtons_, includeWaveform);
		setLayout(new BorderLayout());
		// With the plot, the parameter column goes West of it; without it, the parameter column
		// fills the panel.
		if(includeWaveform) {
			add("Center", we.getPlot());
			add("West", pWest_);
		} else {
			add("Center", pWest_);
		}
	}

	JPanel _createWestPanel(JButton[] dialogButtons_, boolean includeWaveform) {
		JPanel psouth_ = new JPanel();
		if (includeWaveform) psouth_.add(btnTry);
		psouth_.add(btnDefault);
		if (includeWaveform) psouth_.add(btnReset);
		btnTry.setToolTipText("Try operation on the segments");
		btnReset.setToolTipText("Reset segments");
		JPanel p = new JPanel(new BorderLayout());
		p.add("North", paramPanel);
		p.add("South", psouth_);
		// Without the plot, Try and RESET are left out and the dialog buttons share one row with
		// DEFAULTS.
		if (includeWaveform == false) {
			if (dialogButtons_ != null) {
				for (JButton b: dialogButtons_) {
					if (b != null) psouth_.add(b);
				}
			}
			return p;
		}
		// With the plot, the dialog buttons get their own bar; the empty Center panel takes the
		// spare height, keeping parameters at the top and the bar at the bottom.
		psouth_ = null;
		if (dialogButtons_ != null) {
			psouth_ = new JPanel();
			boolean addAny_ = false;
			for (int i = 0; i < dialogButtons_.length; i++) {
				if (dialogButtons_[i] != null) {
					psouth_.add(dialogButtons_[i]);
					addAny_ = true;
				}
			}
			// If every dialog button is null, no bar is added.
			if (addAny_ == false) psouth_ = null; //no button bar
		}
		JPanel pWest_ = new JPanel(new BorderLayout());
		pWest_.add("North", p);
		if (psouth_ != null) {
			pWest_.add("Center", new JPanel());
			pWest_.add("South", psouth_);
		}
		return pWest_;
	}
}
