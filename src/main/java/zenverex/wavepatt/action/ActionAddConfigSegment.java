/*
 * Adds a segment built in a configuration dialog to the target waveform; the dialog is created
 * once per action and keeps its last segment between uses.
 */
package zenverex.wavepatt.action;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToFullWaveform;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.config.SegmentConfigDialog;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentNoise;

public class ActionAddConfigSegment
        extends Action
        implements ReactionToWaveform,
        ReactionToFullWaveform {

    SegmentConfigDialog dialog;

    /**
     * the specified parent is a dialog.
     */
    public ActionAddConfigSegment(Dialog owner_) {
        super("Add Segment...",
                "Configure and add segment...");

        // The two constructors differ only in the owner type passed to the dialog.
        dialog = new SegmentConfigDialog(owner_);
        dialog.setTitle("Creating Segment...");
    }
    /**
     * the specified parent is a frame.
     */
    public ActionAddConfigSegment(Frame owner_) {
        super("Add Segment...",
                "Configure and add segment...");

        dialog = new SegmentConfigDialog(owner_);
        dialog.setTitle("Creating Segment...");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        UIUtilities.putDialogAtWindowCenter(dialog);

        Segment s = dialog.getSegment();
        // A noise segment kept from the last use has nextSeed called on it and is set back into
        // the dialog before the dialog is shown.
        if (s instanceof SegmentNoise) {
            ((SegmentNoise)s).nextSeed();
            dialog.setSegment(s);
        }
        dialog.setVisible(true);
        // Read again after setVisible returns; a null segment adds nothing.
        s = dialog.getSegment();
        if (s != null) {
            // A negative return from add means the segment was refused: the action beeps and
            // reports no selection or waveform change.
            if (ui.getTarget().add(s) < 0) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                ui.selectionChanged();
                ui.waveformChanged(true);
            }
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
