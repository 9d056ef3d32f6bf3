/*
 * Editor that works on a private WaveformEdit whose plot fills the centre, with a ParamPanel bound
 * to it. setWaveform copies the caller's waveform in; each parameter change updates the copy,
 * shortens it when needed, redraws it and enables DEFAULTS while it differs from the original.
 * commitChanges copies the copy back, and DEFAULTS recopies the original.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

public class WaveformConfigPanel extends JPanel
	implements ActionListener,
		   ChangeListener {
	WaveformEdit we;
	/**
	 * Null until setWaveform; isChanged, commitChanges and DEFAULTS all rely on it.
	 */
	WaveformEdit originalWaveform;
	ParamPanel paramPanel;
	JButton btnReset;

	static boolean debug = false;

	public WaveformConfigPanel () {
		this((JButton[])null);
	}

	public WaveformConfigPanel (JButton dialogButton_) {
		this(new JButton[] {dialogButton_});
	}

	public WaveformConfigPanel (JButton[] dialogButtons_) {
		super();
		we = new WaveformEdit(0, 2000);
		paramPanel = new ParamPanel(we);
		btnReset = new JButton("DEFAULTS");
		btnReset.addActionListener(this);
		btnReset.setEnabled(false);
		_initLayout(dialogButtons_);
		Border title_ = BorderFactory.createTitledBorder("Parameters");
		((TitledBorder)title_).setTitleColor(Color.blue);
		paramPanel.setBorder(title_);
		paramPanel.addChangeListener(this);
	}

	public void setWaveform(WaveformEdit w) {
		originalWaveform = w;
		// Copying keeps edits away from the caller's waveform until commitChanges.
		we.duplicate(originalWaveform);
		paramPanel.setObject(we);
		paramPanel.addChangeListener(this);

	}

	public boolean isChanged() {
		return (!(originalWaveform.equals(we)));
	}

	public void commitChanges() {
		originalWaveform.duplicate(we);
		if (debug) {
			System.out.println("COMMIT: " + originalWaveform.info());
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Discards edits by recopying the original, which leaves the copy equal to it, so DEFAULTS
		// is disabled again.
		setWaveform(originalWaveform);
		revalidate();
		btnReset.setEnabled(false);
	}

	public void stateChanged(ChangeEvent e) {
		int segmentsLength = we.getCurrentLength();
		int preWaveformLength = we.getLength();
		int currWaveformLength = paramPanel.getLengthValue();

		// Truncation applies only when the segments run past the new length, e.g. segments of 2000
		// with a new length of 1500.
		if (segmentsLength > currWaveformLength) {
			// Selected segments are saved before the resize and reselected afterwards.
			Segment[] ss = we.getSelectedSegments();
			we.getPlot().setLength(currWaveformLength);			
			// Restoring the previous length first makes the resize run from the old length to the
			// new one.
			we.getWaveform().setLength(preWaveformLength);
			we.getWaveform().resize(currWaveformLength);

			we.setLength(currWaveformLength);		
			we.setChanged(true);
			we.selectSegments(ss);
		}

		// Edits are committed after any truncation, then the copy is reformed, fitted and
		// repainted.
		paramPanel.commitChanges();
		we.reform();
		we.fitPlot();
		we.repaint();
		btnReset.setEnabled(!(we.equals(originalWaveform)));
	}

	void _initLayout(JButton[] dialogButtons_)
	{
		JPanel pWest_ = _createWestPanel(dialogButtons_);
		setLayout(new BorderLayout());
		add("West", pWest_);
		add("Center", we.getPlot());
	}

	JPanel _createWestPanel(JButton[] dialogButtons_) {
		JPanel pcombo = new JPanel();
		JLabel l = new JLabel("Waveform: ");
		pcombo.add(l);
		JPanel psouth_ = new JPanel();
		psouth_.add(btnReset);
		JPanel p = new JPanel(new BorderLayout());
		p.add("North", pcombo);
		p.add("Center", paramPanel);
		p.add("South", psouth_);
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
			if (!addAny_)
				psouth_ = null;
		}
		JPanel pWest_ = new JPanel(new BorderLayout());
		pWest_.add("North", p);
		pWest_.add("Center", new JPanel());
		if (psouth_ != null)
			pWest_.add("South", psouth_);
	
		return pWest_;
	}
}
