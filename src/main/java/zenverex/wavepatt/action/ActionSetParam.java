/*
 * Opens a dialog to edit the current target waveform's parameters and reports a waveform change
 * when the user commits. The dialog is built once and reused. Each run hands it the current target
 * and calls setInit before showing it, so the dialog starts from that waveform's values.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.SetParamDialog;
import zenverex.wavepatt.config.SetParamPanel;

public class ActionSetParam extends Action
{
    public ActionSetParam()
    {
        super("Set Waveform Parameters...", "Change the used parameters");
    }

    private SetParamPanel panel;
    private SetParamDialog dialog;

    public void actionPerformed(ActionEvent e_)
    {
        WaveformEdit we = ui.getTarget();
        // With no target waveform the action does nothing.
        if (we == null)
            return;

        if (dialog == null)
        {
            Frame owner_ = UIUtilities.getFrameAncestor(ui.getTargetPlot());
            dialog  = new SetParamDialog(owner_);
            dialog.setTitle("Set Waveform Parameters...");
        }
        dialog.setWaveformEdit(we);
        dialog.setInit();

        UIUtilities.putDialogAtWindowCenter(dialog);
        dialog.setVisible(true);
        if (dialog.isCommit())
            ui.waveformChanged(true);
    }

    public boolean isSelectable() { return false; }
}
