/*
 * Applies a tapered cosine window to the selected segments as one run of samples. The first and
 * last stretchSize fraction of samples rise and fall along half a cosine period, and the samples
 * between keep their values. When configuration is requested, stretchSize is set through a dialog
 * that is built once and reused, and the old value is restored if the dialog is not committed. The
 * GenericConfigReactor methods window every segment of a given edit and draw the window's envelope
 * on that edit's plot.
 */
package zenverex.wavepatt.plugin;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ConfigurableAction;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformPlot;
import zenverex.wavepatt.config.GenericConfigDialog;
import zenverex.wavepatt.config.GenericConfigReactor;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;
import zenverex.wf.segment.SegmentUtil;

public 
class PluginExtendedCosine  extends Action
                            implements ActionListener, ReactionToSelection,
                                       GenericConfigReactor, ConfigurableAction	
{
    static  {
	// The range is one step to about 0.5, so the two tapers cannot overlap and c1 stays finite.
	GenericConfigDialog.addNumberModelFloat(
	    "stretchSize",
	    float.class, 
	    "#0.00", 
	    0.10f,     // default
	    0.05f,     // min
	    0.5001f,   // max
	    0.05f      // step
	);
    }

    private static final float
	    DEFAULT_STRETCH_SIZE = 0.10f;

    private float
	    stretchSize = DEFAULT_STRETCH_SIZE;

    public void
    setStretchSize(float stretchSize) { this.stretchSize = stretchSize; }

    public float
    getStretchSize() { return stretchSize; }


    private GenericConfigDialog
	dialog;

    public
    PluginExtendedCosine() {
        super("Extended Cosine", "Extended cosine bell");
    }

    public
    void actionPerformed(ActionEvent e) {

	WaveformEdit
	    we = ui.getTarget();
	if (we == null) {
	    return;
	}

	Segment[]
	    ss = we.getSelectedSegments();
	if (ss == null || ss.length == 0) {
	    return;
	}

	if (shouldConfigurationBeOn(e)) {
System.out.println("[SMOOTH] control down");
	    if (dialog == null) {
		Frame
		    owner_ = UIUtilities.getFrameAncestor(ui.getTargetPlot());
		dialog = new GenericConfigDialog(owner_, true);
		dialog.setTitle("Set Extended Cosine Window Parameter...");
	    }
	    UIUtilities.putDialogAtWindowCenter(dialog);
	    dialog.setTarget(resetSegments(), this);
	    dialog.pack();
	    dialog.setResizable(false);

	    final float
		previousStretchSize = getStretchSize();

	    // isCommit is read as soon as setVisible returns, so this relies on the dialog blocking
	    // until it closes; the saved value undoes anything set while it was open.
	    dialog.setVisible(true);

	    if (!dialog.isCommit()) {
		setStretchSize(previousStretchSize);
		return;
	    }

	}

	window(we, ss, stretchSize);

	ui.waveformChanged(true);
    }


    @Override
    public void applyDefaultSetting() {
	stretchSize = DEFAULT_STRETCH_SIZE;
    }

    /**
     * Replaces each entry of the selection array with a clone, so the dialog is handed copies
     * rather than the segments in the waveform.
     */
    @Override
    public Segment[] resetSegments() {
	Segment[]
	    ss = ui.getTarget().getSelectedSegments();
	for (int i = 0; i < ss.length; i++) {
	    ss[i] = (Segment) ss[i].clone();
	}
	return ss;
    }


//////////////////////////////////////////////////////////////
///  GenericConfigReactor
//////////////////////////////////////////////////////////////

    @Override
    public void configChanged(WaveformEdit we) {
        we.setChanged(true);
        we.repaint();
        plotWindowFunction(we);
    }

    @Override
    public void doTrial(WaveformEdit we) {
System.out.println("[EXTENDED COSINE] stretch = " + getStretchSize());
        window(we, we.getAll(), getStretchSize());
	plotWindowFunction(we);
    }

    /**
     * Series 1 is the window and series 2 its negative, drawn in gray so the two curves bound the
     * samples; the taper formula matches window's.
     */
    private void
    plotWindowFunction(WaveformEdit we) { 
	int
	    len = we.getLength();

	if (len <= 1) {
	    return;
	}

	int
	    stretchLen = (int) (stretchSize * len),
	    lower = stretchLen,
	    upper = len - stretchLen;

	float
	    c1 = 0.5f/stretchSize,
	    c2 = (float) (2*Math.PI * c1),
	    c3 = c2/(len - 1);

	WaveformPlot
	    plot = we.getPlot();
	plot.setColor(1, Color.gray);
	plot.setColor(2, Color.gray);

	for (int i = 0; i < len; i++) {
	    if (i <= lower) {
		float value = (float) (0.5*(1 - Math.cos(c3 * i)));
		plot.addPoint(1, i, value, true);
		plot.addPoint(2, i, -value, true);
	    }
	    else if (i >= upper) {
		float value = (float) (0.5*(1 - Math.cos(c3 * (len - 1 - i))));
		plot.addPoint(1, i, value, true);
		plot.addPoint(2, i, -value, true);
	    }
	    else {
		plot.addPoint(1, i, 1.0f, true);
		plot.addPoint(2, i, -1.0f, true);
		// Only the first and last points of the flat part are added: i jumps to upper - 2, and the
		// loop's i++ lands on upper - 1, the last flat point.
		if (i < upper - 2) {
		    i = upper - 2;
		}
	    }
	}
	plot.repaint();
    }

    @Override
    public boolean isDefaultSetting() {
        return getStretchSize() == DEFAULT_STRETCH_SIZE;
    }

//////////////////////////////////////////////////////////////

    public static
    void window(WaveformEdit we, Segment[] ss, float stretchSize) {

	int
	    len = 0;
	for (Segment s: ss) {
	    len += s.getLength();
	}

	if (len <= 1) {
	    return;
	}

	// Example: len 101 and stretchSize 0.1 give stretchLen 10, lower 10, upper 91 and c3 =
	// (pi/0.1)/100 = 0.1*pi, so n = 0 gets 0 and n = 10 gets 0.5*(1 - cos pi) = 1.
	int
	    stretchLen = (int) (stretchSize * len),
	    lower = stretchLen,
	    upper = len - stretchLen;

	float
	    c1 = 0.5f/stretchSize,
	    c2 = (float) (2*Math.PI * c1),
	    c3 = c2/(len - 1);

	int
	    n = 0;
	for (Segment s: ss) {

	    if (s instanceof SegmentPoint == false) {
		int
		    sstart_ = we.getSegmentStart(s);
		s = SegmentUtil.toSegmentPoint(s);
		we.getWaveform().replace(sstart_, s);
	    }

	    float[]
		pts = ((SegmentPoint)s).getPointArray();

System.out.println("[EXTENDED COSINE] S " + pts.length);
	    for (int i = 0; i < pts.length; i++) {

		if (n <= lower) {
		    pts[i] *= (float) (0.5*(1 - Math.cos(c3 * n)));
		}
		else if (n >= upper) {
		    pts[i] *= (float) (0.5*(1 - Math.cos(c3 * (len - 1 - n))));
		}
		else {
		    // Flat samples are skipped; if this segment ends before upper, n moves past its
		    // remaining samples and the loop breaks without the n++ below.
		    if (n + pts.length - i < upper) {
			n += pts.length - i;
System.out.println("[EXTENDED COSINE] whole jump to " + n);
			break;
		    }
		    // Otherwise i and n jump so that n equals upper after n++; from n 11 with upper 91, i
		    // rises by 79 plus the loop's 1 while n goes from 11 to 91.
		    i += upper - n - 1;
		    n = upper - 1;
System.out.println("[EXTENDED COSINE] jump to " + n);
		}
		n++;
	    }
	}

	we.setChanged(true);
	we.repaint();
    }

    public boolean
    isSelectable() {
	return false;
    }

}
