/*
 * Scales the selected segments, treated as one run of samples, by a raised cosine that is zero at
 * both ends and one in the middle, first replacing non-point segments with point versions.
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
class PluginHann  extends Action
                    implements ActionListener, ReactionToSelection	
{

    public
    PluginHann() { super("Hann Window", "Hann window (raised cosine)"); }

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
	    c1 = (float) (2*Math.PI/(len - 1));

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
		// Example: len 5 gives c1 = pi/2, so n from 0 to 4 gets the factors 0, 0.5, 1, 0.5, 0.
		pts[i] *= (float) (0.5*(1 - Math.cos(c1*n)));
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
