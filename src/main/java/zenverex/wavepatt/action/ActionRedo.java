/*
 * Redoes the last undone edit. ui.redo returns the state to restore, or null when there is nothing
 * to redo. The target editor copies that state in place, and the UI is then told that the waveform
 * and the selection changed.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;

/**
 * Specifies what is to happen during a redo action
 */
public class ActionRedo extends Action
                                    implements ReactionToWaveform
{

    // ==================  CONSTRUCTOR ==================
    public ActionRedo ( ) {
        super ( "Redo" );
    }

    // ==================     METHODS  ==================
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	// redo and update editor
    	try {
	        WaveformEdit    we = ui.redo();
	        if ( we != null ) {
	        	// The target's ID is read before duplicate and written back afterwards, so the
	        	// target waveform keeps its own ID whatever duplicate copies.
	        	int id = ui.getTarget().getID();
	            ui.getTarget().duplicate( we );
	            ui.getTarget().getWaveform().setID(id);
	            
	            ui.waveformChanged(false);
	            ui.selectionChanged ( );
	        }
    	}
    	catch (IOException excp) {
    		// don't expect this
    		excp.printStackTrace();
    	}
    }
}
