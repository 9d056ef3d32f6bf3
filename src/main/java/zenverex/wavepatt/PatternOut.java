/*
 * Builds an editor dialog for a 16-bit digital pattern and sends the pattern to an instrument
 * picked from a scanned device list. The constructors call createAndShow, which creates the device
 * widgets, then the Status, Bits and Pattern internal frames inside a JDesktopPane, and only then
 * registers mouse and key tracking on the pattern panel. Toolbar actions read and write a binary
 * file with a text header, zoom, jump to a sample and apply invert, pull-high or pull-low to the
 * selected cells. Zoom, read, goto and resize all share bitWidth, subBitWidth, pointsLength,
 * paintingArea and the scroll bar, and recompute the scroll range, visible amount and start column
 * with the same formulas. Sending runs from SendPatternAction through the Send button to
 * sendPatternOut, which sends two setup commands and then hands the packed samples to sendPattern.
 */
package zenverex.wavepatt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import zenverex.util.UIUtilities;

public class PatternOut extends javax.swing.JDialog implements ComponentListener {

  /**
   * Send dialog, rebuilt by each SendPatternAction and set back to null by the Send and Close
   * buttons; it is null while no dialog is open.
   */
  private JDialog dlg = null;
  private JButton sendButton, closeButton, rescanButton;
  private JComboBox deviceComboBox;
  private JCheckBox volatileCheckBox;
  private VisaUtil visaUtil = VisaUtil.getInstance();
  /**
   * Device list entry seen most recently; setDeviceComboBox and sendCommand keep it current.
   */
  private Object lastSelection;
  /**
   * Pattern name field, created in createAndShow with a 12-character mask; its key listener strips
   * every character except letters, digits and underscore.
   */
  private JFormattedTextField txtPattName;
  
  /** @return false, after telling the user, when the command could not be sent */
  boolean sendCommand(String command) {
    if (lastSelection != deviceComboBox.getSelectedItem()) {
      lastSelection = deviceComboBox.getSelectedItem();
    }
    try {
      // The selected list entry is passed as the device name, so the send goes to whatever the
      // shared device list shows at the time of the call.
      VisaUtil.sendCommandTo((String) deviceComboBox.getSelectedItem(), command);
      return true;
    } catch (VisaException excp) {
      // The error text is shown here, so a caller only needs to test the boolean and stop.
      JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), excp.getVisaError()+".",
        "Error Sending Waveform Data", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  
  /**
   * Sets the dialog to the screen size less 50 pixels on each side, then installs a desktop pane
   * so the four internal frames can be placed by coordinates. createAndShow later resets the size,
   * so on a 1920x1080 screen the bounds go from (50,50,1820,980) to 1720x720 at the same corner.
   */
  public PatternOut() {
    int inset = 50;

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds(inset, inset, screenSize.width - inset * 2,
            screenSize.height - inset * 2);

    desktop = new JDesktopPane(); // a specialized layered pane
    setContentPane(desktop);
    // Mode 1 is JDesktopPane.OUTLINE_DRAG_MODE, so dragging an internal frame moves only its
    // outline until it is released.
    desktop.setDragMode(1);

    createAndShow();
  }

  /**
   * Same setup as the no-argument constructor, with an owner frame; the dialog's title is the
   * fixed text passed to super.
   */
  public PatternOut(Frame owner, String title) {
    super(owner, "PatternOutDemo");
    int inset = 50;

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds(inset, inset, screenSize.width - inset * 2,
            screenSize.height - inset * 2);
    desktop = new JDesktopPane(); // a specialized layered pane
    setContentPane(desktop);
    desktop.setDragMode(1);

    createAndShow();
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  /**
   * Lays the frames out in fixed bands: Pattern gets 7/8 of the width and 540 pixels at the top,
   * Status the same width and 140 pixels below it, and Bits the last 1/8 at full 680 height. A
   * width of 1720 gives PANEL_SIZE 1505, paintingArea 1441, and a 215-pixel Bits frame at x 1505.
   */
  public void componentResized(ComponentEvent e) {
    PANEL_SIZE = (int) this.getSize().getWidth() * 7 / 8;
    pPattern.PANEL_SIZE = PANEL_SIZE;
    // The 64 pixels held back leave room for the panel's margins; paintingArea is the column count
    // every zoom and scroll formula divides into.
    paintingArea = PANEL_SIZE - 64;
 
    inFramePattern.setSize(new Dimension(PANEL_SIZE, 540));
    inFramePattern.setLocation(0, 0);
    inFrameMessage.setSize(new Dimension((int) this.getSize().getWidth() * 7 / 8, 140));
    inFrameMessage.setLocation(0, 540);
    inFrameBits.setSize(new Dimension((int) this.getSize().getWidth() / 8, 680));

    inFrameBits.setLocation((int) this.getSize().getWidth() * 7 / 8, 0);


    pPattern.setOpArea(16, pointsLength);
    // Exactly one ratio is meaningful when one of the two widths is 1, so the other field shows
    // N.A.
    if (pPattern.getBitWidth() == 1) BitsPerPixelField.setText("" + pPattern.getSubBitWidth());
    else BitsPerPixelField.setText("N.A.");

    if (pPattern.getSubBitWidth() == 1) PixelWidthPerSampleField.setText("" + pPattern.getBitWidth());
    else PixelWidthPerSampleField.setText("N.A.");

    // The visible amount is set to the frame's pixel width and copied to the panel, so paint code
    // and scroll bar agree on how much is shown.
    scrollBar.setVisibleAmount((int) inFramePattern.getSize().getWidth());
    pPattern.scrollVisableAmount = scrollBar.getVisibleAmount();
  }

  /**
   * One button per data line in the Bits frame; each click toggles that line's selection, and the
   * panel draws a selected line blue and an unselected one black.
   */
  class bitsBtn extends JButton implements ActionListener {

    bitsBtn(String s, int n) {
      super(s + n);
      _setName(s + n);
      bit = n;

      this.setMinimumSize(new Dimension(150, 20));
      this.setPreferredSize(new Dimension(150, 20));
      this.setMaximumSize(new Dimension(150, 20));
      this.addActionListener(this);

    }

    void _setName(String s) {
      name = s;
    }

    int getIndex() {
      return bit;
    }

    String _getName() {
      return name;
    }

    /**
     * Clears only this button's toggle counter; the panel's color and selection for the bit are
     * left as they are.
     */
    public void resetSelected() {
      bitSelected = 0;
    }

    public void paintComponent(Graphics g) {
      super.paintComponent(g);
    }

    public void actionPerformed(ActionEvent e) {

      // Alternates 0 and 1, so an odd number of clicks leaves the line selected.
      bitSelected = (bitSelected + 1) % 2;
      // Rows are 20 pixels apart with bit 15 on top, starting 80 pixels down; for bit 3 the row
      // runs from y 320 to 330.
      int lineStartY = (15 - bit) * 20 + startShiftY;
      int lineEndY = (15 - bit) * 20 + startShiftY + bitHeight;

      if (bitSelected == 1) {
        pPattern.setColor(bit, Color.blue);
        pPattern.setBitSelected(bit, true);
      } else {
        pPattern.setColor(bit, Color.black);
        pPattern.setBitSelected(bit, false);
      }
      // Repaints from the row's top across the frame's width instead of the whole panel.
      pPattern.repaint(0, lineStartY, (int) inFramePattern.getSize().getWidth(), lineEndY);
    }
    private String name;
    private int bit = 0;
    private int bitSelected = 0;
    private final int startShiftX = 50;
    private final int startShiftY = 80;
    private final int bitHeight = 10;
  }

  /**
   * The scroll value counts columns, each holding subBitWidth samples. On every change it stores
   * value times subBitWidth as the goto start sample, which the zoom actions read back to keep the
   * view in place, and updates the panel's start index.
   */
  class PatternScrollBar extends JScrollBar implements java.awt.event.AdjustmentListener {

    PatternScrollBar(int direction, int m, int n, int start, int end) {
      super(direction, m, n, start, end);

      this.addAdjustmentListener(this);
    }

    public void adjustmentValueChanged(AdjustmentEvent arg0) {
      int showStartX = this.getValue();

      // A value of 100 with subBitWidth 4 stores sample 400.
      goToBtn.setParam(showStartX * pPattern.getSubBitWidth());

      pPattern.repaint();
      // repaint only queues a paint request, so the start index set after it is already in place
      // when the panel paints.
      pPattern.startIndex = this.getValue();

    }
  }

  /**
   * Internal frame that can be resized but not closed, maximized or iconified, so the frames can
   * only be moved or resized.
   */
  public class MyInternalFrame extends JInternalFrame {

    int openFrameCount = 0;
    final int xOffset = 30, yOffset = 30;

    public MyInternalFrame(String name_) {
      super(name_, true, //resizable
              false, //closable
              false, //maximizable
              false);//iconifiable
    }
  }

  /**
   * Fills the Status frame with label and field pairs and creates the frequency unit list and
   * latch slope list. ReadAction and SaveAction use both lists, so this must run before either
   * action can fire; createAndShow calls it first.
   */
  public void setMessageFrame() {
    inFrameMessage.setVisible(true);
    JLabel currSample = new JLabel("Cursor at", SwingConstants.RIGHT);
    JLabel BitsPerPixel = new JLabel("Bits / Pixel", SwingConstants.RIGHT);
    JLabel PixelWidthPerSample = new JLabel("Pixels / Bit", SwingConstants.RIGHT);
    JLabel currBit = new JLabel("Current Bit", SwingConstants.RIGHT);
    JLabel timeStepLabel = new JLabel("Clock Frequency", SwingConstants.RIGHT);
    JLabel edgeTriggerLabel = new JLabel("Latch Slope", SwingConstants.RIGHT);
    JLabel bitOperationLabel = new JLabel("Current Operation", SwingConstants.RIGHT);
    JLabel sampleLengthLabel = new JLabel("Access Length", SwingConstants.RIGHT);

    currSample.setDisplayedMnemonic(KeyEvent.VK_C);
    currSample.setLabelFor(currSampleField);
    // Four rows of four cells hold eight pairs: cursor, current bit, bits per pixel, pixels per
    // bit, frequency, latch slope, operation and access length.
    inFrameMessage.setLayout(new GridLayout(4, 4, 5, 5));
    inFrameMessage.add(currSample);
    currSampleField.setEditable(false);
    inFrameMessage.add(currSampleField);
    inFrameMessage.add(currBit);
    currBitField.setEditable(false);
    inFrameMessage.add(currBitField);
    inFrameMessage.add(BitsPerPixel);
    BitsPerPixelField.setEditable(false);
    inFrameMessage.add(BitsPerPixelField);
    inFrameMessage.add(PixelWidthPerSample);
    PixelWidthPerSampleField.setEditable(false);
    inFrameMessage.add(PixelWidthPerSampleField);

    inFrameMessage.add(timeStepLabel);

    // The unit index is shared with frequencyHandler's switch and with sendPatternOut's exponent
    // table, so the order of the three must match.
    String tmp[] = {"uHz", "mHz", "Hz", "KHz", "MHz"};
    freComboBox = new JComboBox(tmp);
    // The startup values freIndex 4 and freField 5 show 5 MHz.
    freComboBox.setSelectedIndex(freIndex);
    timeStepField.setText(Integer.toString(freField));
    JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, timeStepField, freComboBox);

    sp.setDividerLocation(150);

    inFrameMessage.add(sp);

     // With the defaults this gives 5 * 1E6 = 5,000,000 Hz, replacing the field's initial 5E7.
     timeHz = frequencyHandler(freField, freIndex);


    inFrameMessage.add(edgeTriggerLabel);
    String trigger[] = {"Falling", "Rising"};
    JComboBox tr = new JComboBox(trigger);
    edgeTriggerComboBox = tr;

    // List order Falling, Rising matches TRIGGER_FALLING 0 and TRIGGER_RISING 1, so an index can
    // be used as a trigger constant. Here currOption starts as OPTION_INVERSE, which is 0, so
    // Falling is shown.
    edgeTriggerComboBox.setSelectedIndex(currOption);
    inFrameMessage.add(edgeTriggerComboBox);

    // This listener writes trigger constants into currOption, the same field OptionAction fills
    // with operation codes.
    edgeTriggerComboBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String trigger = (String) cb.getSelectedItem();
        if (trigger.equals("Rising")) {
          currOption = TRIGGER_RISING;
          // latchEdge holds the text SaveAction writes in the #LatchEdge header line, and
          // ReadAction compares that line against "POS".
          latchEdge = "POS";
          pPattern.setTriggerMode(TRIGGER_RISING);
          triggerBoxChanged = true;
        } else if (trigger.equals("Falling")) {
          currOption = TRIGGER_FALLING;
          latchEdge = "NEG";
          pPattern.setTriggerMode(TRIGGER_FALLING);
          triggerBoxChanged = true;
        } else {
          System.out.println("Error !!");
        }
        pPattern.repaint();
      }
    });

    inFrameMessage.add(bitOperationLabel);
    //Create Operation field.
    bitOperationField.setEditable(false);
    inFrameMessage.add(bitOperationField);
    bitOperationField.setText("Inverse (default)");

    inFrameMessage.add(sampleLengthLabel);
    inFrameMessage.add(sampleLengthField);
    // SaveAction and sendPatternOut read this field as the sample count, so 1000 samples are used
    // until a file is read or the field is edited.
    sampleLengthField.setText("1000");
    
    // Pressing Enter parses the field into sampleLengthToSave; SaveAction puts that value back
    // when its own check rejects the field's text.
    sampleLengthField.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        JTextField tf = (JTextField)e.getSource();
        String tmp = tf.getText();
        if(tmp != null){
          sampleLengthToSave = Integer.parseInt(tmp);
          fieldChanged = true;
          System.out.println(sampleLengthToSave);
        }
        else
          tf.setText(""+sampleLengthToSave);
      }

    });
    desktop.add(inFrameMessage);
  }
  /**
   * Scales a value to hertz by unit index: 0 micro, 1 milli, 2 unit, 3 kilo, 4 mega. Any other
   * index gives 0. For example 50 with index 4 gives 5E7, which equals freMax.
   */
  public double frequencyHandler(double input, int index){
    
    switch(index){
    case 0:
      return input * 1e-6;

    case 1:
      return input * 1E-3;

    case 2:
      return input;

    case 3:
      return input * 1E3;

    case 4:
      return input * 1E6;

    default:
      return 0;
    }

  }

  /**
   * Builds the Pattern frame's toolbar, pattern panel and scroll bar, then sets the first scroll
   * geometry. goToBtn is assigned here, before the geometry code reads its start sample.
   */
  public void setPaintingFrame() {
    inFramePattern.setVisible(true);
    final JToolBar toolBar = new JToolBar();
    inFramePattern.add(toolBar, BorderLayout.NORTH);
    toolBar.setFloatable(false);

    ReadAction readAction = new ReadAction("Read", new ImageIcon(PatternOut.class.getResource("images/file-open24.gif")), "Open a pattern file...");
    toolBar.add(readAction);
    SaveAction saveAction = new SaveAction("Save", new ImageIcon(PatternOut.class.getResource("images/file-save24.gif")), "Save as...");
    toolBar.add(saveAction);
    ZoomInAction zoomInAction = new ZoomInAction("Zoom In", new ImageIcon(PatternOut.class.getResource("images/zoom-in24.png")), "Zoom in");
    toolBar.add(zoomInAction);
    ZoomOutAction zoomOutAction = new ZoomOutAction("Zoom Out", new ImageIcon(PatternOut.class.getResource("images/zoom-out24.png")), "Zoom out");
    toolBar.add(zoomOutAction);

    goToBtn = new GoToAction("Goto", new ImageIcon(PatternOut.class.getResource("images/goto24.gif")), "Goto specific location...");
    toolBar.add(goToBtn);
    toolBar.addSeparator();

    OptionAction inverseAction = new OptionAction(OPTION_INVERSE, "", new ImageIcon(PatternOut.class.getResource("images/inv_24.gif")), "Inverse the selected.");
    JToggleButton inverseBtn = new JToggleButton(inverseAction);
    toolBar.add(inverseBtn);
    OptionAction pHighAction = new OptionAction(OPTION_PULL_HIGH, "", new ImageIcon(PatternOut.class.getResource("images/pull_hi24.gif")), "Pull High the selected.");
    JToggleButton pHighBth = new JToggleButton(pHighAction);
    toolBar.add(pHighBth);
    OptionAction pLowAction = new OptionAction(OPTION_PULL_LOW, "", new ImageIcon(PatternOut.class.getResource("images/pull_lo24.gif")), "Pull Low the selected.");
    JToggleButton pLowBtn = new JToggleButton(pLowAction);
    toolBar.add(pLowBtn);

    // The group lets at most one of the three operation toggles be pressed at a time.
    ButtonGroup options = new ButtonGroup();
    options.add(inverseBtn);
    options.add(pHighBth);
    options.add(pLowBtn);
    toolBar.addSeparator();

    toolBar.addSeparator();
    //Create the "Send to ..." button.
    SendPatternAction sendPtnAction = new SendPatternAction("Send pattern data...",
            new ImageIcon(PatternOut.class.getResource("images/send2fg24.gif")),
            "Send pattern");
    toolBar.add(sendPtnAction);

    desktop.add(inFramePattern); // JInternalFrames

    // If selection is vetoed, the frame stays unselected and setup goes on.
    try {
      inFramePattern.setSelected(true);
    } catch (PropertyVetoException e) {
    }

    JLabel lSpaceLine = new JLabel(" ");
    pPattern.add(lSpaceLine);
    // Pushes this class's zoom widths into the panel, which the lines below read back.
    pPattern.setBitWidth(bitWidth);
    pPattern.setSubBitWidth(subBitWidth);
    pPattern.setBorder(new TitledBorder(new LineBorder(Color.black, 2), "Pattern out data"));
    inFramePattern.add(pPattern, BorderLayout.CENTER);
    inFramePattern.add(scrollBar, BorderLayout.SOUTH);


    int subBitWidth = pPattern.getSubBitWidth();
    int bitWidth = pPattern.getBitWidth();

    // The second call replaces the first, so the first maximum is SAMPLE_MAX + 771 whatever
    // pointsLength is. Zoom, read and resize set it again later.
    scrollBar.setMaximum(pointsLength / subBitWidth < paintingArea ? paintingArea : pointsLength / subBitWidth);
    scrollBar.setMaximum(SAMPLE_MAX + 771);

    // Columns shown equal paintingArea times samples per column over pixels per sample. With
    // paintingArea 1441, subBitWidth 1 and bitWidth 5 that is 288, and it is capped at
    // paintingArea.
    int visibleSamples = paintingArea * subBitWidth / bitWidth;
    if (visibleSamples > paintingArea) {
      visibleSamples = paintingArea;
    }
    // Keeps the window inside the data and never below 0. With pointsLength 262144, 288 visible
    // and a goto start of 262000, the start becomes 261856.
    int startPoint = goToBtn.getParam() > pointsLength - visibleSamples ? pointsLength - visibleSamples : goToBtn.getParam();
    if (startPoint < 0) {
      startPoint = 0;
    }
    scrollBar.setVisibleAmount(visibleSamples);

    // The start index and scroll value are in columns, so the start sample is divided by
    // subBitWidth.
    pPattern.startIndex = startPoint / subBitWidth;
    scrollBar.setValue(startPoint / subBitWidth);
    scrollBar.setBlockIncrement(visibleSamples);

    toolBar.add(new JLabel("                                                                                                                                                                                                                                                                                                                                     "));
  }

  /**
   * Toolbar action that rescans devices and, only when at least one was found, opens a fresh send
   * dialog.
   */
  class SendPatternAction extends AbstractAction {

    private int Option;

    SendPatternAction(String name, Icon icon, String tip) {
      super(name, icon);

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {
      refreshDevice();
      // Only setDeviceComboBox sets the flag, and only when the scan returned devices;
      // refreshDevice clears it first, so an empty or failed scan stops here.
      if (!flagVisaConnection) return;
      // The new dialog reuses the shared device list, buttons and fields; adding a component to a
      // new container takes it out of the old one.
      if (dlg != null) dlg = null;
      dlgSendPattern();
      dlg.setVisible(true);
    }
  }

  /**
   * Holds the view's start as a sample number, not a column. The goto dialog and the scroll bar
   * set it, and the zoom actions read it to keep the same data in view.
   */
  class GoToAction extends AbstractAction {

    private int param;
    private String name;

    GoToAction(String name, Icon icon, String tip) {
      super(name, icon);

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    void setParam(int n) {
      param = n;

    }

    void _setName(String s) {
      name = s;

    }

    int getParam() {
      return param;
    }

    String _getName() {
      return name;
    }

    public void paintComponent(Graphics g) {

      pPattern.repaint();

    }

    public void actionPerformed(ActionEvent e) {

      // A cancelled dialog returns null, and parseInt throws NumberFormatException on null, empty
      // or non-numeric text, so all of these give -1 and nothing changes.
      String input = JOptionPane.showInputDialog("Enter a value between 0 and 262144.");
      int i = -1;
      try {
      i = Integer.parseInt(input);
      } catch (NumberFormatException ee) {i = -1;}
      if (i >= 0) {
        // The entry is capped at pointsLength, and the scroll bar limits the value to its range.
        // When the value changes, the scroll listener overwrites the start with value times
        // subBitWidth; with subBitWidth 4, entering 1001 gives column 250 and a stored start of
        // 1000.
        i = i > pointsLength ? pointsLength : i;
        this.setParam(i);
        scrollBar.setValue(i/subBitWidth);
    }
     
    }
  }

  /**
   * Toggle action for one operation: it records the operation, shows its name in the Status frame
   * and at once applies it to the selected cells.
   */
  class OptionAction extends AbstractAction {

    private int Option;

    OptionAction(int n, String name, Icon icon, String tip) {
      super(name, icon);
      Option = n;

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {
      int startShiftX = 50;
      int startShiftY = 80;
      int bitHeight = 10;

      // currOption is also written by the latch slope listener with trigger constants.
      currOption = Option;
      pPattern.setOption(Option);

      String text = "Inverse";
      if (currOption == OPTION_PULL_HIGH) {
        text = "Pull High";
      }
      if (currOption == OPTION_PULL_LOW) {
        text = "Pull Low";
      }
      bitOperationField.setText(text);
    // apply the operation to every selected bit and to the selected area
    for (int b = 0; b < 16; b++) {
      // Each click checks 16 times pointsLength cells, up to 4,194,304 at SAMPLE_MAX.
      for (int s = 0; s < pointsLength; s++) {

        int lineStartY = (15 - b) * 20 + startShiftY;
        int lineEndY = (15 - b) * 20 + startShiftY + bitHeight;

        // && binds tighter than ||, so a cell qualifies when its whole line is selected in the
        // Bits frame, or when it lies in the inclusive rectangle from selectedBitStart to
        // selectedBitEnd and from selectedSampleStart to selectedSampleEnd.
        if (pPattern.getBitSelected(b) || (b >= pPattern.selectedBitStart) &&
          (b <= pPattern.selectedBitEnd) && (s >= pPattern.selectedSampleStart) &&
                (s <= pPattern.selectedSampleEnd)) {
          if (Option == OPTION_INVERSE) {
            pPattern.setBit(b, s, !pPattern.getBit(b, s));
          } else if (Option == OPTION_PULL_HIGH) {
            pPattern.setBit(b, s, true);
          } else if (Option == OPTION_PULL_LOW) {
            pPattern.setBit(b, s, false);
          }
        }
      }
    }
      pPattern.repaint();
    }
  }


  /**
   * Reads a pattern file: header lines are scanned until one starts with #DQ16Bit; #TimeStep and
   * #LatchEdge lines may come before it in any order, and other lines are skipped. The #DQ16Bit
   * count is followed at once by that many big-endian 16-bit words.
   */
  class ReadAction extends AbstractAction {

    ReadAction(String name, Icon icon, String tip) {
      super(name, icon);


      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {
      String s = "";
      
      fch.showOpen();
      // When the chooser leaves no file, nothing is read or changed.
      if (fch.file == null) {
        System.out.println("File open error!");        
        return;
      }
      s += fch.getMyFile().getPath();
      try {

        short yy[] = null;
        int i = 0, size = 0;
        int showLoc = 30;

        String line_ = null;
        System.out.println(fch.getFileName());

        // The path is the file the chooser returned.
        DataInputStream r = new DataInputStream(new FileInputStream(s));

        while (true) {
          // readLine takes "\r\n" as a single terminator, so the header lines SaveAction writes
          // leave the stream at the first data byte, where readShort continues.
          line_ = r.readLine();
          // Reaching the end before a #DQ16Bit line returns without touching the pattern or
          // fileOpened.
          if (line_ == null) {
            System.out.println("unrecognized header");
            r.close();
            return;
          }

          if (line_.startsWith("#DQ16Bit")) {
            headerLine3 = line_ + "\n";
            // The count is the text after the first tab; "#DQ16Bit\t1000" sets pointsLength, the
            // panel length and the length field to 1000.
            size = pointsLength = Integer.parseInt(line_.substring(line_.indexOf("\t") + 1));
            pPattern.setSampleLength(pointsLength);
            sampleLengthField.setText(""+pointsLength);

            yy = new short[pointsLength];
            int subBitWidth = pPattern.getSubBitWidth();
            int bitWidth = pPattern.getBitWidth();

            scrollBar.setMaximum(pointsLength / subBitWidth < paintingArea ? paintingArea : pointsLength / subBitWidth);          
            int visibleSamples = paintingArea * subBitWidth / bitWidth;
            if (visibleSamples > paintingArea) {
              visibleSamples = paintingArea;

            }
            // A newly read file always starts the view at sample 0, whatever the goto start was.
            int startPoint = 0;

            scrollBar.setVisibleAmount(visibleSamples);
            pPattern.startIndex = 0;
            scrollBar.setValue(0);
            scrollBar.setBlockIncrement(visibleSamples);

             do {
              yy[i++] = r.readShort();
            } while (i < size);
            for (int bb = 0; bb < 16; bb++) {
              for (int zz = 0; zz < size; zz++) {
                pPattern.setBit(bb, zz, (yy[zz] & (1 << bb)) != 0 ? true : false);
              }
            }
            r.close();
            pPattern.repaint();
            // The sample data is the last section, so the header loop ends here.
            break;
          } else if (line_.startsWith("#TimeStep")) {
            headerLine1 = line_ + "\n";
            // The value is a frequency in hertz, since SaveAction writes timeHz here, and it is
            // shown in a unit chosen by its magnitude. Below 1, digits after the point are
            // counted: 0.0002 needs 3 steps, so it shows 200 in uHz; 0.05 needs 1 step, so it
            // shows 50 in mHz.
            timeStep = Double.parseDouble(line_.substring(line_.indexOf("\t") + 1));
            double tmp = timeStep;
            if (timeStep < 1) {
              int index = 0;
              double weight = 0;
              index = 0;
             while ((tmp * 10) < 1) {
                tmp *= 10;
                index++;
              }
              if (index / 3 == 0) {
                index = 1;
                weight = 1E3;
              } else if (index / 3 == 1) {
                index = 0;
                weight = 1E6;
              }
              freComboBox.setSelectedIndex(index);
              timeStepField.setText("" + (int) (weight * timeStep));
            }
            

          else {
              int index = 0;
              double weight = 0;
              index = 0;
              // From 1 upward, digits before the point are counted: 5E7 gives 7, so MHz with 50.0;
              // 2500 gives 3, so KHz with 2.5. This branch writes a decimal text, which
              // SaveAction's digit-and-point check accepts.
              while ((tmp / 10) >= 1) {
                tmp /= 10;
                index++;
              }
              if (index / 3 == 0) {
                index = 2;
                weight = 1;

              } else if (index / 3 == 1) {
                index = 3;
                weight = 1E-3;
              } else if (index / 3 == 2) {
                index = 4;
                weight = 1E-6;
              }

              freComboBox.setSelectedIndex(index);
              timeStepField.setText("" + (weight * timeStep));
            }
            System.out.println("time: " + Double.parseDouble(line_.substring(line_.indexOf("\t") + 1)));

          } else if (line_.startsWith("#LatchEdge")) {
            headerLine2 = line_ + "\n";
            String ss = line_.substring(line_.indexOf("\t") + 1);
            System.out.println(ss.compareTo("rising"));
            // Only the exact text "POS" selects rising; any other text selects falling.
            if (ss.compareTo("POS") == 0) {
              pPattern.setTriggerMode(TRIGGER_RISING);
              edgeTriggerComboBox.setSelectedIndex(TRIGGER_RISING);
              latchEdge = "POS";
            } else {
              pPattern.setTriggerMode(TRIGGER_FALLING);
              edgeTriggerComboBox.setSelectedIndex(TRIGGER_FALLING);
              latchEdge = "NEG";
            }
          }
        }
      } catch (IOException fex) {
        fex.printStackTrace();
      }
      // Reached after a completed read and also after an I/O error has been printed.
      fileOpened = true;
      pPattern.setOpArea(16, pointsLength);
    }
  }

  /**
   * Writes the pattern as three "\r\n"-ended header lines followed by one big-endian 16-bit word
   * per sample, in the layout ReadAction reads.
   */
  class SaveAction extends AbstractAction {

    SaveAction(String name, Icon icon, String tip) {
      super(name, icon);

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {
      String s = "";
      fch.showSave();
      if (fch.file == null) {
        System.out.println("File save error!");        
        return;
      }
      s += fch.getMyFile().getPath();
      String tmp = ".bin";

      // Forces the ".bin" extension. Anything from the first '.' of the file's own name onward is
      // replaced, so "a.b.txt" becomes "a.bin"; dots in the folders' names are kept.
      int dot = s.indexOf(".", s.lastIndexOf(File.separatorChar) + 1);
      if (dot == -1) {
        s += tmp;
      } else if (!tmp.equals(s.substring(dot))) {
        s = s.substring(0, dot);
        s += tmp;
      }

      // The file asked about is the one written, with its ".bin" name.
      File f = new File(s);
      if (f.exists()) {
        // Only Yes overwrites: No, or closing the question, leaves the existing file untouched.
        if (JOptionPane.YES_OPTION!=JOptionPane.showConfirmDialog(dlg,
            "File '"+f.getName()+"' exists.\nOverwrite it?",
            "Are You Sure?",
            JOptionPane.YES_NO_OPTION)) return;
      }
     try {
       
       String got = sampleLengthField.getText();
       for(int i = 0;i < got.length();i++){
         // Only digits and '.' get past this check. A '.' passes here, but Integer.parseInt below
         // still needs a whole number, and reports one that is not.
         if((got.charAt(i) > '9' || got.charAt(i) < '0') && got.charAt(i) != '.'){
           JOptionPane.showMessageDialog(null, "Error input!!  Please enter the sample length field again!!", "Error", JOptionPane.ERROR_MESSAGE);
           sampleLengthField.setText(Integer.toString(sampleLengthToSave));
           return;
         }
       }
       // The count is capped at the loaded length; 5000 typed with pointsLength 1000 writes 1000
       // samples.
       int bitSize = Integer.parseInt(sampleLengthField.getText());
       if(bitSize > pointsLength){
         bitSize = pointsLength;
       }
       
       // On rejection the frequency returns to freField and freIndex, the 5 MHz startup value.
       got = timeStepField.getText();       
       for(int i = 0;i < got.length();i++){
         if((got.charAt(i) > '9' || got.charAt(i) < '0') && got.charAt(i) != '.'){
           JOptionPane.showMessageDialog(null, "Error input!!  Please enter the frequency field again!!", "Error", JOptionPane.ERROR_MESSAGE);
           timeStepField.setText(Integer.toString(freField));
           freComboBox.setSelectedIndex(freIndex);
           return;
         }
       }
       
       // The result is clamped to the range freMin to freMax and the display is reset to match. 60
       // MHz becomes 5E7 and shows 50 MHz; 0.5 uHz becomes 1E-6 and shows 1 uHz.
       timeHz = frequencyHandler(Double.parseDouble(timeStepField.getText()), freComboBox.getSelectedIndex());

       if(timeHz > freMax){
         timeHz = freMax;
         freComboBox.setSelectedIndex(4);         
         timeStepField.setText("50");
         JOptionPane.showMessageDialog(null, "Input out of maximum range!!  Use the maximum frequency.", "Warning", JOptionPane.WARNING_MESSAGE);
       }
       else if(timeHz < freMin){
          timeHz = freMin;
          freComboBox.setSelectedIndex(0);
          timeStepField.setText("1");
          JOptionPane.showMessageDialog(null, "Input out of minimum range!!  Use the minimum frequency.", "Warning", JOptionPane.WARNING_MESSAGE);
       }
       
       FileOutputStream out = new FileOutputStream(s);
       new PrintWriter(new BufferedWriter(new FileWriter(s))).close();
       short value = 0;
       byte data[] = new byte[2];//2 byte char=short
       // Double.toString gives "5000000.0" for 5 MHz and "5.0E7" for 50 MHz, and
       // Double.parseDouble in ReadAction reads both.
       String TimeStep = "#TimeStep\t" + Double.toString(timeHz) + "\r\n";
       String LatchEdge = "#LatchEdge\t" + latchEdge + "\r\n";
       String DQ16Bit = "#DQ16Bit\t" +bitSize+ "\r\n";

       out.write(TimeStep.getBytes());
       out.write(LatchEdge.getBytes());
       out.write(DQ16Bit.getBytes());
       for (int i = 0; i < bitSize; i++) {
         value = 0;
         for (int zz = 0; zz < 16; zz++) {
           value += (pPattern.getBit(zz, i) ? 1 : 0) << zz;
         }
         data[0] = (byte) ((value & 0xFF00) >> 8);
         data[1] = (byte) (value & 0xFF);
         out.write(data);
       }



       out.close();
     } catch (IOException fex) {
       fex.printStackTrace();
     } catch (NumberFormatException nfe) {
       JOptionPane.showMessageDialog(null, "Error input!!  " + nfe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
     }
    }
  }

  /**
   * One click first shrinks pixels per sample by 5, down to 1. Once at 1 pixel, and while the
   * scroll maximum exceeds PANEL_SIZE, it doubles samples per column instead. From bitWidth 5 the
   * steps are bitWidth 1, then subBitWidth 2, 4, 8 and so on.
   */
  class ZoomOutAction extends AbstractAction {

    ZoomOutAction(String name, Icon icon, String tip) {
      super(name, icon);

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {
      //literally zoom out the panel when this is clicked.
      //sets the subBitWidth and the bitWidth

      if ((bitWidth <= 1) && (scrollBar.getMaximum() > PANEL_SIZE)) {
        subBitWidth = subBitWidth * 2;

      } else if (subBitWidth == 1) {
        bitWidth = bitWidth - 5;
        bitWidth = bitWidth <= 1 ? 1 : bitWidth;
      }
      pPattern.setBitWidth(bitWidth);
      pPattern.setSubBitWidth(subBitWidth);
      if (bitWidth == 1) {
        BitsPerPixelField.setText("" + subBitWidth);
      } else {
        BitsPerPixelField.setText("N.A.");
      }
      if (subBitWidth == 1) {
        PixelWidthPerSampleField.setText("" + bitWidth);
      } else {
        PixelWidthPerSampleField.setText("N.A.");
      }

      
      // The range is in columns, pointsLength over subBitWidth, but never less than paintingArea;
      // 262144 samples at subBitWidth 2 give 131072.
      scrollBar.setMaximum(pointsLength / subBitWidth < paintingArea ? paintingArea : pointsLength / subBitWidth);      
      int visibleSamples = paintingArea * subBitWidth / bitWidth;
      if (visibleSamples > paintingArea) {
        visibleSamples = paintingArea;
      }

      scrollBar.setVisibleAmount(visibleSamples);
      System.out.println("original start " + goToBtn.getParam() + " original max start " +
        (pointsLength - scrollBar.getVisibleAmount()) + " max samples " + scrollBar.getMaximum());
      // The goto start sample is kept and clamped, so zooming keeps the same data at the left edge
      // where possible.
      int startPoint = goToBtn.getParam() > pointsLength - visibleSamples ? pointsLength - visibleSamples : goToBtn.getParam();
      if (startPoint < 0) {
        startPoint = 0;
      }
      pPattern.startIndex = startPoint / subBitWidth;
      scrollBar.setValue(startPoint / subBitWidth);
      System.out.println("after start " + goToBtn.getParam() + " after max start " + (visibleSamples));

      scrollBar.setBlockIncrement(visibleSamples);

      pPattern.repaint(0, 0, (int) inFramePattern.getSize().getWidth(), (int) inFramePattern.getSize().getHeight());
    }
  }

  /**
   * Reverses zoom out: it halves samples per column while above 1, then grows pixels per sample to
   * 5 and by 5 after that, up to 25. From bitWidth 1 the steps are 5, 10, 15, 20, 25, 25.
   */
  class ZoomInAction extends AbstractAction {

    ZoomInAction(String name, Icon icon, String tip) {
      super(name, icon);

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {

      //based on the bitWidth and subBitWidth, zooms in (or sets the value)

      if (subBitWidth > 1) {
        subBitWidth = subBitWidth / 2;
      } else {
        bitWidth = bitWidth < 5 ? 5 : bitWidth + 5;
        if (bitWidth >= 25) {
          bitWidth = 25;
        }
      }

      pPattern.setBitWidth(bitWidth);
      pPattern.setSubBitWidth(subBitWidth);

      if (bitWidth == 1) {
        BitsPerPixelField.setText("" + subBitWidth);
      } else {
        BitsPerPixelField.setText("NaN");
      }
      if (subBitWidth == 1) {
        PixelWidthPerSampleField.setText("" + bitWidth);
      } else {
        PixelWidthPerSampleField.setText("NaN");
      }


     
      // At the largest zoom a 1441-column area shows 1441 / 25 = 57 samples.
      int visibleSamples = paintingArea * subBitWidth / bitWidth;
      if (visibleSamples > paintingArea) {
        visibleSamples = paintingArea;
      }
      int startPoint = goToBtn.getParam() > pointsLength - visibleSamples ? pointsLength - visibleSamples : goToBtn.getParam();
      if (startPoint < 0) {
        startPoint = 0;
      }


      scrollBar.setMaximum(pointsLength / subBitWidth < paintingArea ? paintingArea : pointsLength / subBitWidth);
      
      scrollBar.setVisibleAmount(visibleSamples);
      scrollBar.setBlockIncrement(visibleSamples);
      pPattern.startIndex = startPoint / subBitWidth;
      scrollBar.setValue(startPoint / subBitWidth);
      pPattern.repaint();
    }
  }

  /**
   * Asks for a sample count, makes it the pattern length and rebuilds the scroll geometry the way
   * the zoom actions do. Cancel or non-numeric text gives -1 and changes nothing; 0 is accepted.
   */
  class SetVisibleAction extends AbstractAction {

    SetVisibleAction(String name, Icon icon, String tip) {
      super(name, icon);

      if (tip != null) {
        putValue(SHORT_DESCRIPTION, tip);
      }

    }

    public void actionPerformed(ActionEvent e) {
      String input = JOptionPane.showInputDialog("Enter Input of number of samples to be shown on the panel");
      int i = -1;
      try {
        i = Integer.parseInt(input);
      } catch (NumberFormatException ee) {
        i = -1;
      }
      if (i >= 0) {
        pointsLength = i;
        pPattern.setSampleLength(pointsLength);

        
        int subBitWidth = pPattern.getSubBitWidth();
        int bitWidth = pPattern.getBitWidth();
        scrollBar.setMaximum(pointsLength / subBitWidth < paintingArea ? paintingArea : pointsLength / subBitWidth);


        
        int visibleSamples = paintingArea * subBitWidth / bitWidth;
        if (visibleSamples > paintingArea) {
          visibleSamples = paintingArea;
        }
        int startPoint = goToBtn.getParam() > pointsLength - visibleSamples ? pointsLength - visibleSamples : goToBtn.getParam();
        if (startPoint < 0) {
          startPoint = 0;
        }

        scrollBar.setVisibleAmount(visibleSamples);

        pPattern.startIndex = startPoint / subBitWidth;
        scrollBar.setValue(startPoint / subBitWidth);
        scrollBar.setBlockIncrement(visibleSamples);
      }
    }
  }

  /**
   * The Bits frame is a vertical box: a 115-pixel gap, then buttons from bit 15 down to 0, each 20
   * pixels high like the panel's rows, so each button sits level with its line.
   */
  public void setBitsFrame() {
    int startShiftY = 70;

    inFrameBits.setVisible(true);
    desktop.add(inFrameBits);
    Box box = Box.createVerticalBox();
    inFrameBits.setContentPane(box);
    box.add(Box.createRigidArea(new Dimension(0, (startShiftY + 45))));

    for (int i = 15; i >= 0; i--) {
      bitsSet[i] = new bitsBtn("bit", i);
      box.add(bitsSet[i]);
      bitsSet[i].setAlignmentX(Component.LEFT_ALIGNMENT);
    }
    box.setAlignmentX(Component.LEFT_ALIGNMENT);
  }

  /**
   * An empty or null list shows a placeholder entry. The connection flag is set only when real
   * devices were added, and the first entry becomes the selection.
   */
  private void setDeviceComboBox(String[] items) {
    deviceComboBox.removeAllItems();
    if (items == null || items.length == 0) {
      deviceComboBox.addItem("<No device available>");
    } else {
      for (String item : items) {
        deviceComboBox.addItem(item);
      }
      flagVisaConnection = true;
    }
    lastSelection = deviceComboBox.getSelectedItem();
  }

  /**
   * Clears the flag before scanning, so a scan that fails or finds nothing leaves it false.
   */
  private void refreshDevice() {
    flagVisaConnection = false;
    try {
      setDeviceComboBox(visaUtil.scanDevices());
    } catch (VisaException excp) {
      setDeviceComboBox(null);
      JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
              excp.getVisaError(), "Error Scanning Device", JOptionPane.ERROR_MESSAGE);
    }
  }
  /**
  * Send PatternOut data to the selected device.
  */
  public void sendPatternOut()
  {
    // The count is read straight from the length field; text that is not a whole number makes
    // parseInt throw.
    int dataLen = Integer.parseInt(sampleLengthField.getText());
    String unit[] = {"E-6","E-3","E0","E3","E6"};
    String edge[] = {"NEG", "POS"};
    // The field text gets the exponent for the chosen unit, so "5" with MHz is sent as
    // "DIG:PATT:FREQ 5E6".
    String tstep = timeStepField.getText()+unit[freComboBox.getSelectedIndex()];
    // || stops at the first failure, so neither the clock command nor the pattern is sent after a
    // failed frequency command; sendCommand has already shown the error.
    if (!sendCommand("DIG:PATT:FREQ "+tstep)
        || !sendCommand("DIG:PATT:CLOC "+edge[edgeTriggerComboBox.getSelectedIndex()]))
      return;
    float data[] = new float[dataLen];
    float value = 0;
    for (int i = 0; i < dataLen; i++) {
      value = 0;
      for (int zz = 0; zz < 16; zz++) {
        value += (pPattern.getBit(zz, i) ? 1 : 0) << zz;
      }
      data[i] = value;
    }
    
    String pattName = txtPattName.getText();
    System.out.println("****** before wf name = "+pattName+';');
    // The same letters, digits and underscore filter as the field's key listener is applied again
    // before sending.
    pattName = pattName.replaceAll("[^_a-zA-Z0-9]","");
    System.out.println("****** after wf name = "+pattName+';');
    // With the volatile box checked, the name "VOLATILE" is sent in place of the typed name.
    sendPattern((String) deviceComboBox.getSelectedItem(),
            volatileCheckBox.isSelected() ? "VOLATILE" : pattName,
            data);
  }

  /**
  * Creates a dialog for selecting a device and inputting a waveform name and
  * send the PatternOut data to it.
  */
  private void dlgSendPattern() {
    // Lays the shared device list, name field, check box and buttons on a new dialog, so the
    // listeners attached in createAndShow still apply. The caller makes it visible.
    dlg = new JDialog();
    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dlg.setTitle("Send PatternOut data to Instrument ...");
    // When the icon resource is missing, the dialog keeps the default icon.
    java.net.URL url_ = WaveformEditApp.class.getResource("images/ARRAY16.gif");
    if (url_ != null) {
      Image img_ = new ImageIcon(url_).getImage();
      dlg.setIconImage(img_);
    }
    GridBagConstraints lay = new GridBagConstraints();
    lay.fill = GridBagConstraints.BOTH;
    dlg.setLayout(new GridBagLayout());

    // Row 0 holds the label, the device list spanning two cells and Refresh; row 1 holds the
    // label, name, check box, Send and Close.
    lay.gridx = GridBagConstraints.RELATIVE;
    lay.gridy = 0;
    lay.weightx = 1.0;
    lay.weighty = 1.0;
    lay.gridheight = 1;
    lay.gridwidth = 1;
    dlg.add(new JLabel("ConnectTo:"), lay);
    lay.gridwidth = 2;
    dlg.add(deviceComboBox, lay);
    lay.gridwidth = 1;
    dlg.add(rescanButton, lay);

    lay.gridx = GridBagConstraints.RELATIVE;
    lay.gridy = 1;
    lay.weightx = 1.0;
    lay.weighty = 1.0;
    lay.gridheight = 1;
    lay.gridwidth = 1;
    dlg.add(new JLabel("PatternName:"), lay);
    dlg.add(txtPattName, lay);
    dlg.add(volatileCheckBox, lay);
    dlg.add(sendButton, lay);
    dlg.add(closeButton, lay);

    volatileCheckBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        txtPattName.setEnabled(!volatileCheckBox.isSelected());
      }
    });
    dlg.pack();
  }

  /**
   * Resolves the device address, opens an instrument handle, sends the samples with fixed
   * frequency, amplitude and offset texts, then reads the SCPI error queue. The handle is closed
   * after a send error and after the queue check; an address failure returns before any handle is
   * opened.
   */
  private void sendPattern(String deviceName,
    String waveformName, float[] waveData) {
    long rmHandle = VisaUtil.getInstance().findDefaultRM();
    long viHandle = 0;
    
    // getInfo also uses this flag to pick the prefix of the success message.
    boolean isPatternOut = true;
    String freq = "1e4";
    String ampl = "0.35";
    String offset = "0.1";

    String error;
    System.out.println("[SEND2FG] send pattern to "+deviceName);
    String addr = null;
    try {
      addr = VisaUtil.getDeviceAddr(deviceName);
    } catch (VisaException excp) {
      JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
              excp.getVisaError()+".", "Error Scanning Device",
              JOptionPane.ERROR_MESSAGE);
      return;
    }
    viHandle = VisaUtil.getInstance().findViHandle(rmHandle, addr);
    error = VisaUtil.getInstance().sendWave(isPatternOut, addr, waveData,
      waveformName, false, freq, ampl, offset, viHandle);
    if (error != null) {
      VisaUtil.getInstance().closeHandle(rmHandle, viHandle);
      JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), error+'.',
        "Error Sending Waveform Data", JOptionPane.ERROR_MESSAGE);
      return;
    }

    String[] scpiErrQueue = new String[30];
    // Works as an output argument; checkErrorQueue counts into element 0, and only that element is
    // read.
    int errCnt[] = new int[2];
    String errMsg = "";
    errCnt[0] = errCnt[1] = 0;
    error = checkErrorQueue(addr, scpiErrQueue, errCnt, viHandle);
    VisaUtil.getInstance().closeHandle(rmHandle, viHandle);
    if (error == null) {
      // Any queued entry is shown as an error, and the success message is then left out.
      if (errCnt[0] > 0) {
        for (String str : scpiErrQueue) {
          if(str.length() <= 0) break;
          // Entries are joined up to the first empty one; any entries after it are not shown.
          errMsg += str+'\n';
        }
        JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), errMsg,
            "SCPI Error Queue", JOptionPane.ERROR_MESSAGE);
        return;
      }
      JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
        "Completed sending data.\n"+getInfo(waveData, isPatternOut, waveformName),
        "Sending Waveform Data", JOptionPane.INFORMATION_MESSAGE);
    } else {
      JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), error+'.',
        "Error Sending Waveform Data", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
  * Check the SCPI error Queue.
  * @param devAddr device address.
  * @param errQ The error messages.
  * @return error massage if something is wrong.
  *    Null meaning successful.
  */
  private String checkErrorQueue(String devAddr, String[] errQ, int[] errCnt, long viHandle) {
  
    String err = VisaUtil.getInstance().readSTB(devAddr, errQ, viHandle);
    if (err != null) {
      return err;
    }
    for (String str : errQ) {
      if(str.length() <= 0) break;
      errCnt[0]++;
    }
    return null;
  }

  /**
   * For example "Pattern Out: 'PATT_EX', 1000 data points sent."
   */
  private String getInfo(float[] waveData, boolean isPatternOut, String fileName) {
    return (isPatternOut ? "Pattern Out:" : "Arbitrary Waveform:") + " '" +
            fileName + "', " + waveData.length + " data points sent.";
  }

  /**
   * Order matters: the device widgets and name field come first, then the Status frame that
   * creates the unit and slope lists, then the Bits and Pattern frames, then display, and last the
   * panel listeners.
   */
  public void createAndShow() {
    Toolkit toolKit = getToolkit();
    Dimension wndSize = toolKit.getScreenSize();

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // Width becomes screen width minus 200 and height 720, replacing the constructor's size while
    // keeping its location.
    PANEL_SIZE = wndSize.width - 200;
    setSize(new Dimension(PANEL_SIZE, 720));
    // From here each resize recomputes PANEL_SIZE as 7/8 of the dialog's width.
    this.addComponentListener(this);

    deviceComboBox = new JComboBox();
    sendButton = new JButton("Send");
    closeButton = new JButton("Close");
    rescanButton = new JButton("Refresh");
    volatileCheckBox = new JCheckBox("Use volatile memory");
    try {
      // Twelve '*' characters let the mask accept any 12 characters; the key listener below
      // narrows them.
      MaskFormatter formatter = new MaskFormatter("************");
      txtPattName = new JFormattedTextField(formatter);
      txtPattName.setText("PATT_EX");
    } catch (java.text.ParseException ex) {
    }
    txtPattName.addKeyListener(new KeyAdapter() {

      public void keyReleased(KeyEvent e) {
        // The field is rewritten on each key release, so text typed or pasted keeps only letters,
        // digits and underscore.
        txtPattName.setText(txtPattName.getText().replaceAll("[^_a-zA-Z0-9]", ""));
      }
    });

    sendButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Closing always clears the connection flag, so the next send action rescans devices
        // first.
        sendPatternOut();
        dlg.dispose();
        dlg = null;
        flagVisaConnection = false;
      }
    });
    closeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        dlg.dispose();
        dlg = null;
        flagVisaConnection = false;
      }
    });
    rescanButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        refreshDevice();
      }
    });

    // An error in the first scan shows only the placeholder, with no message.
    try {
      setDeviceComboBox(visaUtil.scanDevices());
    } catch (VisaException e) {
      setDeviceComboBox(null);
    }
    flagVisaCreated = true;


    setMessageFrame();

    setBitsFrame();
    setPaintingFrame();

    setVisible(true);

    //Begin tracking and display current info for current bit and current position
    pPattern.addMouseMotionListener(new MouseMotionAdapter() {

      // Reverses the row layout: y 80 to 99 is bit 15. For y 325, floor(245 / 20) is 12, giving
      // bit 3. The result is clamped to 0 through 15.
      int getBit(int y) {

        int currBit;
        int startShiftY = 80;
        int startShiftX = 50;
        currBit = 15 - (int) Math.floor((y - startShiftY) / 20.0);
        currBit = currBit > 15 ? 15 : currBit;
        currBit = currBit < 0 ? 0 : currBit;
        return currBit;
      }

      // Converts a pixel to a sample past the 50-pixel left margin. At x 150 with bitWidth 5,
      // subBitWidth 1 and scroll value 100 it gives 20 + 100 = 120; results below 0 become 0.
      int getSample(int x) {

        int startShiftY = 80;
        int startShiftX = 50;


        int startSample = scrollBar.getValue() * subBitWidth;
        int currSample = (x - startShiftX) * subBitWidth / bitWidth + startSample;
        currSample = currSample <= 0 ? 0 : currSample;

        return currSample;
      }

      public void mouseMoved(MouseEvent e) {
        Point currPoint = e.getPoint();
        currBitField.setText(Integer.toString(getBit((int) currPoint.getY())));
        currSampleField.setText(Integer.toString(getSample((int) currPoint.getX())));
      }

      public void mouseDragged(MouseEvent e) {
        Point currPoint = e.getPoint();
        currBitField.setText(Integer.toString(getBit((int) currPoint.getY())));
        currSampleField.setText(Integer.toString(getSample((int) currPoint.getX())));
      }
    });

    //Begin key presses here.
    pPattern.addKeyListener(new java.awt.event.KeyListener() {

      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {

        // Only Ctrl sets the flag, but releasing any key clears it.
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
          pPattern.setCtrlKeyStatus(true);
        }
      }

      public void keyReleased(KeyEvent e) {
        pPattern.setCtrlKeyStatus(false);
      }
    });

    // Sets the panel's size before the first resize event; componentResized replaces it with 7/8
    // of the dialog's width.
    pPattern.PANEL_SIZE = PANEL_SIZE;

  }

  /**
   * The constructor ends by making the dialog visible, so creating it is enough to start the
   * editor.
   */
  public static void main(String[] args) {
    new PatternOut();

  }
  /**
   * Sets the panel's capacity and the scroll bar's first range, and is the starting pattern
   * length.
   */
  static final int SAMPLE_MAX = 262144;
  static final int OPTION_INVERSE = 0;
  static final int OPTION_PULL_HIGH = 1;
  static final int OPTION_PULL_LOW = 2;
  static final int BIT_WIDTH_MIN = 1;
  /**
   * Same limits the zoom actions apply with literal values: 1 and 25 pixels per sample.
   */
  static final int BIT_WIDTH_MAX = 25;
  /**
   * These values are also the slope list's indices: Falling 0, Rising 1.
   */
  static final int TRIGGER_RISING = 1;
  static final int TRIGGER_FALLING = 0;
  static final double TIME_STEP = 0.00000002;
  PatternPanel pPattern = new PatternPanel(SAMPLE_MAX);// panel includes graphy
  GoToAction goToBtn = null;
  bitsBtn bitsSet[] = new bitsBtn[16];
  myFileChooser fileChooser = new myFileChooser();
  myFileChooser fch = new myFileChooser();
  /**
   * Horizontal, starting at value 0 with an extent of 600 and a range of 0 to SAMPLE_MAX.
   */
  PatternScrollBar scrollBar = new PatternScrollBar(JScrollBar.HORIZONTAL, 0, 600, 0, SAMPLE_MAX);
  JComboBox freComboBox;
  /**
   * Pixels per sample and samples per column. The zoom actions change one only while the other is
   * 1, so after zooming at most one of them is above 1.
   */
  int bitWidth = 5;
  int subBitWidth = 1;
  /**
   * Current pattern length, changed by ReadAction and SetVisibleAction and used to cap the goto,
   * save and operation ranges.
   */
  int pointsLength = SAMPLE_MAX;
  int sampleLengthToSave = SAMPLE_MAX;
  int wantedPointsLength = -1;
  int currOption = OPTION_INVERSE;
  int PANEL_SIZE = 0;
  int paintingArea = 0;
  String headerLine1, headerLine2, headerLine3;
  boolean fileOpened = false;
  boolean fieldChanged = false;
  boolean timeStepFieldChanged = false;
  boolean triggerBoxChanged = false;
  double timeStep = TIME_STEP;
  double timeHz = 5E7;
  /**
   * Bounds of 50 MHz and 1 uHz that SaveAction clamps the frequency to.
   */
  static final int freMax = 50000000;
  static final double freMin = 0.000001;
  /**
   * Startup unit index and value for the frequency field, which SaveAction also restores after
   * rejecting bad text.
   */
  int freIndex = 4;
  int freField = 5;
  String latchEdge = "NEG";
  JDesktopPane desktop;
  MyInternalFrame inFramePattern = new MyInternalFrame("Pattern");
  MyInternalFrame inFrameOperation = new MyInternalFrame("Operation");
  MyInternalFrame inFrameMessage = new MyInternalFrame("Status");
  MyInternalFrame inFrameBits = new MyInternalFrame("Bits");
  JTextField currSampleField = new JTextField(1);
  JTextField currBitField = new JTextField(1);
  JTextField BitsPerPixelField = new JTextField(1);
  JTextField PixelWidthPerSampleField = new JTextField(1);
  JTextField timeStepField = new JTextField(1);
  JTextField edgeTriggerField = new JTextField(1);
  JTextField bitOperationField = new JTextField(1);
  JTextField sampleLengthField = new JTextField(1);
  JComboBox edgeTriggerComboBox = new JComboBox();
  JComboBox timeStepComboBox = new JComboBox();

  boolean flagVisaCreated = false;
  //Visa equipments
  boolean flagVisaConnection = false;
}
