/*
 * Rectifies the selected segments: each one is turned into its point form, every negative sample
 * has its sign flipped, and then the editor is marked changed and repainted and the UI is
 * notified.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;

public class ActionAbsolute
        extends _ActionSelectionHandlerBase
        implements ReactionToSelection {

    public ActionAbsolute() {
        super("Absolute", "Change negative values to positive");
    }

    @Override
    protected synchronized void handle(Segment[] segments) {
        // A null or empty selection, or no target editor, leaves everything untouched.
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
                // Only negatives change: -0.4 becomes 0.4, while 0 and 0.4 stay as they are.
                if (points[j] < 0) {
                    points[j] = -points[j];
                }
            }
        }
        we.setChanged(true);
        we.repaint();
        ui.waveformChanged(true);
    }
}
