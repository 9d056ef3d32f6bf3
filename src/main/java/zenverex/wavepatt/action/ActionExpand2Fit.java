/*
 * Grows the used part of the target waveform to its full length while keeping the current
 * selection; the action is enabled only for a non-empty waveform that is not full.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToNonemptyWaveform;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

public class ActionExpand2Fit
        extends Action
        implements ReactionToNonemptyWaveform {

    public ActionExpand2Fit() {
        super("Expand to fit", "Expand current segments to full waveform length");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        WaveformEdit we = ui.getTarget();
        if (we == null) {
            return;
        }

        int currentLength = we.getCurrentLength();
        int length = we.getLength();
        if (currentLength == length) {
            return;
        }
        // The selection is saved before the length changes and reform, and selectSegments restores
        // it afterwards.
        Segment[] ss = we.getSelectedSegments();
        // The waveform's length is first set to the used length and then resized to the full
        // length.
        we.getWaveform().setLength(currentLength);
        we.getWaveform().resize(length);
        we.reform();
        we.setChanged(true);

        we.selectSegments(ss);

        we.repaint();
        ui.waveformChanged(true);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void reactToNonemptyWaveform(WaveformEdit we, boolean isEmpty) {
        setEnabled(!isEmpty && !we.isFull());
    }
}
