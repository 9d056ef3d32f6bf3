/*
 * Lets the user pick a segment type from a combo box, edit its parameters and preview it as the
 * single segment of a waveform editor plot. Each type keeps its own edited segment in a map, so
 * switching types and back restores earlier edits. A second map holds one default per type for the
 * DEFAULTS button to compare against. Parameter changes arrive through stateChanged, which commits
 * them into the segment and redraws, and getSegment reads the segment back from the plot editor.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentNoise;
import zenverex.wf.segment.SegmentUtil;

public class SegmentConfigPanel extends JPanel
	implements ActionListener, ChangeListener
{
	ParamPanel paramPanel;
	WaveformEdit we;

	static final String[] TYPES = SegmentUtil.getSupportedSegmentTypes();
	JComboBox cb;
	JButton btnReset;
	
	HashMap hmType2Obj;	// segment object
	HashMap hmType2DefaultObj;	// default segment object
	
	static boolean debug = false;
	
	public SegmentConfigPanel() { this((JButton[])null); }
	public SegmentConfigPanel(JButton dialogButton_) { this(new JButton[] { dialogButton_ }); }
	public SegmentConfigPanel(JButton[] dialogButtons_)
	{
		super();
		paramPanel = new ParamPanel();
		Border title_ = BorderFactory.createTitledBorder("Parameters");
		((TitledBorder)title_).setTitleColor(Color.blue);
		paramPanel.setBorder(title_);
		
		we = new WaveformEdit(0, SegmentUtil.getDefaultSegmentLength());
		we.setOneSegment(true);
		
		cb = new JComboBox(TYPES);
		cb.setMaximumRowCount(TYPES.length);
		cb.addActionListener(this);
		
		btnReset = new JButton("DEFAULTS");
		btnReset.addActionListener(this);
		btnReset.setEnabled(false);
		
		hmType2Obj = new HashMap();
		hmType2DefaultObj = new HashMap();
		// _initLayout must run before reset: it fills the default map and leaves the parameter
		// panel showing the last type while sizing, and reset then puts the first type back.
		_initLayout(dialogButtons_);
		reset();
	}
	
	public void setSegment(Segment s)
	{
		if (s == null) return;
		
		// The combo key is the simple class name without a leading "Segment", e.g.
		// zenverex.wf.segment.SegmentNoise becomes "Noise".
		String type_ = s.getClass().getName();
		int index_ = type_.lastIndexOf(".");
		if (index_ >= 0)
			type_ = type_.substring(index_ + 1);
		if (type_.startsWith("Segment"))
			type_ = type_.substring("Segment".length());
		if (type_.length() <= 0) return;
		
		if (debug)
			System.out.println("SET SEGMENT: "+type_);
		
		hmType2Obj.put(type_, s);
		cb.setSelectedItem(type_);
		
		// A non-editable combo box ignores setSelectedItem for an item not in its list, so a
		// mismatch here means the type is new and must be added.
		if (!cb.getSelectedItem().equals(type_))	// add new type
		{
			cb.addItem(type_);
			cb.setSelectedItem(type_);
		}
		
		// A null event takes the reuse path in actionPerformed, which finds the segment just
		// stored rather than creating a fresh one.
		actionPerformed(null);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Segment s = null;
		String type_ = (String)cb.getSelectedItem();

		// The combo box and a null event reuse the stored segment for the type. The DEFAULTS
		// button skips this branch, so s stays null and a fresh default replaces the stored one
		// below.
		if (e == null || e.getSource() instanceof JComboBox)
		{
			s = (Segment)hmType2Obj.get(type_);
			if (s != null)
			{
				Segment s2 = SegmentUtil.createSegment(type_);
				btnReset.setEnabled(!s.equals(s2));
			}
		}
		
		if (s == null)
		{
			s = SegmentUtil.createSegment(type_);
			hmType2Obj.put(type_, s);
			btnReset.setEnabled(false);
		}
		
		// A noise segment draws a new seed each time it is shown.
		if (s instanceof SegmentNoise)
			((SegmentNoise)s).nextSeed();
		
		paramPanel.setObject(s);
		paramPanel.addChangeListener(this);
		
		// The editor holds only this one segment, so its length follows the segment's length
		// before the segment goes in.
		if (s.getLength() != we.getLength())
		{
			we.setLength(s.getLength());
		}

		if (we.isEmpty())
			we.add(s);
		else
			we.replace(0, s);

		we.deselectSegments();
		
		revalidate();
	}
	
	public void stateChanged(ChangeEvent e)
	{
		paramPanel.commitChanges();
		we.reform();
		we.deselectSegments();
		we.fitPlot();
		
		String type_ = (String)cb.getSelectedItem();
		Segment s = (Segment)hmType2Obj.get(type_);
		Segment default_ = (Segment)hmType2DefaultObj.get(type_);
		btnReset.setEnabled(!s.equals(default_));
		
		if (debug)
			System.out.println(we.info());
	}
	
	public void reset()
	{
		cb.setSelectedIndex(0);
		Segment s = SegmentUtil.createSegment(TYPES[0]);
		paramPanel.setObject(s);
		paramPanel.addChangeListener(this);
		we.setLength(s.getLength());
		if (we.isEmpty())
			we.add(s);
		else
			we.replace(0, s);
		we.deselectSegments();
		
		// Clearing the map discards the edits made to every other type.
		hmType2Obj.clear();
		hmType2Obj.put(TYPES[0], s);
	}
	
	public Segment getSegment()
	{
		if (debug)
			System.out.println("Get Segment from: "+we.info());
		return we.get(0);
	}

	//====================================================================
	
	void _initLayout(JButton[] dialogButtons_)
	{
		JPanel pWest_ = _createWestPanel(dialogButtons_);
		setLayout(new BorderLayout());
		add("West", pWest_);
		add("Center", we.getPlot());
	}

	JPanel _createWestPanel(JButton[] dialogButtons_)
	{
		JPanel pcombo = new JPanel();
		JLabel l = new JLabel("Waveform: ");
		l.setLabelFor(cb);
		pcombo.add(l);
		pcombo.add(cb);

		JPanel psouth_ = new JPanel();
		psouth_.add(btnReset);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add("North", pcombo);
		p.add("Center", paramPanel);
		p.add("South", psouth_);
		
		// add the given dialog buttons
		psouth_ = null;
		if (dialogButtons_ != null)
		{
			psouth_ = new JPanel();
			boolean addAny_ = false;
			for (int i = 0; i < dialogButtons_.length; i++)
				if (dialogButtons_[i] != null)
				{
					psouth_.add(dialogButtons_[i]);
					addAny_ = true;
				}
			if (!addAny_) psouth_ = null;
		}
		
		JPanel pWest_ = new JPanel(new BorderLayout());
		pWest_.add("North", p);
		pWest_.add("Center", new JPanel());		
		if (psouth_ != null)
			pWest_.add("South", psouth_);
		
		// find width and height
		int wmax_ = 0;
		int hmax_ = 0;
		// Sizing the west panel to the largest parameter panel over all types keeps the layout
		// from jumping when the type changes. The same default objects become the comparison base
		// for stateChanged.
		for (int i = 0; i < TYPES.length; i++)
		{
			Segment s = SegmentUtil.createSegment(TYPES[i]);
			paramPanel.setObject(s);
			Dimension d = paramPanel.getPreferredSize();
			if (d.height > hmax_) hmax_ = d.height;
			if (d.width > wmax_) wmax_ = d.width;
			
			hmType2DefaultObj.put(TYPES[i], s);
		}	

		pWest_.setPreferredSize(new Dimension(wmax_, hmax_));
		return pWest_;
	}
}
