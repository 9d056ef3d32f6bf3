/*
 * Appends a new segment of a named type to the target waveform. A plain invocation uses the stored
 * segment length. The configuration path first clamps that length to the free room, registers the
 * segmentLength number model again with those bounds and opens a dialog. The stored length is
 * restored if that dialog is not committed. The same stored length also drives configChanged and
 * doTrial, which resize the editor passed to them.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ConfigurableAction;
import zenverex.wavepatt.ReactionToFullWaveform;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.GenericConfigDialog;
import zenverex.wavepatt.config.GenericConfigReactor;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentUtil;

public class ActionAddSegment
        extends Action
        implements ReactionToWaveform,
        ReactionToFullWaveform,
        GenericConfigReactor, ConfigurableAction {

    private GenericConfigDialog dialog;
    private int segmentLength = SegmentUtil.getDefaultSegmentLength();
    private String segmentType = "Sine";
    /**
     * If it is true, for each constructed Segment object,
     * the length use the default value i.e. the value returned
     * by {@link zenverex.wf.segment.SegmentUtil#getDefaultSegmentLength()
     * #getDefaultSegmentLength()}.
     */
    private boolean useDefault = true; // to indicate the default value, not yet be reset

    static {
        // Registers the segmentLength number model once, at class load; actionPerformed registers
        // the same name again with the clamped length and the free room.
        GenericConfigDialog.addNumberModelInt(
                "segmentLength",
                int.class,
                "#0",
                SegmentUtil.getDefaultSegmentLength(),
                10,
                Integer.MAX_VALUE,
                100);
    }

    ActionAddSegment() {
        super("Add Segment");
    }

    /**
     * Creates the action for the given segment type.
     */
    public ActionAddSegment(String segmentType_) {
        super(segmentType_);
        segmentType = segmentType_;
    }

    public void setSegmentLength(int length) {
        segmentLength = length;
        // useDefault is true only when the length equals the current default: setting the default
        // value keeps tracking it, while any other value pins the length.
        useDefault = (segmentLength == SegmentUtil.getDefaultSegmentLength());
    }

    public int getSegmentLength() {
        return segmentLength;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WaveformEdit we = ui.getTarget();
        if (we == null) {
            return;
        }

        Segment s = SegmentUtil.createSegment(segmentType);
        if (s == null) {
            return;
        }
        if (useDefault) {
            // While the default is being tracked, the length is refreshed here, so a changed
            // default is picked up at each add.
            segmentLength = SegmentUtil.getDefaultSegmentLength();
        }
        if (shouldConfigurationBeOn(e)) {
            System.out.println("[ADD_SEGMENT] control down");
            if (dialog == null) {
                Frame owner_ = UIUtilities.getFrameAncestor(ui.getTargetPlot());
                dialog = new GenericConfigDialog(owner_, false);
                dialog.setTitle("Set Segment Length...");
            }
            // Free room in samples: with a full length of 4000 and 3500 in use, max is 500, and a
            // stored 1000 is clamped to 500; with no room, nothing is added.
            int max = we.getLength() - we.getCurrentLength();
            if (max < 1) {
                return;
            }
            System.out.println("[ADD_SEGMENT] max = " + max);
            int length = segmentLength > max ? max : segmentLength;
            s.setLength(length);
            // Taken before the clamp, so cancelling restores the user's earlier value.
            int previousSegmentLength = getSegmentLength();
            // This also recomputes useDefault, so a clamped value stops tracking the default until
            // a cancel restores the previous length.
            setSegmentLength(length); // segment length is changed by segmentLength

            GenericConfigDialog.addNumberModelInt(
                    "segmentLength",
                    int.class,
                    "#0",
                    length,
                    1,
                    max,
                    100);

            UIUtilities.putDialogAtWindowCenter(dialog);
            dialog.setTarget(new Segment[]{s}, this);
            dialog.pack();
            dialog.setResizable(false);
            dialog.setVisible(true);
            if (!dialog.isCommit()) {
                setSegmentLength(previousSegmentLength);
                return;
            }
        }
        // The length applied comes from the stored field, so the unclamped stored length is used
        // when the dialog is skipped; add may then refuse the segment, which beeps.
        s.setLength(getSegmentLength());
        if (we.add(s) >= 0) {
            ui.selectionChanged();
            ui.waveformChanged(true);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    @Override
    public void applyDefaultSetting() {
        setSegmentLength(SegmentUtil.getDefaultSegmentLength());
        // Needs the dialog that a configured add creates; only its first segment is reset to the
        // default length.
        Segment[] ss = dialog.getSegments();
        ss[0].setLength(segmentLength);
        dialog.setTarget(ss, this);
    }

    @Override
    public Segment[] resetSegments() {
        return ui.getTarget().getSelectedSegments();
    }

    @Override
    public void configChanged(WaveformEdit we) {
        we.resize(segmentLength);
    }

    @Override
    public void doTrial(WaveformEdit we) {
        we.resize(segmentLength);
    }

    @Override
    public boolean isDefaultSetting() {
        return getSegmentLength() == SegmentUtil.getDefaultSegmentLength();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
