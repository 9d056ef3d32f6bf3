/*
 * Lets the user pick a VISA device and an output type, list the waveforms stored on that device,
 * make one the active output, and delete stored waveforms other than the six built-ins.
 * refreshList sends DATA:CAT? and parses the reply into dataList, whose slots 0 to 5 hold the
 * built-in names and slots 6 to 9 up to four further names; waveforms mirrors those slots for
 * display, with " * " before the built-ins. Because the list rows follow the dataList order, a
 * list index doubles as a dataList index throughout the class. Device traffic goes through
 * sendCommand to the name selected in deviceComboBox, and the type combo box picks the row of
 * prepareCmd and activateCmd.
 */
package zenverex.wavepatt.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.VisaException;
import zenverex.wavepatt.VisaUtil;

public class DeviceWaveformManager2 extends JPanel implements ActionListener, MouseListener, OneButtonPanel
{
    // GUI VARIABLE
    private JComboBox deviceComboBox = new JComboBox();
    private JComboBox typeComboBox = new JComboBox();
    private JButton rescanButton = new JButton("Refresh");
    private JButton btnActivate = new JButton("   Output   ");
    private JButton btnDelete = new JButton("   Delete   ");
    private JList listData = new JList();
    private JLabel outputLabel = new JLabel("None");
    // INTERNAL VARIABLES
    private String dataList[] = { "VOLATILE",
                                "EXP_RISE",
                                "EXP_FALL",
                                "NEG_RAMP",
                                "SINC",
                                "CARDIAC", "", "", "", "" };

    /**
     * Indexed by the type combo box, 0 for its first entry and 1 for its second; getActIndex also
     * appends "?" to these to ask which waveform is active.
     */
    private String activateCmd[] = { "FUNC:USER", "FUNC:PATT" };
    /**
     * Sent before the matching activateCmd entry when a waveform is activated.
     */
    private String prepareCmd[] = { ":FUNC USER;", ":FUNC PATT;" };
    
    private Vector waveforms = new Vector(); // waveforms contain NAMES
    private VisaUtil visaUtil = VisaUtil.getInstance();

    // FUNC USER   -- Waveform used for ARB; EXP_RISE
    // FUNC PATT   -- B- Pattern for Logic output
  
    // DEVICE CONSTRUCTOR
    public DeviceWaveformManager2()
    {
        // initComponents also selects the first device found, which refreshList then queries.
        initComponents();

        // Must initiate the list after all components created
        refreshList(false);
    }
    
    public void setType(int type)
    {
        // Expects 0 or 1 to match the type entries; the type combo box then fires an action event,
        // and actionPerformed reloads the list.
        typeComboBox.setSelectedIndex(type);
    }

    ////////////////////////
    // Methods used to get device
    //
    public String getSelectedDevice()
    {
        // Returns the placeholder text when no device was found.
        return (String)deviceComboBox.getSelectedItem();
    }

	// Method to implement OneButtonPanel
    public JButton getConfirmButton()
    {
        // Returns null; this panel has no confirm button.
        return null;
    }

    // Implement OneButtonPanel
    public JPanel getPanel()
    {
        return this;
    }

	////////////////////////////////
	// ACTION HANDLER
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnDelete)
        {
            int idx = listData.getSelectedIndex();
            // An index of 5 or below covers both no selection (-1) and the six built-in waveforms,
            // which cannot be deleted.
            if (idx <= 5)
            {
                return;
            }
            System.out.println("**idx = " + idx + ",getIdx = " + getActIndex());

            // getActIndex returns -1 when its query fails; -1 never equals a deletable index, so a
            // failed query does not block deletion.
            if (idx == getActIndex())
            {
                JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                                            "Can not delete an active waveform.",
                                            "Warning",
                                            JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                try
                {
                    // User entries in waveforms carry no prefix, so the list text is the device
                    // name sent with DATA:DEL.
                    sendCommand("DATA:DEL " + (String)waveforms.get(idx));
                }
                catch (VisaException excp)
                {
                    showError("Error Deleting Waveform From Device", excp);
                    return;
                }
                // After a delete the list is reloaded with errors reported, and the entry above
                // the deleted one is selected: deleting index 7 selects 6 and keeps Delete
                // enabled, while deleting index 6 selects the built-in at 5 and disables it.
                refreshList(true);
                listData.setSelectedIndex(idx - 1);
                if (listData.getSelectedIndex() <= 5)
                {
                    btnDelete.setEnabled(false);
                }
            }
        }
        else if (e.getSource() == btnActivate && listData.getSelectedIndex() >= 0)
        {
            // Activate selected item
            try
            {
                // With list row 1 selected and type "Pattern Out", this sends ":FUNC PATT;" and
                // then "FUNC:PATT EXP_RISE".
                int type = typeComboBox.getSelectedIndex();
                sendCommand(prepareCmd[type]);
                // The name comes from dataList rather than waveforms, so built-ins are sent
                // without the " * " prefix.
                sendCommand(activateCmd[type] + ' ' + dataList[listData.getSelectedIndex()]);
            }
            catch (VisaException excp)
            {
                showError("Error Activating Output Mode", excp);
                return;
            }
        }
        else if (e.getSource() == rescanButton)
        {
            System.out.println("RESCAN");
            try
            {
                setDeviceComboBox(visaUtil.scanDevices());
                // The catalog of the newly selected first device is reloaded without an error
                // dialog for the catalog query.
                refreshList(false);
            }
            catch (VisaException excp)
            {
                setDeviceComboBox(null);
                showError("Error Scanning Device", excp);
            }
        }
        else if (e.getSource() == typeComboBox)
        {
            System.out.println("Type changed: " + typeComboBox.getSelectedItem());
            // A change of type reloads the list quietly, with no dialog on error.
            refreshList(false);
        }
    }

    private int getActIndex()
    {
        try
        {
            String func = sendCommand("FUNC?");
            // Only a reply of exactly "USER" plus a newline counts as the first type; any other
            // reply is treated as the second.
            int type = (func.compareTo("USER\n") == 0) ? 0 : 1;
            // Queries the active name for that type, for example "FUNC:USER?", and matches the
            // reply against each slot plus a newline; a reply of "SINC" plus a newline returns 4.
            String result = sendCommand(activateCmd[type] + '?');
            for (int i = 0; i < 10; ++i)
            {
                if (result.equals(dataList[i] + '\n'))
                {
                    return i;
                }
            }
            return -1;
        }
        catch (VisaException e)
        {
            return -1;
        }
    }
    
	// Mouse event handlers
    public void mousePressed(MouseEvent e)
    {
        // Delete is enabled only while a user waveform (index above 5) is selected; the check runs
        // on both mouse press and release.
        btnDelete.setEnabled(listData.getSelectedIndex() > 5);
    }

    public void mouseReleased(MouseEvent e)
    {
        btnDelete.setEnabled(listData.getSelectedIndex() > 5);
    }

    public void mouseEntered (MouseEvent e) {}
    public void mouseExited  (MouseEvent e) {}
    public void mouseClicked(MouseEvent e)  {}

    // REFRESH THE LIST OF ITEMS FROM THE DEVICE
    public void refreshList(boolean userAction)
    {
        System.out.println("*** SEND DATA:CAT? ***");

        // Stays empty when the query fails, in which case only the built-ins are shown; the dialog
        // appears only for a user-initiated refresh.
        String listString = "";
        try
        {
            listString = sendCommand("DATA:CAT?");
        }
        catch (VisaException e)
        {
            if (userAction)
            {
                showError("Error Refreshing Waveform List", e);
            }
        }

        waveforms.clear();

        // Clears the user slots so names from an earlier device or type do not linger.
        dataList[6] = dataList[7] = dataList[8] = dataList[9] = "";
        if (listString.length() > 0)
        {
            // A non-empty reply without the CARDIAC marker shows only the six built-ins and
            // returns early.
            if (listString.indexOf("CARDIAC\",") < 0)
            {
                for (int i = 0; i < 6; ++i)
                {
                    waveforms.add(" * " + dataList[i]);
                }
                listData.setListData(waveforms);
                listData.setSelectedIndex(0);
                repaint();
                return;
            }
            else
            {
                // Skips past the 9 characters of CARDIAC followed by a quote and a comma, so the
                // rest starts at the quote of the first user name.
                listString = listString.substring(listString.indexOf("CARDIAC\",") + 9);
            }
        }
        // Takes at most four names, one per slot from 6 to 9; any further names are dropped.
        for (int i = 0; i < 4 && listString.length() != 0; ++i)
        {
            // == find next comma
            int pos = listString.indexOf(",");
            if (pos >= 0)
            {
                // Strips the surrounding quotes: for "MYWAVE" followed by a comma, pos is 8 and
                // substring(1, 7) gives MYWAVE.
                dataList[6+i] = listString.substring(1, pos - 1);
                listString = listString.substring(pos + 1);
            }
            else {
                // The last name has no comma after it; cutting 2 characters from the end removes
                // the closing quote and the trailing newline, so "TEST" in quotes plus a newline
                // (length 7) gives substring(1, 5) = TEST.
                dataList[6+i] = listString.substring(1, listString.length() - 2);
                listString = "";
            }
        }

        // Stops at the first empty slot; built-ins get the " * " prefix explained by noteLabel,
        // and user names are stored bare so they can be sent back with DATA:DEL.
        for (int i = 0; i < 10 && dataList[i].length() > 0; ++i)
        {
            if (i < 6)
            {
                waveforms.add(" * " + dataList[i]);
            }
            else
            {
                waveforms.add(dataList[i]);
            }
            System.out.println("*" + waveforms.get(i));
        }
        listData.setListData(waveforms);
        // The first row is selected again after every refresh.
        listData.setSelectedIndex(0);
        repaint();
    }

    private void initComponents() {
        JLabel deviceLabel = new JLabel("Device");    
        JLabel outputTypeLabel = new JLabel("Output type");
        JLabel outputWaveformLabel = new JLabel("Output waveform:");
        JLabel noteLabel = new JLabel("* indicates a built-in waveform");
        JPanel innerPanel = new JPanel();
        JScrollPane listScrollPane = new JScrollPane();

        //======== this ========
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        //---- typeComboBox ----
        typeComboBox.setModel(new DefaultComboBoxModel(new String[] {
            "Arb Ex",
            "Pattern Out"
        }));
        
        //======== innerPanel ========
        innerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), "Select a waveform to output or delete"));

        //---- listData ----
        listData.setModel(new AbstractListModel() {
            // Initial model with the built-in names; the constructor's call to refreshList
            // replaces it with the contents of waveforms.
            String[] strings = {"* VOLATILE", "* EXP_RISE", "* EXP_FALL", "* NEG_RAMP", "* SINC", "* CARDIAC"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Single selection keeps getSelectedIndex tied to exactly one dataList slot.
        listData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listScrollPane.setViewportView(listData);


        GroupLayout innerPanelLayout = new GroupLayout(innerPanel);
        innerPanel.setLayout(innerPanelLayout);
        innerPanelLayout.setHorizontalGroup(
            innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(innerPanelLayout.createSequentialGroup()
                        .addComponent(listScrollPane, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btnActivate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addComponent(noteLabel)
        );
        innerPanelLayout.setVerticalGroup(
            innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(innerPanelLayout.createSequentialGroup()
                        .addGroup(innerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(innerPanelLayout.createSequentialGroup()
                                        .addComponent(btnActivate)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(btnDelete))
                                .addComponent(listScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(noteLabel))
        );


        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(deviceLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(innerPanel, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(outputTypeLabel)
                                        .addGap(17, 17, 17)
                                        .addComponent(typeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(outputWaveformLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(outputLabel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(deviceComboBox, GroupLayout.PREFERRED_SIZE, 415, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(rescanButton))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(deviceLabel)
                                .addComponent(deviceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(rescanButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(typeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(outputTypeLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(outputWaveformLabel)
                                .addComponent(outputLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(innerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );


        // Config component event handler
        listData.addMouseListener(this);
		JButton [] buttons = { btnActivate, btnDelete};
		for(JButton b: buttons)
		{
			b.addActionListener(this);
        }
        // Delete starts disabled until a user waveform is clicked.
        btnDelete.setEnabled(false);
		rescanButton.addActionListener(this);
        typeComboBox.addActionListener(this);
        
        try
        {
            // Initial scan; a failure leaves the placeholder entry and shows no dialog.
            setDeviceComboBox(visaUtil.scanDevices());
        }
        catch (VisaException excp)
        {
            setDeviceComboBox(null);
        }
    }
    
    private String sendCommand(String cmd) throws VisaException
    {
        // Sends to whichever name is selected in deviceComboBox and returns the raw reply, which
        // the parsing above expects to end in a newline.
        String deviceName = (String)deviceComboBox.getSelectedItem();
        String result = visaUtil.sendCommandTo(deviceName, cmd);
        return result;
    }

    private void setDeviceComboBox(String[] deviceList)
    {
        // Adding items to the emptied combo box selects the first one, so later commands go to the
        // first device found.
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
    }

    private void showError(String title, VisaException excp)
    {
        // Shows the VISA error text under the given title in a dialog parented to the window
        // returned by UIUtilities.getRootWindow.
        JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                            excp.getVisaError(),
                            title,
                            JOptionPane.ERROR_MESSAGE);
    }
}
