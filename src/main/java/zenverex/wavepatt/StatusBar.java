/*
 * A bottom row of read-only text fields, each filled by a set method and cleared by its unset
 * pair. A one-second Swing timer keeps the clock field showing the current time in US English
 * 12-hour form. setXYLength updates position and length together, and unsetXYLength clears all
 * three.
 */
package zenverex.wavepatt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

public class StatusBar extends JPanel {
	private JTextField modeText = new JTextField(10);
	private JTextField timeText = new JTextField(8);
	private JTextField lengthText = new JTextField(11);
	private JTextField xText = new JTextField(8);
	private JTextField yText = new JTextField(8);
	private JTextField displayXText = new JTextField(8);
	private JTextField displayYText = new JTextField(8);

	public StatusBar() {
		initComponents();
	}


	private void initComponents() {
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 1));
		
		// Fields are added left to right in this order: mode, X, X display, Y, Y display, length,
		// time.
		for (JTextField tf: new JTextField[] { modeText, 
				xText, 
				displayXText,
				yText,
				displayYText,
		lengthText, timeText }) {
			CompoundBorder b = new CompoundBorder(BorderFactory.createLineBorder(Color.lightGray, 1), BorderFactory.createEmptyBorder(0, 3, 0, 3));
			tf.setBorder(b);
			tf.setEditable(false);
			add(tf);
		}
		
		// Width keeps the laid-out value, but height is fixed at 20 pixels.
		Dimension psize = getPreferredSize();
		psize.height = 20;
		setPreferredSize(psize);
		
		Locale locale = new Locale("en", "US");
		// Example: 2:05:09 in the afternoon shows as "02:05:09 pm" after lowercasing.
		final DateFormat df = new SimpleDateFormat("hh:mm:ss aaa", locale);
		// The Timer's first tick comes after one second, so the clock field is empty until then;
		// ticks run on the event dispatch thread.
		new Timer(1000, new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				timeText.setText(df.format(new Date ()).toLowerCase());
			}
		}).start();
	}

	/**
	 * Example: x 12, y 0.5 and l 100 show "X = 12", "Y = 0.500" and "Length = 100".
	 */
	public void setXYLength (int x, float y, int l) {
		xText.setText("X = " + x);
		yText.setText(String.format("Y = %4.3f", y));
		setLength(l);
	}

	public void unsetXYLength () 
	{
		xText.setText("");
		yText.setText("");
		unsetLength();
	}

	public void setLength (int l) {
		lengthText.setText("Length = " + l);
	}

	public void unsetLength () {
		lengthText.setText("");
	}

	public void setMode(String mode) {
		modeText.setText("Mode: " + mode);
	}
	
	public void unsetMode() {
		modeText.setText("");
	}

	/**
	 * A leading space is added before the display text.
	 */
	public void setXDisplay(String display) {
		displayXText.setText(" " + display);
	}

	public void unsetXDisplay() {
		displayXText.setText("");
	}

	public void setYDisplay(String display) {
		displayYText.setText(" " + display);
	}

	public void unsetYDisplay() {
		displayYText.setText("");
	}
}
