/*
 * Opens a dialog holding a command prompt panel; the dialog is built once, on first use, and is
 * owned by the frame that contains the target plot.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.config.CommandPromptPanel;
import zenverex.wavepatt.config.OneButtonDialog;

public class ActionCommandPrompt
        extends Action {

    private OneButtonDialog dialog;

    public ActionCommandPrompt() {
        super("Command prompt...", "To interact with an instrument");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The same panel instance is reused on each later show.
        if (dialog == null) {
            CommandPromptPanel p = new CommandPromptPanel();
            Frame owner = UIUtilities.getFrameAncestor(ui.getTargetPlot());
            dialog = new OneButtonDialog(owner, p);
            dialog.setTitle("Command Input...");
            // Centred only when created, so later shows keep wherever the user moved it.
            UIUtilities.putDialogAtWindowCenter(dialog);
        }
        dialog.setVisible(true);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
