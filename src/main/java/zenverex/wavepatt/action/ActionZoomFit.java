/*
 * Zooms the target plot to show the whole waveform, with x from 0 to the last index and y from -1
 * to 1, then repaints it and reports the zoom change.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;

import zenverex.plot.PlotPanel;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToZoomFit;

public class ActionZoomFit extends Action implements ReactionToZoomFit
{
    public ActionZoomFit() { super("Zoom to fit","Zoom to fit"); }
    public ActionZoomFit(String name_) { super(name_); }
    public ActionZoomFit(String name_, String shortDescription_) { super(name_, shortDescription_); }

    public synchronized void actionPerformed(ActionEvent e_)
    {
        PlotPanel plot = ui.getTarget().getPlot();
        if (plot == null) return;
        int len_ = ui.getTarget().getLength();
 
        // For a waveform of 1000 points, the x range is 0 to 999.
        plot.zoom(0f,-1f,len_-1f,1f);

        ui.getTarget().repaint();
 
        ui.zoomChanged(true);
    }
 
    public boolean isSelectable() { return false; }
}
