/*
 * Scales the selected segments, taken as one continuous run of samples, by a three-term cosine
 * window with coefficients 0.42, 0.5 and 0.08, replacing non-point segments with point versions
 * before scaling.
 */
package zenverex.wavepatt.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;
import zenverex.wf.segment.SegmentUtil;

public 
class PluginBlackman  extends Action
                    implements ActionListener, ReactionToSelection	
{

    public
    PluginBlackman() { super("Blackman Window", "Blackman window"); }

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

	window(we, ss);

	ui.waveformChanged(true);
    }

    public static
    void window(WaveformEdit we, Segment[] ss) {

	int
	    len = 0;
	for (Segment s: ss) {
	    len += s.getLength();
	}

	// With one sample or fewer, len - 1 would be zero in the angle step, so nothing is changed.
	if (len <= 1) {
	    return;
	}

	final float
	    a0 = 0.42f,
	    a1 = 0.5f,
	    a2 = 0.08f;

	final float
	    c1 = (float) (2*Math.PI/(len - 1)),
	    c2 = c1*2.0f;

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

	    for (int i = 0; i < pts.length; i++) {
		// At n = 0 the factor is 0.42 - 0.5 + 0.08 = 0, and in the middle, where c1*n is pi, it is
		// 0.42 + 0.5 + 0.08 = 1; n runs on across segments.
		pts[i] *= a0 - (float)
		          (a1*Math.cos(c1*n)) + (float)(a2*Math.cos(c2*n));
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
