/*
 * Scales the selected segments, treated as one continuous run, by a raised cosine window offset so
 * that its ends stay above zero, converting any non-point segment first.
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
class PluginHamming  extends Action
                    implements ActionListener, ReactionToSelection	
{

    public
    PluginHamming() { super("Hamming Window", "Hamming window"); }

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

	// At least two samples are needed, since the angle step divides by len - 1.
	if (len <= 1) {
	    return;
	}

	final float
	    c1 = 0.53836f,
	    c2 = 0.46164f;
	final float
	    c3 = (float) (2*Math.PI/(len - 1));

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
		// The ends get 0.53836 - 0.46164 = 0.07672, and the middle, where c3*n is pi, gets 0.53836
		// + 0.46164 = 1.
		pts[i] *= (float) (c1 - c2*Math.cos(c3*n));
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
