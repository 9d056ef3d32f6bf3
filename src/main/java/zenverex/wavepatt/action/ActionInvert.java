/*
 * Flips the selected segments about the x axis by negating every sample in each segment's point
 * form, then marks the editor changed, repaints it and notifies the UI.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;

public class ActionInvert
        extends _ActionSelectionHandlerBase
        implements ReactionToSelection {

    public ActionInvert() {
        super("Invert", "Flip selected segment(s) vertically about x axis");
    }

    @Override
    protected synchronized void handle(Segment[] segments) {
        
        if (segments == null || segments.length == 0) {
            return;
        }
        WaveformEdit we = ui.getTarget();
        if (we == null) {
            return;
        }
        for (Segment s : segments) {
            SegmentPoint pSegment = we.toSegmentPoint(s);
            float[] points = pSegment.getPointArray();
            for (int j = 0; j < points.length; j++) {
                // 0.7 becomes -0.7 and -0.2 becomes 0.2; float negation is exact, so inverting
                // twice restores the samples.
                points[j] = -points[j];
            }
        }
        we.setChanged(true);
        we.repaint();
        ui.waveformChanged(true);
    }
}
