/*
 * Opens the about dialog, creating it on first use over the application's root window and reusing
 * it afterwards.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;

public class ActionAbout extends Action {

    AboutDialog dialog;

    public ActionAbout() {
        super("About...");
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (dialog == null) {
            dialog = new AboutDialog(UIUtilities.getRootWindow());
        }
        // Re-centred on every show; setVisible then blocks while the modal dialog is open.
        UIUtilities.putDialogAtWindowCenter(dialog);
        dialog.setVisible(true);
    }
}
