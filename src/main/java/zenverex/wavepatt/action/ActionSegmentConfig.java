/*
 * Edits one selected segment through a dialog. A clone of the segment goes into the dialog. If the
 * dialog hands back a segment that differs from the original, that segment replaces the original
 * at the original's start offset, and the waveform is marked changed.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.Toolkit;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.ReactionToOneSelection;
import zenverex.wavepatt.config.SegmentConfigDialog;
import zenverex.wf.Segment;

public class ActionSegmentConfig extends _ActionSelectionHandlerBase
	implements ReactionToOneSelection
{

	/**
	 * Created on first use and then reused. Its owner is the frame that held the target plot at
	 * that first call.
	 */
	SegmentConfigDialog dialog;

	public ActionSegmentConfig()
	{
		super("Configure single segment...");
	}

	@Override	
	protected void handle( Segment[] segments_ )
	{
		// Any selection other than exactly one segment only beeps.
		if (segments_ == null || segments_.length != 1)
		{
			Toolkit.getDefaultToolkit().beep();
		}
		else
		{

			synchronized(ui) {
				if (ui.getTarget() == null) return;
				Segment s = segments_[0];
				if (dialog == null)
				{
					Frame owner_ = UIUtilities.getFrameAncestor( ui.getTargetPlot() );
					dialog = new SegmentConfigDialog(owner_);
					dialog.setTitle("Configuring Segment...");
				}
				UIUtilities.putDialogAtWindowCenter(dialog);
				// The dialog gets a clone, so s stays as it was for the equality test and the
				// start lookup below.
				dialog.setSegment( (Segment)s.clone() );
				dialog.setVisible(true);
				Segment s2 = dialog.getSegment();
				// A null result or an equal segment leaves the waveform untouched.
				if (s2 != null && !s2.equals(s))
				{
					int start_ = ui.getTarget().getSegmentStart(s);
					ui.getTarget().replace( start_, s2 );
					ui.getTarget().setChanged(true);
					ui.waveformChanged(true);
				}

			}
		}
	}



}
