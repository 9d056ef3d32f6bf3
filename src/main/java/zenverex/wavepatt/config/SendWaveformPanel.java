/*
 * Builds the panel that shows a copy of a waveform, lets the user pick a VISA instrument, name the
 * waveform and edit frequency, amplitude and offset, and optionally low-pass filter the points.
 * initComponents creates all widgets in the constructor. initPanel must then be called with the
 * source waveform: it copies the waveform's points into originalWe, rebuilds the displayed mainWe
 * and scans for devices. The LPF button smooths originalWe and rebuilds mainWe from it, and the
 * Current button reads live settings from the selected instrument. Callers read the chosen device,
 * name, parameters and mainWe through the public getters.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import zenverex.plot.PlotPanel;
import zenverex.util.UIUtilities;
import zenverex.wavepatt.VisaException;
import zenverex.wavepatt.VisaUtil;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.plugin.PluginSmooth;
import zenverex.wf.segment.SegmentPoint;

/************************************************
 * 
 * Panel to Send Waveform to Function Generator,
 *  with low pass filter
 */
public class SendWaveformPanel extends JPanel implements TwoButtonPanel, ActionListener {
    private JButton cancelButton;
    private JComboBox deviceComboBox;
    private JButton loadButton;
    private JButton lpfButton;
    private JPanel waveformPanel;
    private JFormattedTextField nameField;

    /**
     * mainWe is the displayed waveform that getWaveform hands out. originalWe holds a separate
     * copy of the source points for the filter to work on. myWe is the caller's waveform, whose
     * name tracks the name field.
     */
    private WaveformEdit mainWe;
    private WaveformEdit originalWe;
    private WaveformEdit myWe;
    private float[] originalPoints;
    private JTextField freqField;
    private JTextField amplField;
    private JTextField offsField;
    
    private JCheckBox volatileCheckBox;
    private JButton defaultButton;
    private JButton currentButton;
    private JCheckBox paramCheckBox;
    private JPanel pParam;
    private DecimalFormat decimalFormat;

    private ParamVerifier freqVerifier;
    private ParamVerifier amplVerifier;
    private ParamVerifier offsVerifier;
    
    private Double defaultLength = 1000.0;
    private Double frequency = 1000.0;
    /**
     * amplitude and vOffset are not changed anywhere in this class, so the Default button always
     * restores 0.1 and 0.0.
     */
    private Double amplitude = 0.1;
    private Double vOffset = 0.0;
    
    public void setDefaultLength(Double l){
    	defaultLength = l;
    }
    
    public Double getDefaultLength(){
    	return defaultLength;
    }
    
    // source information
    private JLabel freLabel = new JLabel("    ");
    private JLabel ampLabel = new JLabel("    ");
    private JLabel offLabel = new JLabel("    ");
    
    private JLabel xLabel = new JLabel("    ");
    private JLabel yLabel = new JLabel("    ");
    
    /**
     * Creates new form SendWaveformPanel
     */
	public SendWaveformPanel() {
        initComponents();
    }
    
	/**
	 * Send is exposed as the confirm button; this class attaches no listener to Send or Cancel.
	 */
	public JButton getConfirmButton() { return loadButton; }
	public JButton getCancelButton() { return cancelButton; }
	
	public JPanel getPanel() { return this; }

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == lpfButton) {
			System.out.println("[SENDWAVE] LPF");  
			// The smoothing window is a tenth of the waveform length by integer division, so 1000
			// points give a step of 100. Smoothing acts on originalWe in place, so each press
			// smooths the already-smoothed points again, and mainWe is then rebuilt from the
			// result.
			int smoothStep = originalWe.getWaveform().getLength() / 10;
			PluginSmooth.smooth(originalWe, originalWe.getAll(), smoothStep);

			setWaveformData(originalWe.getWaveform().getPoints());
		} else if (source == volatileCheckBox) {
			// A volatile waveform is named VOLATILE, so the name field is disabled while the box
			// is ticked, and the caller's waveform takes the resulting name.
			nameField.setEnabled(!volatileCheckBox.isSelected());
			myWe.setName(getWaveformName());
		} else if(source == defaultButton){
			// Frequency comes from the displayed waveform, while amplitude and offset come from
			// the panel's fixed defaults.
			freqField.setText(Double.toString(mainWe.getFrequency()));
			amplField.setText(Double.toString(amplitude));
			offsField.setText(Double.toString(vOffset));
		} else if (source == currentButton) {
			try {
				// Each query goes to the device chosen in the combo box, and its reply is reparsed
				// as a float. A VisaException stops at the failing query and leaves fields that
				// were already filled holding their new values. A reply that is not a number
				// throws NumberFormatException, which is not caught here.
				String freq = VisaUtil.sendCommandTo
					((String)deviceComboBox.getSelectedItem(), 
					 "FREQ?");
				freqField.setText(""+ Float.parseFloat(freq) );// 保存的数据有效位过大，此处进行有效位限制其范围
				String ampl = VisaUtil.sendCommandTo
					((String)deviceComboBox.getSelectedItem(), 
					 "VOLT?");
				amplField.setText("" + Float.parseFloat(ampl) );// 保存的数据有效位过大，此处进行有效位限制其范围
				String offs = VisaUtil.sendCommandTo
					((String)deviceComboBox.getSelectedItem(), 
					 "VOLT:OFFS?");
				offsField.setText("" + Float.parseFloat(offs) );// 保存的数据有效位过大，此处进行有效位限制其范围
			} catch (VisaException excp) {
				System.out.println("VI_ERROR = "+excp);
				JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), excp.getVisaError() + ".",
					"Error Reading Instrument", JOptionPane.ERROR_MESSAGE);
			}
			
		}
	}
	
	/** initialize from the given waveform and scan attached devices
	 * @return <code>true</code> if it succeeds,
	 * <code>false</code> if not
	 */
	public boolean initPanel(WaveformEdit we) {
		myWe = we;

		initWaveform(we);
		
		// Every key release copies the raw field text to the caller's waveform, unlike
		// getWaveformName, which strips and truncates the name.
		nameField.addKeyListener (new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				myWe.setName(nameField.getText());
			}
		});

		Window rootWindow = UIUtilities.getRootWindow();
		String[] names = null;
		// Returns false and leaves the device list untouched when the scan fails or finds nothing;
		// by then the waveform and the fields are already initialised.
		try {
			names = VisaUtil.scanDevices();
			if (names == null || names.length == 0) { // no device
				JOptionPane.showMessageDialog
					(rootWindow,
					 "No VISA device is found.",
					 "Error Scanning Device", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (VisaException excp) {
			JOptionPane.showMessageDialog
				(rootWindow,
				 excp.getVisaError()+".",
				 "Error Scanning Device", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		setDeviceComboBox(names);
		System.out.println("[SEND] found "+names.length+" devices");
		return true;
	}
	
	public WaveformEdit getWaveform() { return mainWe; }
	public String getSelectedInstrument() { return (String)deviceComboBox.getSelectedItem(); }
	public String getWaveformName() {
		// The name keeps only underscores, ASCII letters and digits and is cut to 12 characters,
		// e.g. "my wave-1!" becomes "mywave1".
		String name = volatileCheckBox.isSelected() ? 
			"VOLATILE" : nameField.getText();
		name = name.replaceAll("[^_a-zA-Z0-9]", "");
		if (name.length() > 12)
			name = name.substring(0, 12);
		return name;
	}
	public boolean paramOnly() { return paramCheckBox.isSelected(); }
	
	/**
	 * Replaces the first segment of mainWe with a single point segment that holds all the points,
	 * resizes the editor to the point count, then redraws with reform.
	 */
	private void setWaveformData(float[] points) {
		SegmentPoint segment = new SegmentPoint(points);
		mainWe.getWaveform().remove(0);
		mainWe.setLength(points.length);
		mainWe.getWaveform().add(segment);
		mainWe.reform();
	}
	
	/** Initialize waveforms from parameters in WaveformEdit
	 */ 
	private void initWaveform(WaveformEdit we) {
		float[] points = we.getWaveform().getPoints();
		int waveLength = points.length;

		// Copying into a separate array means smoothing originalWe works on its own array rather
		// than on the one getPoints returned.
		originalPoints = new float[points.length];
		System.arraycopy(points, 0, originalPoints, 0, points.length);
		originalWe = new WaveformEdit(we.getID(), originalPoints.length);
		originalWe.add(new SegmentPoint(originalPoints));
		
		// An unnamed waveform falls back to getWaveformName, which reads the current field text
		// and the volatile box; the field text is initially ARB_EX.
		nameField.setText(we.getName().length() > 0 ?
						  we.getName() : getWaveformName());
		freqField.setText(we.getFreq());
		amplField.setText(we.getAmpl());
		offsField.setText(we.getOffs());
		
		// mainWe is built and its plot added to the panel only on the first call; later calls
		// reuse it and resize it to the new point count.
		if(mainWe == null){
			mainWe = new WaveformEdit(we.getID(), waveLength);
			waveformPanel.add(mainWe.getPlot(), BorderLayout.CENTER);
		}else{
			mainWe.remove(0);
			mainWe.setLength(waveLength);
		}
		
		mainWe.setTimeShowing(we.isTimeShowing());
		mainWe.setVoltShowing(we.isVoltShowing());
		
		if(we.isTimeShowing())xLabel.setText("X-Axis Unit  :  "+we.getPlot().curr_unit);
		else xLabel.setText("X-Axis Unit  :  points");
		if(we.isVoltShowing())yLabel.setText("Y-Axis Unit  :  volt");
		else yLabel.setText("Y-Axis Unit  :  %");
		
		mainWe.setFrequency(we.getFrequency());
		mainWe.setAmplitude(we.getAmplitude());
		mainWe.setVoltOffset(we.getVoltOffset());
		
		// Values are rounded to three decimals for display, e.g. 1234.56789 Hz gives
		// Math.round(1234567.89) = 1234568, shown as 1234.568 Hz.
		freLabel.setText("Frequency to send   :  " + 
				String.valueOf(
				(double)Math.round(we.getFrequency() * 1000) / 1000) + " Hz");
		ampLabel.setText("Amplitude to send   :  " + 
				String.valueOf(
				(double)Math.round(we.getAmplitude() * 1000) / 1000) + " Vpp");
		offLabel.setText("Volt Offset to send  :  " + 
				String.valueOf(
				(double)Math.round(we.getVoltOffset() * 1000) / 1000) + " V");
		
		setWaveformData(points);

		Window rootWindow = UIUtilities.getRootWindow();
		PlotPanel plot = mainWe.getPlot();
		Dimension d = rootWindow.getSize();
		// The plot asks for two thirds of the root window's width and half its height, e.g. a 1200
		// by 900 window gives 800 by 450.
		plot.setPreferredSize(new Dimension(d.width*2/3, d.height/2));
	}

	/** Set the contents of the device comboBox
	 */
	private void setDeviceComboBox(String[] items) {
		deviceComboBox.removeAllItems();
		// A null or empty list shows a placeholder entry, so getSelectedInstrument then returns
		// that placeholder text.
		if (items == null || items.length == 0)
			deviceComboBox.addItem("<No device available>");
		else
			for (String name : items)
				deviceComboBox.addItem(name);
	}

	public String getFreq(){
		// A non-numeric field makes parseFloat throw NumberFormatException, whereas amplitude and
		// offset are returned as raw text.
		return ("" + Float.parseFloat(freqField.getText()));// 保存的数据有效位过大，此处进行有效位限制其范围
	}
	public String getAmpl(){
		return amplField.getText();
	}
	public String getOffs(){
		return offsField.getText();
	}
	
    private void initComponents() {
        
        try {
        	// Each '*' in the mask accepts any character, so the field takes at most 12
        	// characters; a ParseException is ignored.
        	MaskFormatter formatter = new MaskFormatter("************");
        	nameField = new JFormattedTextField(formatter);
        	nameField.setText("ARB_EX");
        } catch (ParseException ex) {
        
        }
        
        deviceComboBox = new JComboBox<String>();
        waveformPanel = new JPanel();
        lpfButton = new JButton("LPF");
        cancelButton = new JButton("Cancel");
        loadButton = new JButton("Send");
        JLabel connectLabel = new JLabel("Connect to ");
        JLabel nameLabel = new JLabel("Waveform Name ");
        JLabel nameLimitLabel = new JLabel("(12 char. at most)");
        
        pParam = new JPanel();
        // The fields start at 1.0, 0.1 and 0.0 until initWaveform fills them from the source
        // waveform.
        freqField = new JTextField("1.0" , 10);
        decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance();
        amplField = new JTextField("0.1" , 10);
        offsField = new JTextField("0.0" , 10);
        volatileCheckBox = new JCheckBox("Use volatile memory");
        defaultButton = new JButton("Default");
        currentButton = new JButton("Current");
        paramCheckBox = new JCheckBox("Send parameter only");
        
        freqVerifier = new ParamVerifier(freqField);
        amplVerifier = new ParamVerifier(amplField);
        offsVerifier = new ParamVerifier(offsField);
        
        freqField.setInputVerifier(freqVerifier);
        amplField.setInputVerifier(amplVerifier);
        offsField.setInputVerifier(offsVerifier);
        
        // register the listener to the combobox
        deviceComboBox.addActionListener(this);
        
        GridBagConstraints lay = new GridBagConstraints();
        lay.fill = GridBagConstraints.BOTH;
        
        pParam.setLayout(new GridBagLayout());
        pParam.setBorder(new TitledBorder(new LineBorder(Color.black, 1),"Waveform Parameters"));

        // With gridx RELATIVE, each add goes to the next cell of row gridy. Row 0 holds frequency
        // and the x-axis unit, row 1 amplitude and the y-axis unit, row 2 the offset, and row 3
        // the parameter-only box. The 50-pixel left inset separates the unit column from the
        // values.
        lay.gridx = GridBagConstraints.RELATIVE;
        lay.gridy = 0;
        lay.weightx = 1;
        lay.weighty = 1;
        lay.gridheight = 1;
        lay.insets = new Insets(5, 0, 0, 0);
        pParam.add(freLabel, lay);
        
        lay.insets = new Insets(0, 50, 0, 0);
        pParam.add(xLabel, lay);

        lay.gridx = GridBagConstraints.RELATIVE;
        lay.gridy = 1;
        lay.weightx = 1;
        lay.weighty = 1;
        lay.gridheight = 1;
        lay.insets = new Insets(5, 0, 0, 0);
        pParam.add(ampLabel, lay);
        
        lay.insets = new Insets(0, 50, 0, 0);
        pParam.add(yLabel, lay);
        
        lay.gridx = GridBagConstraints.RELATIVE;
        lay.gridy = 2;
        lay.weightx = 1;
        lay.weighty = 1;
        lay.gridheight = 1;
        lay.insets = new Insets(5, 0, 0, 0);
        pParam.add(offLabel, lay);
        
        lay.gridx = GridBagConstraints.RELATIVE;
        lay.gridy = 3;
        lay.weightx = 1;
        lay.weighty = 1;
        lay.gridheight = 1;
        lay.insets = new Insets(5, 0, 0, 0);
        pParam.add(paramCheckBox, lay);
        
        lpfButton.setToolTipText("Apply low pass filter to the waveform");
        loadButton.setToolTipText("Load waveform data to instrument");
        
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        waveformPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        waveformPanel.setLayout(new BorderLayout());
        
        volatileCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        paramCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        lpfButton.addActionListener(this);
        volatileCheckBox.addActionListener(this);
        defaultButton.addActionListener(this);
        currentButton.addActionListener(this);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, a stretchable leading gap pushes Send and Cancel to the right edge, the
        // device combo grows with the width, and the plot panel spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(329, Short.MAX_VALUE)
                .addComponent(loadButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton))
            .addGroup(layout.createSequentialGroup()
            	.addComponent(connectLabel)
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            	.addComponent(deviceComboBox, 0, 395, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
            	.addComponent(nameLabel)
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            	.addComponent(nameField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            	.addComponent(nameLimitLabel)
            	.addGap(10)
            	.addComponent(volatileCheckBox)
                .addContainerGap(33, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
            	.addComponent(pParam)
            	.addContainerGap(33, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
            	.addComponent(lpfButton))
            .addComponent(waveformPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically, the rows stack in order: device, name, parameter box, LPF button, plot, then
        // the two buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            			.addComponent(connectLabel)
            			.addComponent(deviceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            			.addComponent(nameLabel)
            			.addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            			.addComponent(nameLimitLabel)
            			.addComponent(volatileCheckBox))
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            			.addComponent(pParam))
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            			.addComponent(lpfButton))
            	.addComponent(waveformPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(cancelButton)
                	.addComponent(loadButton)))
        );
    }
}
