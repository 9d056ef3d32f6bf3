/*
 * Removes the selected segments from the target waveform and notifies the UI, without touching the
 * clipboard. It also listens for the Delete key.
 */
package zenverex.wavepatt.action;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import zenverex.wf.Segment;

public class ActionSegmentDelete extends _ActionSelectionHandlerBase
	implements KeyListener
{

	public ActionSegmentDelete()
	{
		super(
			"Delete",
			"Delete selected segment(s)"
		);
	}

	@Override	
	protected void handle( Segment[] segments_ )
	{

		if (segments_ == null || segments_.length == 0) return;
		synchronized(ui)
		{
			if (ui.getTarget() != null)
			{
				// The array that remove returns is not used afterwards.
				segments_ = ui.getTarget().remove(segments_);
				ui.selectionChanged();
				ui.waveformChanged(true);
			}
		}

	}



	public synchronized void keyReleased(KeyEvent e)
	{
		int keycode_ = e.getKeyCode();
		// Reacts on key release, not on press. It calls the inherited action handler with a null
		// event.
		if (keycode_ == KeyEvent.VK_DELETE) actionPerformed(null);
	}

	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

}
