/*
 * Builds a three-plot editor that shows a selected waveform, an operand waveform and their
 * pointwise result under +, - or x. The operand comes from a clipboard waveform, from a segment
 * created in a SegmentConfigDialog, or from none. Each change to the source combo, operator combo
 * or either checkbox calls _setSegment to refill weOperand, then _setResult to recompute weResult.
 * The result is split back into point segments with the same lengths as the selected segments,
 * which getResultSegments returns. weSelected is only read after construction, so each
 * recomputation starts again from the original selection.
 */
package zenverex.wavepatt.config;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import zenverex.plot.PlotPanel;
import zenverex.util.SpringUtilities;
import zenverex.util.UIUtilities;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.Waveform;
import zenverex.wf.segment.SegmentPoint;

/**
 * provide apply
 * add and subtract
 * multiply to another waveform
 *
 * Target Waveform is set by the caller of this class
 * Segment Operand may be set to
 *  1. clipboard
 * and
 *  2. newly create by SegmentConfigDialog
 *
 * Operation Result is displayed
 * Operation Result is returned by getResultSegments()
 * note: two cases of weResult must be considered. 
 *   1. operand is not set, weResult contains only target waveform
 *   2. operand is set, weResult contains operation result of weOperand and waveform
 *
 * Length of operand waveform can be either its own length
 * or matched to the length of the target waveform
 *
 */
public class MathPanel extends JPanel implements ActionListener, MouseListener
{
	/**
	 * Created lazily by _makeDialog on first use, owned by this panel's root window.
	 */
	SegmentConfigDialog dialog;
	JComboBox cbType;
	WaveformEdit weSelected;
	WaveformEdit weOperand;
	WaveformEdit weResult;

	/**
	 * Null when the constructor got no clipboard segments; _initLayout then leaves the Clipboard
	 * choice out of the combo.
	 */
	WaveformEdit weClipboard;
	/**
	 * Starts empty and holds at most the single segment created or edited through the dialog.
	 */
	WaveformEdit weCreated;

	JCheckBox cbMatchLength = new JCheckBox("Match Length");
	JCheckBox cbScale2Fit = new JCheckBox("Scale to Fit");

	final static String prefixSelected = "Selected: length=";
	final static String prefixOperand = "Operand: length=";
	final static String prefixResult = "Result: length=";

	final static String TYPE_NONE = "None";
	final static String TYPE_CLIPBOARD = "Clipboard";
	final static String TYPE_NEW = "Newly Created";

	final static boolean debug = false;

	/**
	 * initial op is plus
	 */
	String op; 

	public MathPanel(Segment[] selected_, Segment[] clipboardSS_)
	{
		// Both checkboxes share actionPerformed, which tells them apart by the event source.
		cbMatchLength.addActionListener(this);
		cbScale2Fit.addActionListener(this);
		op = "+";
		try
		{
			int defaultLength_ = Segment.getTotalLength(selected_);

			weSelected = new WaveformEdit(0, defaultLength_);
			weSelected.add(selected_);

			// The operand starts with length zero, so the operator combo changes only op until an
			// operand is set.
			weOperand = new WaveformEdit(0,0);
			weOperand.getPlot().addMouseListener(this);

			weResult = new WaveformEdit(0, defaultLength_);
			weResult.add(selected_);

			if(clipboardSS_!=null && clipboardSS_.length>0)
			{
				int l=0;
				// The clipboard waveform is sized to the clipboard segments' total length, not to
				// the selection.
				for(int i=0;i<clipboardSS_.length;i++)
				{
					l+=clipboardSS_[i].getLength();
				}
				weClipboard = new WaveformEdit(0, l);
				for(int i=0;i<clipboardSS_.length;i++)
				{
					weClipboard.add(clipboardSS_[i]);
				}
			}

			weCreated = new WaveformEdit(0, defaultLength_);

			// Layout runs last inside the try, so any exception above is printed and the panel
			// stays without components.
			_initLayout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Segment[] getResultSegments()
	{
		// Returns the selected segments unchanged until an operand has been applied.
		return weResult.getWaveform().getAll();
	}

	Segment _toPoint(Segment[] ss)
	{
		// A single segment is returned as is; several are merged into one point segment holding
		// their combined points.
		if(ss==null||ss.length==0)
			return null;
		if(ss.length==1)
			return ss[0];

		Waveform w = new Waveform(0);
		for(int i=0;i<ss.length;i++)
		{
			w.add(ss[i]);
		}

		float[] pp = w.getPoints();
		return new SegmentPoint(pp);
	}

	/* ************************************************
	 * MouseListener
	 *************************************************/

	public void mouseReleased(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseClicked(MouseEvent e)
	{
		if(e.getButton() != MouseEvent.BUTTON1)
			return;
		// Only a left double-click on the operand plot opens the editor.
		if(e.getClickCount() < 2)
			return;
			
		if(weOperand.getPlot() == e.getSource())
		{
			// Editing is offered only when the operand comes from a newly created segment.
			if(cbType.getSelectedItem().equals(TYPE_NONE)
				|| cbType.getSelectedItem().equals(TYPE_CLIPBOARD))
			{
				return;
			}
			if(dialog==null)
			{ _makeDialog(); }
			dialog.setTitle("Configuring Newly Created...");
			Segment s = weCreated.get(0);
			UIUtilities.putDialogAtWindowCenter(dialog);
			// The dialog gets a clone, so weCreated keeps its segment if the edit is abandoned.
			dialog.setSegment((Segment)s.clone());
			dialog.setVisible(true);//blocking call

			Segment s2 = dialog.getSegment();
			// A null segment leaves the operand and result unchanged.
			if(s2!=null)
			{
				weCreated.getWaveform().removeAll();
				weCreated.getWaveform().setLength(s2.getLength());
				weCreated.reform();
				weCreated.add(s2);

				_setSegment(weOperand, _checkMatchLength(weCreated));
				_setResult(op);
			}
		}
	}

	/* ************************************************
	 * ActionListener
	 * ************************************************/

	public void actionPerformed(ActionEvent e)
	{
		Object o=e.getSource();
		// Both the source combo and the operator combo land here; their item strings do not
		// overlap, so the selected text decides.
		if(o instanceof JComboBox)//combo box
		{
			JComboBox cb = (JComboBox) o;
			String cmd = (String)cb.getSelectedItem();
			if(TYPE_NONE.equals(cmd))
			{
				_setSegment(weOperand, null);
				_setSegment(weResult, weSelected);
				cbMatchLength.setEnabled(false);
			}
			else if(TYPE_CLIPBOARD.equals(cmd))
			{
				_setSegment(weOperand, _checkMatchLength(weClipboard));
				_setResult(op);
				cbMatchLength.setEnabled(true);
			}
			else if(TYPE_NEW.equals(cmd))
			{
				if(dialog==null)
					_makeDialog();
				// An existing created segment is reused; the dialog opens only when nothing has
				// been created yet.
				if(!weCreated.isEmpty())
				{
					_setSegment(weOperand, _checkMatchLength(weCreated));
					_setResult(op);
				}
				else
				{
					dialog.setTitle("Creating Segment...");
					UIUtilities.putDialogAtWindowCenter(dialog);
					dialog.setVisible(true);//blocking
					Segment s = dialog.getSegment();
					if(s==null)
					{
						// The combo selection is reverted when the dialog is cancelled, which
						// fires this listener again for the reverted item.
						if(weOperand.isEmpty())
							cbType.setSelectedItem(TYPE_NONE);
						else
							cbType.setSelectedItem(TYPE_CLIPBOARD);
						return;//user canceled the dialog
					}

					weCreated.getWaveform().removeAll();
					weCreated.getWaveform().setLength(s.getLength());
					weCreated.getWaveform().add(s);

					_setSegment(weOperand, _checkMatchLength(weCreated));
					_setResult(op);
				}
				cbMatchLength.setEnabled(true);
			}
			else
			if("+-x".indexOf(cmd) >=0)
			{
				if(op.equals(cmd)) return;//no change
				op = cmd;
				// With no operand, the new op is only stored and the result stays as it is.
				if(weOperand.getLength() > 0)
				{
					_setResult(op);
				}
			}
		}
		else if(o==cbScale2Fit)
		{
			_setResult(op);
		}
		else if(o==cbMatchLength)
		{
			// Any choice other than Clipboard re-matches weCreated, including None.
			WaveformEdit we = cbType.getSelectedItem().equals(TYPE_CLIPBOARD)
					 ? _checkMatchLength(weClipboard) : _checkMatchLength(weCreated);
			_setSegment(weOperand, we);
			_setResult(op);
		}
	}

	/* ************************************************
	 * private
	 *************************************************/

	/**
	 * create dialog owned by the root window of this panel
	 */
	void _makeDialog()
	{
		Component root_ = SwingUtilities.getRoot(this);
		if(root_ instanceof Dialog)
		{
			dialog = new SegmentConfigDialog((Dialog) root_);
		}
		else
		{
			dialog = new SegmentConfigDialog((Frame) root_);
		}
	}

	/**
	 * match length of we to the selected waveform
	 * @param we must not be null
	 * @return original we or modified one
	 */
	WaveformEdit _checkMatchLength(WaveformEdit we)
	{
		// The copy keeps the clipboard or created waveform at its own length, so the box can be
		// unticked later; only the copy is resized to the selection length.
		if(cbMatchLength.isSelected())
		{
			WaveformEdit new_ = new WaveformEdit(we.getID(), we.getLength());
			new_.getWaveform().duplicate(we.getWaveform());
			new_.reform();
			we = new_;
			we.resize(weSelected.getLength());
		}
		return we;
	}

	void _setSegment(WaveformEdit we, WaveformEdit weSource_)
	{
		// The target is emptied first; a null source leaves it empty with length zero.
		we.getWaveform().removeAll();
			if(weSource_!=null)
		{
			we.setLength(weSource_.getLength());
			we.reform();
			we.add(weSource_.getWaveform().getAll());
		}
		else
		{
			we.getWaveform().setLength(0);
			we.reform();
		}
		if(we == weOperand)
			we.getPlot().setTitle(prefixOperand + we.getLength());
		if(weSource_!=null)
		{
			// Zooms x over all samples and y over [-1, 1], the range _setResult clips to.
			we.getPlot().zoom(0, -1, we.getLength() - 1.0f, 1);
			we.repaint();
		}
	}

	/**
	 * set new segment to weResult from float[]
	 * @param pp
	 */
	void _setResultFromPoints(float[] pp)
	{
		// pp must hold at least the selected waveform's total length; it is cut at the selected
		// segment boundaries, so lengths 30 and 70 give point segments of points 0–29 and 30–99.
		Waveform wf = weResult.getWaveform();
		wf.removeAll();
		wf.setLength(pp.length);
		Segment[] ss = weSelected.getAll();
		int offset = 0;
		for(int i=0;i<ss.length;i++)
		{
			int len = ss[i].getLength();
			
			float[] tmp = new float[len];
			System.arraycopy(pp, offset, tmp, 0, len);
			wf.add(new SegmentPoint(tmp));

			offset += len;
		}
		weResult.reform();
	}

	void _setResult(String op)
	{
		// Starting from the selection's points each time keeps the operators from stacking on
		// earlier results.
		float[] resultPoints = weSelected.getWaveform().getPoints();
		float[] operandPoints = weOperand.getWaveform().getPoints();
		System.out.println("_setResult: operand len = " + operandPoints.length);
		int len_ = resultPoints.length;
		// Points past the operand's length keep their selected values; a 100-point selection with
		// a 40-point operand changes only points 0–39.
		if(len_ > operandPoints.length) len_ = operandPoints.length;//just in case
		if(op.equals("+"))//sum
		{
			for(int i = 0; i < len_; i++)
			{
				resultPoints[i] += operandPoints[i];
			}
		}
		else if(op.equals("-"))//subtract
		{
			for(int i = 0; i < len_; i++)
			{
				resultPoints[i] -= operandPoints[i];
			}
		}
		else if(op.equals("x"))//multiply
		{
			for(int i = 0; i < len_; i++)
			{
				resultPoints[i] *= operandPoints[i];
			}
		}
		//scale positive, negative
		if(cbScale2Fit.isSelected())
		{
			// Scaling divides by the peak that reaches ±1 first; with max 2 and min -0.5, ratio is
			// 0.5 and minratio 2, so 0.5 is used and the range becomes [-0.25, 1].
			float max_ = resultPoints[0];
			float min_ = resultPoints[0];
			int imax_ = 0;
			int imin_ = 0;
			for(int i=1;i<resultPoints.length;i++)
			{
				if(resultPoints[i] > max_)
				{ imax_ = i; max_ = resultPoints[i]; }
				else if(resultPoints[i] < min_)
				{ imin_ = i; min_ = resultPoints[i]; }
			}
			float ratio_ = max_ == 0 ? Float.NaN : (1 / max_);
			float minratio_ = min_ == 0 ? Float.NaN : (-1 / min_);
			// NaN is the only value not equal to itself; if all points are negative, as in [-2,
			// -4], max is -2, so minratio 0.25 gives [-0.5, -1].
			if(ratio_ != ratio_ || ratio_ < 0)
			{ 
				ratio_ = minratio_;//either NaN or negative
			}
			else
			if(minratio_ == minratio_ && minratio_ > 0 && minratio_ < ratio_)
			{
				ratio_ = minratio_;//pick the scale shorter
			}
			// An all-zero result gives NaN for both ratios and is left unscaled.
			if(ratio_ == ratio_)//check NaN
			{
				for(int i=0;i<resultPoints.length;i++)
				{
					resultPoints[i] *= ratio_;
				}
			}
		}
		//clip to [-1, 1]

		for(int i=0;i<resultPoints.length;i++)
		{
			if(resultPoints[i] > 1)
				resultPoints[i] = 1;
			else if(resultPoints[i] < -1)
				resultPoints[i] = -1;
		}
		_setResultFromPoints(resultPoints);
	}

	private boolean _hasClipboard()
	{
		return weClipboard != null;
	}

	private void _initPlots()
	{
		JLabel selectedLabel = new JLabel(prefixSelected + weSelected.getLength());
		JLabel operandLabel = new JLabel(prefixOperand + 0);
		JLabel resultLabel = new JLabel(prefixResult + weResult.getLength());

		WaveformEdit[] awe = new WaveformEdit[]{weSelected, weOperand, weResult};
		JLabel[] ll = new JLabel[]{selectedLabel, operandLabel, resultLabel};

		// Integer division fixes the step before the float conversion; a length of 25 gives ticks
		// every 2.
		float step_ = weSelected.getLength() / 10;
		if(step_ <= 0) step_ = 1;//short waveform: keep the tick loop finite
		float len_ = weSelected.getLength();
		// Ticks span the longer of the selection and the clipboard, so every plot gets the same x
		// ticks.
		if(weClipboard!=null && len_ < weClipboard.getLength())
			len_ = weClipboard.getLength();
		for(int i=0;i<awe.length;i++)
		{
			PlotPanel plot_ = awe[i].getPlot();
			plot_.setPreferredSize(new Dimension(WIDTH, HEIGHT));
			plot_.setTitle(ll[i].getText());
			plot_.setTitleFont(ll[i].getFont().getName());
			plot_.setTopPadding(0);
			plot_.setVisibleLabelx(false);
			plot_.setVisibleLabely(false);
			plot_.setVisibleLegend(false);
			// X ticks run from 0 up to len_ inclusive; y ticks run from -1 to 1 every 0.25, nine
			// in all.
			for(float x=0;x<=len_;x+=step_)
				plot_.addXTick("",x);
			for(float y=-1;y<=1;y+=0.25f)
				plot_.addYTick("",y);
		}

	}

	private static final int WIDTH = 160;
	private static final int HEIGHT= 160;
	final static Font FONT_SIGN = new Font("SansSerif", Font.BOLD, 24);

	void _initLayout()
	{
		Font f = cbMatchLength.getFont();
		f = new Font(f.getName(), Font.PLAIN, f.getSize());
		cbMatchLength.setFont(f);
		cbMatchLength.setEnabled(false);
		cbScale2Fit.setFont(f);
		cbScale2Fit.setSelected(true);

		if(weClipboard == null)
		{
			cbType = new JComboBox(new String[]{TYPE_NONE, TYPE_NEW});
		}
		else
		{
			cbType = new JComboBox(new String[]{TYPE_NONE, TYPE_CLIPBOARD,  TYPE_NEW});
		}
		cbType.setMaximumRowCount(3);
		cbType.addActionListener(this);

		// The empty panels take the size of the combo and checkbox, so the three plots line up
		// across columns.
		JPanel pnull1 = new JPanel();
		pnull1.setPreferredSize(cbType.getPreferredSize());
		JPanel pnull2 = new JPanel();
		pnull2.setPreferredSize(cbScale2Fit.getPreferredSize());
		JPanel pnull3 = new JPanel();
		pnull3.setPreferredSize(cbType.getPreferredSize());


		_initPlots();

		JComponent pop1 = _createArgumentPanel(pnull1, weSelected, pnull2);
		JComponent pop2 = _createArgumentPanel(cbType, weOperand, cbMatchLength);
		JComponent pop3 = _createArgumentPanel(pnull3, weResult, cbScale2Fit);
		JComboBox pop_ = new JComboBox(new String[]{"+","-","x"}); 
		pop_.addActionListener(this);
		pop_.setFont(FONT_SIGN);
		JPanel p = new JPanel();
		p.add(pop_);
		JComponent bx = Box.createVerticalBox();
		bx.add(new JPanel());//dummy
		bx.add(p);//operator panel
		JLabel leq = new JLabel("=");
		leq.setFont(FONT_SIGN);

		setLayout(new SpringLayout());
		add(pop1);
		add(bx);
		add(pop2);
		add(leq);
		add(pop3);

		// The grid puts one row of five cells in order: selection, operator, operand, equals sign,
		// result.
		SpringUtilities.makeCompactGrid(MathPanel.this, 1,5, 2,2, 2,2);
	}

	/**
	 * vertical arrange c1, plot, and c3
	 * @param c1 JComboBox, or something
	 * @param we waveform whose plot is placed in the middle
	 * @param c3 JCheckBox, or something
	 * @return panel stacking the three
	 */
	JComponent _createArgumentPanel(JComponent c1, WaveformEdit we, JComponent c3)
	{
		JPanel p = new JPanel();
		p.add(c1);
		JPanel p3 = new JPanel();
		p3.add(c3);
		// The three-row grid puts c1 above the plot and c3 below it.
		JPanel pstack_ = new JPanel(new SpringLayout());
		pstack_.add(p);
		pstack_.add(we.getPlot());
		pstack_.add(p3);
		SpringUtilities.makeCompactGrid(pstack_, 3,1, 2,2, 0,0);
		return pstack_;
	}
}
