/*
 * Zooms the target plot in by 10% of each axis span at both ends, so each span shrinks to 80%,
 * then repaints and reports the zoom change.
 */
package zenverex.wavepatt.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import zenverex.plot.PlotPanel;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;

public class ActionZoomIn extends Action implements ReactionToWaveform
{
    public ActionZoomIn() { super("Zoom in","Zoom in"); }
    public boolean isSelectable() { return false; }

    public synchronized void actionPerformed(ActionEvent e_)
    {
        PlotPanel plot = ui.getTarget().getPlot();
        if (plot == null) return;

        float xx[] = plot.getXRange();
        float yy[] = plot.getYRange();
        // Beeps and stops only when both spans are already small: x under 5 and y under 0.1.
        // Otherwise each axis shrinks only if its span is above its own limit. For example, x
        // 0..100 becomes 10..90, while a y span of 0.05 stays as it is.
        if (((xx[1]-xx[0]) < 5) && ((yy[1]-yy[0]) < 0.1f))
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        float stepx = (xx[1]-xx[0]) * .1f;
        float stepy = (yy[1]-yy[0]) * .1f;

        float newx0 = xx[0] , newx1 = xx[1];
        if ((newx1-newx0) > 5)
        {
            newx1 -= stepx;
            newx0 += stepx;
        }

        float newy0 = yy[0] , newy1 = yy[1];
        if ((newy1-newy0) > 0.1f)
        {
            newy1 -= stepy;
            newy0 += stepy;
        }

        plot.zoom(newx0,newy0,newx1,newy1);

        ui.getTarget().repaint();

        ui.zoomChanged(false);
    }
}
