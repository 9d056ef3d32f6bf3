/*
 * Selects the whole waveform as one region, from 0 to its current length, and notifies the UI. It
 * runs through the action event, or through selectAll with a key event that must be Ctrl+A.
 * reactToSelection enables it only when the waveform has segments and fewer of them are selected
 * than exist. reactToWaveform sets it disabled.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

public class ActionSelectAll extends Action
	implements ActionListener, ReactionToWaveform, ReactionToSelection
{

	public ActionSelectAll()
	{
		super("Select all", "Select all the semgnets in the waveform");
	}

	public void actionPerformed( ActionEvent e )
	{ selectAll(null); }

	void selectAll( KeyEvent e )
	{
		// A null event counts as Ctrl+A, which is how actionPerformed reaches the selection.
		boolean controlDown_ = (e == null) || ((e.getModifiers() & InputEvent.CTRL_MASK) != 0);
		if (! controlDown_) return;
		int keycode_ = e == null ? KeyEvent.VK_A : e.getKeyCode();
		if( keycode_ != java.awt.event.KeyEvent.VK_A ) return;

		synchronized(ui)
		{
			WaveformEdit we = ui.getTarget();
			if( we == null ) return;
			// A single region covers everything from 0 to the current length, not one region per
			// segment.
			ui.getTargetPlot().selectRegion( 0, we.getCurrentLength() );
			we.repaint();
			ui.selectionChanged();
		}
	}



	public boolean isSelectable() { return false; }

	public void reactToSelection( WaveformEdit we, Segment [] selectedSegments )
	{
		if( we == null )
		{
			setEnabled( false );
		}
		else
		{
			Segment [] ss = we.getAll();
			// With 5 segments, it stays enabled when nothing or 4 segments are selected, and is
			// disabled when all 5 are.
			setEnabled(ss != null && ss.length > 0 && (selectedSegments == null || ss.length > selectedSegments.length));
		}
	}

	public void reactToWaveform( boolean hasWaveform )
	{ setEnabled( false ); }

}
