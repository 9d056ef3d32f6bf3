/*
 * Replaces the target waveform's contents with the state returned by ui.undo and refreshes the
 * view. A null result leaves everything unchanged.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;

public class ActionUndo extends Action implements ReactionToWaveform
{
    public ActionUndo() { super("Undo"); }
    public boolean isSelectable() { return false; }

    public void actionPerformed(ActionEvent e_)
    {
        try
        {
            WaveformEdit we = ui.undo();
            if (we != null)
            {
                // The target's ID is read before duplicate and written back after it, so the
                // restored copy keeps the target's ID rather than the saved one.
                int id = ui.getTarget().getID();
                ui.getTarget().duplicate(we);
                ui.getTarget().getWaveform().setID(id);
                ui.waveformChanged(false);
                ui.selectionChanged();
            }
        }
        catch (IOException excp_) { excp_.printStackTrace(); }
    }
}
