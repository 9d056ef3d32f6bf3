/*
 * Shows the about panel in an application-modal dialog whose OK button hides it, so the same
 * dialog can be shown again.
 */
package zenverex.wavepatt.action;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class AboutDialog extends JDialog implements ActionListener {

    JButton btnOK = new JButton("OK");
    AboutPanel mainPanel;

    public AboutDialog(Window owner_) {
        super(owner_, "About...", Dialog.ModalityType.APPLICATION_MODAL);

        btnOK.addActionListener(this);
        mainPanel = new AboutPanel(btnOK);
        add(mainPanel);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Hides instead of disposing, which keeps the instance reusable by later calls.
        setVisible(false);
    }
}
