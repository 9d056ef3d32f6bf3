/*
 * Cuts the selected segments. They are removed from the target waveform, the UI is told that the
 * selection and the waveform changed, and whatever remove returned is stored as the copied
 * segments.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wf.Segment;

public class ActionSegmentCut extends _ActionSelectionHandlerBase
	implements ReactionToSelection
{

	public ActionSegmentCut()
	{
		super(
			"Cut",
			"Cut segment(s) to clipboard"
		);
	}

	@Override	
	protected void handle( Segment[] segments_ )
	{

		if (segments_ == null || segments_.length == 0) return;
		synchronized( ui )
		{
			if (ui.getTarget() != null)
			{
				segments_ = ui.getTarget().remove( segments_ );
				ui.selectionChanged();
				ui.waveformChanged(true);
				// If remove returns nothing, the clipboard keeps its old content, although both
				// change notifications have already fired.
				if (segments_ == null || segments_.length == 0) return;
				ui.setCopiedSegments( segments_ );
			}
		}

	}



}
