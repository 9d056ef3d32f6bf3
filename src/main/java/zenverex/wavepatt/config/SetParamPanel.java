/*
 * Panel that edits frequency, amplitude and offset in a ParamPanel bound to an inner ParamStruct
 * holding the values. Setting amplitude or offset narrows the other's allowed range so that the
 * amplitude plus twice the offset magnitude stays within 10. setInit copies the attached
 * WaveformEdit's values into the struct, the editor's text fields and its spinners. Editor change
 * events commit edits, and the getters return the struct's values.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zenverex.wavepatt.WaveformEdit;

public class SetParamPanel extends JPanel
	implements ActionListener,
		   ChangeListener {

	/**
	 * Value holder bound to the editor; it starts at 1000 frequency, 0.1 amplitude and 0 offset,
	 * and its setters also rebuild the spinner models.
	 */
	public class ParamStruct {
		private double freq = 1000;
		private double ampl = 0.1;
		private double offs = 0;

		public void setFrequency(double f) {
			freq = f;
		}
		public void setAmplitude(double a) {
			ampl = a;
			// Offset limits become plus and minus (10 - a) / 2, so amplitude 4 allows offsets from
			// -3 to 3; the verifier receives the current offset and both bounds.
			paramPanel.getOffVerifier().setParamRange((double)offs , ((float)10 - (float)a) / (float)2, ((float)10 - (float)a) / (float)2 * (float)-1);
			Double currOffs = (Double)paramPanel.getOffSpinner().getValue();
			// The spinner model is rebuilt around its current value with step 0.1, using pattern
			// "#0,000" under the French locale and "#0.0" otherwise.
			if (Locale.getDefault().equals(Locale.FRANCE))
				paramPanel.getOffSpinner().setModel(new ParamPanel.MyNumberModelDouble("#0,000",currOffs.floatValue(), ((float)10 - ( float)a) / (float)2 * (float)-1, ((float)10 - (float)a) / (float)2, 0.1).getSpinnerModel());
			else
				paramPanel.getOffSpinner().setModel(new ParamPanel.MyNumberModelDouble("#0.0", currOffs.floatValue(), ((float)10 - ( float)a) / (float)2 * (float)-1, ((float)10 - (float)a) / (float)2, 0.1).getSpinnerModel());

		}
		public void setVoltOffset(double v) {

			offs = v;
			// Amplitude limits become 0.01 up to 10 - 2|v|, so an offset of -1.5 caps amplitude at
			// 7.
			paramPanel.getAmpVerifier().setParamRange(ampl , 10 - Math.abs(v) * 2, 0.01); 
			Double currAmp = (Double)paramPanel.getAmpSpinner().getValue();

			if (Locale.getDefault().equals(Locale.FRANCE))
				paramPanel.getAmpSpinner().setModel(new ParamPanel.MyNumberModelDouble("#0,000", currAmp.floatValue(), 0.01, 10 - Math.abs(v) * 2, 0.1).getSpinnerModel());
			else
				paramPanel.getAmpSpinner().setModel(new ParamPanel.MyNumberModelDouble("#0.0", currAmp.floatValue(), 0.01, 10 - Math.abs(v) * 2, 0.1).getSpinnerModel());

		}
		public double getFrequency() {
			return freq;
		}
		public double getAmplitude() {
			return ampl;
		}
		public double getVoltOffset() {
			return offs;
		}
	};

	WaveformEdit we;
	ParamPanel paramPanel = new ParamPanel();
	JButton btnReset;
	static boolean debug = false;
	ParamStruct paramStruct;

	public SetParamPanel () {
		this((JButton[])null);
	}

	public SetParamPanel (JButton dialogButton_) {
		this(new JButton[] {dialogButton_});
	}

	public SetParamPanel (JButton[] dialogButtons_) {
		Border title_ = BorderFactory.createTitledBorder("Parameters");
		((TitledBorder)title_).setTitleColor(Color.blue);
		paramPanel.setBorder(title_);
		btnReset = new JButton("DEFAULTS");
		btnReset.addActionListener(this);
		btnReset.setEnabled(false);

		paramStruct = new ParamStruct();
		paramPanel.paramConfig=true;

		_initLayout(dialogButtons_);
		// Registers this panel for the editor's change events.
		reset();
	}

	/**
	 * The only listened source is the DEFAULTS button, which stays disabled; it rebinds the struct
	 * to the editor and registers the listener again.
	 */
	public void actionPerformed(ActionEvent e) {
		System.out.println("  ##### SetParamPanel.actionPerformed");
		System.out.println("***** SetParamPanel");
		paramPanel.setObject(paramStruct);
		paramPanel.addChangeListener(this);
		revalidate();
	}

	/**
	 * Every editor change goes straight through commitChanges, with no separate apply step.
	 */
	public void stateChanged(ChangeEvent e) {
		paramPanel.commitChanges();
	}

	public void setInit() {
		if (we == null)
			return;
		System.out.println("@@@ setInit  and we.getID() = " + we.getID());
		// Amplitude is set before offset, so its offset range uses the old offset; setVoltOffset
		// then recomputes the amplitude range from the new amplitude.
		setFrequency(we.getFrequency());
		setAmplitude(we.getAmplitude());
		setVoltOffset(we.getVoltOffset());
		// Under the French locale values show at most one decimal and no grouping, so 1500.0
		// displays as "1500"; other locales use Double.toString, giving "1500.0".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);
	
		if (Locale.getDefault().equals(Locale.FRANCE)) {
			paramPanel.getFreVerifier().getHandledText().setText(nf.format(we.getFrequency()));
			paramPanel.getAmpVerifier().getHandledText().setText(nf.format(we.getAmplitude()));
			paramPanel.getOffVerifier().getHandledText().setText(nf.format(we.getVoltOffset()));
		}
		else {
			paramPanel.getFreVerifier().getHandledText().setText(Double.toString(we.getFrequency()));
			paramPanel.getAmpVerifier().getHandledText().setText(Double.toString(we.getAmplitude()));
			paramPanel.getOffVerifier().getHandledText().setText(Double.toString(we.getVoltOffset()));
		}

		paramPanel.freSetValue(we.getFrequency());
		paramPanel.ampSetValue(we.getAmplitude());
		paramPanel.offSetValue(we.getVoltOffset());
	}

	public void setWaveformEdit (WaveformEdit w) {
		we = w;
	}


	public void reset() {
		paramPanel.addChangeListener(this);
	}

	void _initLayout(JButton[] dialogButtons_)
	{
		JPanel pWest_ = _createWestPanel(dialogButtons_);
		setLayout(new BorderLayout());
		add("West", pWest_);
	}

	/**
	 * Unit labels Hz, Vpp and V sit beside the editor rows, with blank labels as spacers; dialog
	 * buttons go south only if at least one is non-null.
	 */
	JPanel _createWestPanel(JButton[] dialogButtons_) {
		JPanel psouth_ = new JPanel();
		JPanel east_ = new JPanel();
		east_.setLayout(new BoxLayout(east_, BoxLayout.Y_AXIS));
		east_.add(new JLabel("     "));
		east_.add(new JLabel("     "));
		east_.add(new JLabel("   Hz   "));
		east_.add(new JLabel("     "));
		east_.add(new JLabel("   Vpp   "));
		east_.add(new JLabel("     "));
		east_.add(new JLabel("   V   "));
		JPanel p = new JPanel(new BorderLayout());
		p.add("Center", paramPanel);
		// The empty panel stays in place as a spacer; the variable is then reused for the button
		// row.
		p.add("South", psouth_);
		p.add("East", east_);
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
	
		int wmax_ = 200;
		int hmax_ = 160;
		paramPanel.setObject(paramStruct);
		pWest_.setPreferredSize(new Dimension(wmax_, hmax_));
		return pWest_;
	}

	/**
	 * The getters read the struct, so they reflect the last committed edits.
	 */
	public double getFrequency()
	{
		return paramStruct.getFrequency();
	}

	public double getAmplitude()
	{
		return paramStruct.getAmplitude();
	}

	public double getVoltOffset() 
	{
		return paramStruct.getVoltOffset();
	}

	public void  setFrequency(double f) 
	{
		paramStruct.setFrequency(f);
	}

	public void setAmplitude(double a)
	{
		paramStruct.setAmplitude(a);
	}

	public void setVoltOffset(double v) 
	{
		paramStruct.setVoltOffset(v);
	}
}
