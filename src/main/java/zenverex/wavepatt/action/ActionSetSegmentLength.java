/*
 * Lets the user pick the default segment length in a generic config dialog that edits this
 * action's segmentLength property. A committed value is stored in SegmentUtil and in the client
 * settings. The dialog writes through setSegmentLength while it is open, so the previous value is
 * saved first and restored on cancel. The default setting is 2000.
 */
package zenverex.wavepatt.action;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.GenericConfigDialog;
import zenverex.wavepatt.config.GenericConfigReactor;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentUtil;

public class ActionSetSegmentLength extends Action implements GenericConfigReactor
{
    public ActionSetSegmentLength()
    {
        super("Set default segment length...","Set default segment length...");
    }

    /**
     * Starts from SegmentUtil's current default, so the dialog first opens with that value.
     */
    private int segmentLength = SegmentUtil.getDefaultSegmentLength();
    private String segmentType = "Sine"; // only the sine segment type is used

    public void setSegmentLength(int length) { this.segmentLength = length; }
    public int getSegmentLength() { return this.segmentLength; }

    private GenericConfigDialog dialog;

    public void actionPerformed(ActionEvent e_)
    {
        // Registers the int spinner model for the segmentLength property, with "#0" format and
        // SegmentUtil's current default as its value, on every run before the dialog is shown.
        GenericConfigDialog.addNumberModelInt("segmentLength",int.class,"#0",SegmentUtil.getDefaultSegmentLength(),10,262144,100);
        if (dialog == null)
        {
            Frame owner_ = UIUtilities.getFrameAncestor(ui.getTargetPlot());
            dialog = new GenericConfigDialog(owner_,false);
            dialog.setTitle("Set Default Segment Length...");
        }

        UIUtilities.putDialogAtWindowCenter(dialog);
        dialog.setTarget(null,this);
        dialog.pack();
        Dimension d = dialog.getPreferredSize();
        // Widens the packed dialog by 50 pixels and keeps its packed height.
        dialog.setSize(new Dimension(d.width+50,d.height));
        dialog.setResizable(false);

        // Saved so that a cancel undoes whatever the dialog wrote into segmentLength.
        int previousSegmentLength = getSegmentLength();

        dialog.setVisible(true);

        if (! dialog.isCommit())
            setSegmentLength(previousSegmentLength);
        else
        {
            SegmentUtil.setDefaultSegmentLength(getSegmentLength());
            ui.getClientSettings().defaultSegmentLength(getSegmentLength());
        }
    }

    /**
     * Sets the property, SegmentUtil and the client settings to 2000 together, after which
     * isDefaultSetting returns true.
     */
    public void applyDefaultSetting()
    {
        setSegmentLength(2000);
        SegmentUtil.setDefaultSegmentLength(2000);
        ui.getClientSettings().defaultSegmentLength(2000);
    }

    public Segment[] resetSegments() { return null; }
    public void configChanged(WaveformEdit we_) {}
    public void doTrial(WaveformEdit we_) {}
    public boolean isDefaultSetting() { return this.getSegmentLength() == 2000; }

    public boolean isSelectable() { return false; }
}
