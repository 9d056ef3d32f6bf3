package zenverex.wavepatt.action;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToNonemptyWaveform;

/**
 * Print action with no handler of its own; the enabled state comes from
 * ReactionToNonemptyWaveform.
 */
public class ActionFilePrint
        extends Action
        implements ReactionToNonemptyWaveform {

    public ActionFilePrint() {
        super("Print...", "Print Waveform...");
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
