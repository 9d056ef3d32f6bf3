/*
 * Interface for a panel that exposes its Swing panel and a confirm button.
 */
package zenverex.wavepatt.config;

import javax.swing.JButton;
import javax.swing.JPanel;

public interface OneButtonPanel {
     public JPanel getPanel() ;
     public JButton getConfirmButton() ;
}
