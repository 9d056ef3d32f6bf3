/*
 * Widens the current plot view around its centre by one step on each axis. An axis stops widening
 * once its span reaches its limit. When both axes are already past their limits, the action beeps
 * instead.
 */
package zenverex.wavepatt.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import zenverex.plot.PlotPanel;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;

/**
 * Zoom out
 */

public class ActionZoomOut extends Action implements ReactionToWaveform {
    public ActionZoomOut() {
        super("Zoom out", "Zoom out");
    }


    public boolean isSelectable() {
        return false;
    }

    public synchronized void actionPerformed(ActionEvent e) {
        PlotPanel plot = ui.getTarget().getPlot();
        if (plot == null)
            return;
        // The horizontal limit is one and a half times the target length, using integer division:
        // a length of 201 gives 301.
        int maxRangeX = ui.getTarget().getLength() * 3 / 2;
        float[] xx = plot.getXRange();
        float[] yy = plot.getYRange();

        float stepx = (xx[1] - xx[0]) * ZoomConstants.SCALE;
        float stepy = (yy[1] - yy[0]) * ZoomConstants.SCALE;

        if (xx[1] - xx[0] > maxRangeX && yy[1] - yy[0] > ZoomConstants.MAX_RANGE_Y) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        float newx0 = xx[0], newx1 = xx[1];
        // Each axis grows by SCALE of its span on both sides, so 0..100 becomes -10..110. An axis
        // already at its limit stays put, and the last step may carry the span past the limit.
        if ((newx1 - newx0) < maxRangeX) {
            newx1 += stepx;
            newx0 -= stepx;
        }
        float newy0 = yy[0], newy1 = yy[1];
        if ((newy1 - newy0) < ZoomConstants.MAX_RANGE_Y) {
            newy1 += stepy;
            newy0 -= stepy;
        }

        plot.zoom(newx0, newy0, newx1, newy1);
        ui.getTarget().repaint();
        ui.zoomChanged(false);
    }

}
