/*
 * Opens the pattern out configuration dialog. On first use the dialog is created with the frame
 * around the target plot as owner and centred; later calls show the same dialog again at its
 * current position.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.PatternOut;

/**
 * Specifies what is to happen during a Pattern out action
 */

public class ActionPattOut extends Action  {

	private JDialog  dialog;

	public ActionPattOut ( ) {
		super("Pattern out..." , "Editing the data of pattern out");
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		if ( dialog == null ) {
			Frame owner = UIUtilities.getFrameAncestor( ui.getTargetPlot() );
			dialog = new PatternOut( owner, "PatternOut" );
			dialog.setTitle( "Pattern Out Configure" );
			UIUtilities.putDialogAtWindowCenter( dialog );
		}
		dialog.setVisible( true );
	}
}
