/*
 * Pastes clones of the copied segments. With a selection, they replace the selected segments,
 * starting at the first selected segment's offset. Without a selection, they are appended through
 * add. The UI is then notified.
 */
package zenverex.wavepatt.action;

import java.awt.Toolkit;

import zenverex.wavepatt.ReactionToClipboard;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

public class ActionSegmentPaste extends _ActionSelectionHandlerBase
	implements ReactionToClipboard
{

	public ActionSegmentPaste()
	{
		super(
			"Paste",
			"Paste segment(s) from clipboard"
		);
	}

	@Override	
	protected void handle( Segment[] segments_ )
	{

		synchronized(ui)
		{
			if (ui.getTarget() == null) return;
			WaveformEdit we = ui.getTarget();
			Segment[] copied_ = ui.getCopiedSegments();
			if (copied_ == null || copied_.length == 0) return;
			// Each clipboard entry is swapped in place for a clone before pasting.
			for ( int i=0; i<copied_.length; i++ ) copied_[i] = (Segment)copied_[i].clone();

			if (segments_ != null && segments_.length > 0)
			{
				int start_ = we.getSegmentStart( segments_[0] );
				int removedLength_ = Segment.getTotalLength( segments_ );
				int addedLength_ = Segment.getTotalLength( copied_ );
				// Capacity is checked before anything is removed. For example, current length 900,
				// minus 100 removed, plus 300 added gives 1100. If getLength is 1000, it beeps and
				// nothing changes.
				if ( we.getCurrentLength() - removedLength_ + addedLength_ > we.getLength() )
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				we.remove( segments_ );
				we.insert( start_, copied_ );
				ui.selectionChanged();
				ui.waveformChanged( true );
			}
			else
			{
				// A negative return is treated as a refusal: it beeps and sends no notifications.
				if ( we.add( copied_ ) < 0 )
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				ui.selectionChanged();
				ui.waveformChanged( true );
			}

		}

	}


}
