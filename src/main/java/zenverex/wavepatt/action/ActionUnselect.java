/*
 * Clears every selected region on the target plot, repaints it and then tells the UI that the
 * selection has changed.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformPlot;

public class ActionUnselect extends Action implements ReactionToSelection
{
    public ActionUnselect() { super("Unselect"); }

    public void actionPerformed(ActionEvent e_)
    {
        WaveformPlot plot = ui.getTargetPlot();
        plot.deselectRegions();
        plot.repaint();
        ui.selectionChanged();
    }

    public boolean isSelectable() { return false; }
}
