/*
 * Clamps the samples of the selected segments into the band between the two Y markers. The action
 * is enabled only while a target exists, has selected segments and shows its Y markers. That state
 * is re-evaluated on every Y-marker change and every selection change.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformEditUIManager;
import zenverex.wavepatt.event.YMarkListener;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;

public class ActionClip
        extends _ActionSelectionHandlerBase
        implements ReactionToSelection, YMarkListener {

    boolean yMarkShowing = false;

    public ActionClip() {
        super("Clip", "Clip selected segments within Y markers");
    }
    
    @Override
    public void setUIManager(WaveformEditUIManager ui_) {
        super.setUIManager(ui_);
        // Each call registers this action as a Y-mark listener of the given manager.
        ui_.addYMarkListener(this);
    }
    
    @Override
    public void yMarkChanged(WaveformEditUIManager ui) {
        react();
    }
    
    @Override
    public void reactToSelection(WaveformEdit we, Segment[] selectedSegments) {
        react();
    }

    private void react() {
        WaveformEdit we = ui.getTarget();
        if (we == null) {
            setEnabled(false);
            return;
        }
        setEnabled(we.hasSelectedSegments() && we.isYMarksVisible());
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
        
        // The bounds are read once, before any segment changes.
        float ymax = we.getYMarkMax();
        float ymin = we.getYMarkMin();
        for (Segment s : segments) {
            SegmentPoint pSegment = we.toSegmentPoint(s);
            float[] points = pSegment.getPointArray();
            for (int j = 0; j < points.length; j++) {
                float p = points[j];
                // With markers at -1 and 1, 1.5 becomes 1, -2 becomes -1 and 0.3 is kept; the
                // upper bound is tested first.
                if (p > ymax) {
                    points[j] = ymax;
                } else if (p < ymin) {
                    points[j] = ymin;
                }
            }
        }
        we.setChanged(true);
        we.repaint();
        ui.waveformChanged(true);
    }
}
