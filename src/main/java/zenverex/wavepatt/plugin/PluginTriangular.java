/*
 * Applies a triangular window to the selected segments taken as one point sequence, scaling each
 * point in place by its distance from the centre of that sequence; non-point segments are
 * converted and swapped into the waveform first.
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

public class PluginTriangular 
extends	Action
implements ActionListener, ReactionToSelection {
	
	public PluginTriangular() {
		super("Triangular Window", "Triangular window "
				+ "(non-zero valued end points)");
	}
	
	public void actionPerformed(ActionEvent e) {
		WaveformEdit we = ui.getTarget();
		if (we == null) return;
		
		Segment[] ss = we.getSelectedSegments();
		if (ss == null || ss.length == 0) return;
		
		window(we, ss);
		ui.waveformChanged(true);
	}
	
	/**
	 * Triangular window over all given segments taken as one sequence
	 * @param we
	 * @param ss
	 */
	public static void window(WaveformEdit we, Segment[] ss) {
		int len = 0;
		for (Segment s : ss) {
			len += s.getLength();
		}
		// Zero or one point returns unchanged.
		if (len <= 1) return;
		// Weight is 1 − (2/L)·|n − (L−1)/2|, so end points get 1/L rather than 0: with L = 4, c1 =
		// 0.5 and c2 = 1.5, giving weights 0.25, 0.75, 0.75, 0.25.
		float c1 = 2.0f / len;
		float c2 = (len - 1) / 2.0f;
		// n counts across all segments so the window spans the whole selection.
		int n = 0;
		for (Segment s : ss) {
			if (!(s instanceof SegmentPoint)) { 
				int sstart_ = we.getSegmentStart(s);
				s = SegmentUtil.toSegmentPoint(s);
				we.getWaveform().replace(sstart_, s);
			}
			float[] pts = ((SegmentPoint) s).getPointArray();
			for (int i = 0; i < pts.length; i++) {
				pts[i] *= 1 - c1 * Math.abs(n - c2);
				n++;
			}
		}
		we.setChanged(true);
		we.repaint();
	}
	
	public boolean isSelectable() {return false;}
}
