/*
 * Provides an interactive console for sending text commands to a device chosen from a list of
 * scanned VISA device names. Pressing Enter in the input field passes the text to sendCommand,
 * which records it in the history, sends it through VisaUtil and appends the command and its reply
 * or error to the read-only transcript. The Up and Down keys, handled by MyKeyAdapter, recall
 * earlier commands through the history methods, either stepping by position or searching by the
 * prefix left of the caret, and both modes share historyPos. Refresh rescans devices into the
 * combo box, and setDeviceComboBox also resets lastSelection, so transcript headers only mark
 * later changes of device.
 */
package zenverex.wavepatt.config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.VisaException;
import zenverex.wavepatt.VisaUtil;

public class CommandPromptPanel extends JPanel implements ActionListener, OneButtonPanel
{
    // DECLARE GUI COMPONENTS
    private JButton clearButton;
    private JButton closeButton;
    private JButton fileButton;
    private JButton rescanButton;
    private JTextField commandInputField;
    private JTextArea displayTextArea;
    private JComboBox deviceComboBox;

    private VisaUtil visaUtil = VisaUtil.getInstance();
    /**
     * Device item that was last announced in the transcript or last selected by setDeviceComboBox;
     * sendCommand compares it by reference to decide whether to print a new device header.
     */
    private Object lastSelection;

    // CONSTRUCTOR
    public CommandPromptPanel()
    {
        initComponents();
    }

    // METHOD TO SEND A COMMAND TO THE DEVICE
    void sendCommand(String command)
    {
        // The command enters the history before it is sent, so a command the device rejects can
        // still be recalled.
        addCmdToHistory(command);
        // A header line is printed only when the user has picked a different item since the last
        // send or rescan; the check compares references, not string content.
        if (lastSelection!= deviceComboBox.getSelectedItem())
        {
            // Selected device has changed
            lastSelection = deviceComboBox.getSelectedItem();
            // Headers and replies both end with the "> " prompt, so the next command is printed
            // right after a prompt.
            displayTextArea.append(">>>>> " + lastSelection + "\n> ");
        }
        displayTextArea.append(command + "\n");
        try
        {
            String deviceName = (String)deviceComboBox.getSelectedItem();
            String result = visaUtil.sendCommandTo(deviceName, command);
            displayTextArea.append(result + "\n> ");
        }
        catch (VisaException excp)
        {
            // Only the VISA error text is shown, followed by a period and a fresh prompt; the
            // exception is not rethrown.
            String error = excp.getVisaError();
            displayTextArea.append(error + ".\n> ");
        }
        // Moving the caret to the end makes the scroll pane follow the newest output.
        displayTextArea.setCaretPosition(displayTextArea.getText().length());
    }

    // METHOD to HANDLE BUTTON EVENT
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // A JTextField fires its action event when Enter is pressed, so this branch runs once per
        // submitted line and empties the field afterwards.
        if (source == commandInputField) // New command enterred
        {
            sendCommand(commandInputField.getText());
            commandInputField.setText("");
        }
        else if (source == rescanButton)
        {
            System.out.println("RESCAN");
            try
            {
                setDeviceComboBox(visaUtil.scanDevices());
            }
            catch (VisaException excp)
            {
                // On a failed rescan the list falls back to the placeholder entry and the error
                // appears in a dialog, unlike the silent fallback during construction.
                setDeviceComboBox(null);
                JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                                    excp.getVisaError(),
                                    "Error Scanning Device",
                                    JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (source == fileButton) // Execute command file
        {
            System.out.println("FILE");
        }
        else if (source == clearButton) // Clear screen
        {
            // Only the transcript is cleared; the history and the device selection are kept.
            displayTextArea.setText("");
        }
    }

    // Method to implement OneButtonPanel
    public JButton getConfirmButton()
    {
        // This class adds no listener to the Close button; it is exposed here as the
        // OneButtonPanel confirm button.
        return closeButton;
    }

    // Method to implement OneButtonPanel
    public JPanel getPanel()
    {
        return this;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents(){
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        JScrollPane commandScrollPane = new JScrollPane();
        JLabel deviceLabel = new JLabel("Connect to ");
        displayTextArea = new JTextArea();
        commandInputField = new JTextField();
        fileButton = new JButton("Execute File...");
        clearButton = new JButton("Clear Screen");
        closeButton = new JButton("Close");
        rescanButton = new JButton("Refresh");
        deviceComboBox = new JComboBox();

        displayTextArea.setColumns(20);
        // Read-only, so the user cannot type into the transcript; text arrives only through the
        // append and setText calls in this class.
        displayTextArea.setEditable(false);
        displayTextArea.setRows(5);
        displayTextArea.setBorder(BorderFactory.createLineBorder(Color.black));
        commandScrollPane.setViewportView(displayTextArea);

        // This text is real field content, not a hint, and is sent as it stands if the user
        // presses Enter without editing.
        commandInputField.setText("<Type command here>");
        commandInputField.setBorder(BorderFactory.createLineBorder(Color.black));

        fileButton.setToolTipText("Execute the commands in selected file");

        clearButton.setToolTipText("Clear the screen");

        // CONFIGURE THE EVENT-HANDLER ASSOCIATION
        commandInputField.addActionListener(this);
        // The key adapter supplies history recall and caret movement, while Enter is still handled
        // through the action listener.
        commandInputField.addKeyListener(new MyKeyAdapter());
    		// Close is left out of this list, so it gets no listener here.
    		JButton [] buttons = { fileButton, clearButton, rescanButton};
    		for(JButton b: buttons)
    		{
    			b.addActionListener(this);
        }

        // Configure component placement
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, a gap that can grow without limit pushes Clear and Close to opposite
        // edges, the device combo box stretches between its label and Refresh, and the input field
        // and transcript fill the width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(clearButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 209, Short.MAX_VALUE)
                        .addComponent(closeButton))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(deviceLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceComboBox, 0, 337, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rescanButton))
                .addComponent(commandInputField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                .addComponent(commandScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE));
        // Vertically, the device row comes first, then the transcript fixed at 213 pixels, the
        // input field at 27 pixels, and the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(deviceLabel)
                                .addComponent(rescanButton)
                                .addComponent(deviceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(commandScrollPane, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE)
                        .addComponent(commandInputField, GroupLayout.PREFERRED_SIZE,27, GroupLayout.PREFERRED_SIZE )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(closeButton)
                                .addComponent(clearButton))
                        .addContainerGap())
        );

        try
        {
            // Initial scan; a failure only leaves the placeholder entry and shows no dialog.
            setDeviceComboBox(visaUtil.scanDevices());
        }
        catch (VisaException excp)
        {
            setDeviceComboBox(null);
        }
        
    } // End: initComponents
    
    private void setDeviceComboBox(String[] deviceList)
    {
        // Adding items to the emptied combo box selects the first one, so the selection ends up as
        // either the first device name or the placeholder.
        deviceComboBox.removeAllItems();
        if (deviceList == null || deviceList.length == 0)
        {
            deviceComboBox.addItem("<No device available>");
        }
        else
        {
            for (String name: deviceList)
            {
                deviceComboBox.addItem(name);
            }
        }
        // Resetting lastSelection here means the first command after a scan prints no header for
        // the device selected by default.
        lastSelection = deviceComboBox.getSelectedItem();
    }

    /**
     * This inner class defines an event handler that listens for keyboard
     * input in <b>commandInputField</b>. The history is returned or the
     * cursor position is moved according to the keystroke.
     */
    /////////////////////////////////
    // Implement the Arrow Key Function
    private String partialCmd = null;

    /**
     * Returns the text left of the caret; for example "READ:ALL" with the caret after 4 characters
     * gives "READ", the prefix used by the filtered history search.
     */
    private String getPartialCommand()
    {
        return commandInputField.getText().substring(0, commandInputField.getCaretPosition());
    }

    /**
     * Runs on every key press in the input field; partialCmd persists between presses and is
     * cleared by any key not handled below.
     */
    public class MyKeyAdapter extends KeyAdapter
    {
        public void keyPressed(KeyEvent evt)
        {
            String cmd;
            switch (evt.getKeyCode())
            {
                case KeyEvent.VK_UP:
                    cmd = getPartialCommand();
                    // The prefix is captured on the first arrow press and reused on later presses,
                    // because recalled text replaces the field contents. Any other key resets it
                    // (default below), so the next arrow press takes the prefix typed then.
                    if (partialCmd == null) partialCmd = cmd;
                    // Holding Ctrl with an arrow forces plain stepping by position and ignores any
                    // prefix until another key resets partialCmd.
                    if (evt.isControlDown())
                    {
                        partialCmd = "";
                    }
                    // An empty prefix steps back one entry by position; with history [A, B] and
                    // historyPos 2, successive presses give B, then A, then A again once
                    // historyPos is clamped at 0.
                    if (partialCmd.length() == 0)
                    {
                        cmd = getHistory(-1);
                    }
                    else
                    {
                        cmd = getHistoryUp(partialCmd);
                    }
                    // Null means no older entry starts with the prefix; the field then keeps its
                    // text and historyPos does not move.
                    if (cmd != null)
                    {
                        commandInputField.setText(cmd);
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    cmd = getPartialCommand();
                    if (partialCmd == null) partialCmd = cmd;
                    if (evt.isControlDown())
                    {
                        partialCmd = "";
                    }
                    if (partialCmd.length() == 0)
                    {
                        // Stepping down past the newest entry reaches the blank slot and clears
                        // the field.
                        cmd = getHistory(1);
                    }
                    else
                    {
                        // The prefix search downward never returns the blank slot, so after the
                        // newest match the field keeps its text.
                        cmd = getHistoryDown(partialCmd);
                    }
                    if (cmd != null)
                    {
                        commandInputField.setText(cmd);
                    }
                    break;
                case KeyEvent.VK_LEFT:
                    if (commandInputField.getCaretPosition() > 0)
                    {
                        commandInputField.setCaretPosition(
                                commandInputField.getCaretPosition() - 1);
                    }
                    // Consuming the event stops the text field's own key binding from moving the
                    // caret a second time.
                    evt.consume();
                    break;
                case KeyEvent.VK_RIGHT:
                    if (commandInputField.getCaretPosition() <
                            commandInputField.getText().length())
                    {
                        commandInputField.setCaretPosition(commandInputField.getCaretPosition() + 1);
                    }
                    evt.consume();
                    break;
                default:
                    // Any other key, including typing, Enter and a modifier key pressed alone,
                    // ends the current recall so the next arrow press captures a new prefix.
                    partialCmd = null;
            }
        }
    }

    ////////////////////////////////////////
    // History Operation
    //
    private void ___HISTORY___(){}

    /**
     * Commands in send order, oldest first; the initial capacity of 100 is not a size limit.
     */
    private ArrayList<String> history = new ArrayList<String>(100);
    /**
     * Ranges from 0 to history.size(); size() is the blank slot after the newest entry, where
     * every add leaves it.
     */
    private int historyPos = 0;

    private int getHistorySize()
    {
        return history.size();
    }

    private void addCmdToHistory(String cmd)
    {
        // An equal earlier entry does not prevent the append; the new entry reuses that earlier
        // String object, so duplicates stay in the list in send order.
        int index = history.indexOf(cmd);
        if (index >= 0)
        {
            cmd = history.get(index);
        }
        history.add(cmd);
        historyPos = history.size();
    }

    private String getHistory(int increment)
    {
        // Moves by increment and clamps to 0..size(); at size() the blank slot yields an empty
        // string, so with an empty history Up also gives "" and clears the field.
        historyPos += increment;
        if (historyPos < 0)
        {
            historyPos = 0;
        }
        if (historyPos > history.size())
        {
            historyPos = history.size();
        }
        if (historyPos == history.size())
        {
            return "";
        }
        else
        {
            return history.get(historyPos);
        }
    }

    private String getHistoryUp(String partial)
    {
        // Searches backwards from just before historyPos; with history [SET 1, READ, SET 2] at
        // position 3 and prefix "SET", it returns "SET 2", then "SET 1" on the next call, then
        // null.
        for (int i = historyPos - 1; i >= 0; --i)
        {
            String cmd = history.get(i);
            if (cmd.startsWith(partial))
            {
                historyPos = i;
                return cmd;
            }
        }
        return null;
    }

    private String getHistoryDown(String partial)
    {
        // Searches forwards from just past historyPos; when historyPos is already at the blank
        // slot the loop does not run and the method returns null.
        for (int i = historyPos + 1; i < history.size(); ++i)
        {
            String cmd = (String)history.get(i);
            if (cmd.startsWith(partial))
            {
                historyPos = i;
                return cmd;
            }
        }
        return null;
    }
}
