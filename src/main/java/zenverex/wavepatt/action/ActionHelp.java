/*
 * Loads the JavaHelp help set on a background thread when the action is built. Once the set is
 * loaded, each invocation shows help for the event's source; until then, and after a failure, the
 * action reports that help is missing.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;

public class ActionHelp
        extends Action {

    private static final String HELP_SET_NAME = "jhelpset.hs";
    /**
     * Written by the loader thread and read on the event thread, hence volatile. It stays null if
     * loading fails or has not finished.
     */
    volatile ActionListener helpListener;

    public ActionHelp() {

        super("Help...");

        // Loading off the constructing thread keeps construction of the action from waiting on
        // help set parsing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }).start();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    void init() {
        try {
            ClassLoader cl = ActionHelp.class.getClassLoader();
            // Any failure from lookup through broker creation is caught as an Exception, logged,
            // and leaves helpListener unset.
            URL hsURL = HelpSet.findHelpSet(cl, HELP_SET_NAME);
            System.out.println("[HELP] URL = " + hsURL);
            HelpSet hs = new HelpSet(cl, hsURL);
            HelpBroker hb = hs.createHelpBroker();
            helpListener = new CSH.DisplayHelpFromSource(hb);
            System.out.println("[HELP] helpListener = " + helpListener);
        } catch (Exception e) {
            System.err.println("[HELP] HelpSet " + HELP_SET_NAME + " not found");
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (helpListener == null) {
            JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                    "Help files are missing.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            // CSH.DisplayHelpFromSource opens the help viewer at the help ID of the event's source
            // component.
            helpListener.actionPerformed(e);
        }
    }
}
