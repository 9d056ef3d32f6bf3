/*
 * Contract for TwoButtonDialog content: a panel plus its confirm and cancel buttons.
 */
package zenverex.wavepatt.config;

import javax.swing.JButton;
import javax.swing.JPanel;

public interface TwoButtonPanel {
	public JButton getConfirmButton();
	public JButton getCancelButton();
	public JPanel getPanel();
}
