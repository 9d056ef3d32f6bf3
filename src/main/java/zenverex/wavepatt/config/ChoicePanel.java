/*
 * Shows a list of choices in a drop-down above a block of message text and reports the chosen
 * entry by its position.
 */
package zenverex.wavepatt.config;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ChoicePanel extends JPanel
{
    JComboBox comboBox;
    JTextArea textArea;

    public ChoicePanel(String[] strings, String message)
    {
        comboBox = new JComboBox(strings);
        textArea = new JTextArea(message);
        setLayout(new BorderLayout());
        add(comboBox, BorderLayout.NORTH);
        add(textArea, BorderLayout.CENTER);
    }

    public int getSelection()
    {
        // Index into the constructor's strings array; -1 when nothing is selected.
        return comboBox.getSelectedIndex();
    }
}
