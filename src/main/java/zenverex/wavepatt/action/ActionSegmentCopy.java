/*
 * Copies the selected segments into the UI clipboard as clones. If the plot has selected regions,
 * they are cleared and the plot is locked and repainted. A new thread then runs run(), which waits
 * on the plot while it is locked, reselects those regions and does the copy. Otherwise run()
 * executes inline on the caller's thread.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformPlot;
import zenverex.wf.Segment;

public class ActionSegmentCopy extends _ActionSelectionHandlerBase
	implements Runnable, ReactionToSelection
{

	public ActionSegmentCopy()
	{
		super(
			"Copy",
			"Copy segment(s) to clipboard"
		);
	}

	@Override	
	protected synchronized void handle( Segment[] segments_ )
	{

		if (segments_ == null || segments_.length == 0) return;
		// run() reads segments, whether it runs here or on its own thread.
		segments = segments_;
		WaveformPlot plot = ui.getTargetPlot();
		if (plot != null)
		{
			regions = plot.getSelectedRegions();
			if (regions != null)
			{
				plot.deselectRegions();
				synchronized( plot ) {
					plot.lock();
					plot.repaint();
				}

				// run() is synchronized on this action, so the new thread can enter it only after
				// handle returns.
				new Thread(this).start();
			}
			else
			{
				run();
			}
		}
		else
		{
			run();
		}

	}

	/**
	 * Passed from handle to run. Both are cleared at the end of run, so the next call starts
	 * empty.
	 */
	Segment[] segments;
	float[][] regions;
	public synchronized void run()
	{
		WaveformPlot plot = ui.getTargetPlot();
		if (plot != null && regions != null)
		{
			synchronized( plot ) {
				if (plot.isLocked())
				{
					// Waits for a notify on the plot. Any exception, interruption included, is
					// swallowed and the copy goes ahead.
					try { plot.wait(); } catch ( Exception se ) {}
				}
			}
			for ( int i=0; i < regions.length; i++ )
				plot.selectRegion( regions[i][0], regions[i][1] );
			plot.repaint();
		}
		synchronized( ui )
		{
		if (ui.getTarget() != null)
		{
			// Each entry is replaced in place by its clone before the array goes to the clipboard.
			for ( int i=0; i<segments.length; i++ ) segments[i] = (Segment)segments[i].clone();
			ui.setCopiedSegments( segments );
		}
		}
		segments = null;
		regions = null;
		
	}



}
