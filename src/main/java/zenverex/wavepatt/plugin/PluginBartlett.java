/*
 * Multiplies the selected segments by a triangular window that treats them as one run of samples,
 * zero at both ends and one at the centre, converting non-point segments to point segments first.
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
class PluginBartlett  extends Action
                    implements ActionListener, ReactionToSelection	
{

    public
    PluginBartlett() { super("Bartlett Window", "Bartlett window (zero valued end points)"); }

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

	// At least two samples are needed, since both constants divide by len - 1.
	if (len <= 1) {
	    return;
	}

	final float
	    c1 = 2.0f/(len - 1),
	    c2 = (len - 1)/2.0f;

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
		// n counts across all segments, so the window spans the whole selection; e.g. len 5 gives
		// c1 0.5 and c2 2, so the factors are 0, 0.5, 1, 0.5, 0.
		pts[i] *= (1 - c1*Math.abs(n - c2));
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
