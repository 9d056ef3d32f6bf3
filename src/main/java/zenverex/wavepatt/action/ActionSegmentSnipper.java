/*
 * Implements snip mode. While the pointer is over the plot, a magenta XOR line follows it as a cut
 * preview. A left click splits the segment under the pointer into two pieces at that waveform
 * index. Mouse enter and exit, and associate and deassociate, switch between the scissor cursor
 * and the default cursor and draw or erase the preview line. All of these handlers share the
 * needErasePrevious flag, which records whether a line is on screen, so the next call knows to
 * remove it first.
 */
package zenverex.wavepatt.action;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToNonemptyWaveform;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformPlot;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentUtil;

public class ActionSegmentSnipper extends Action
	implements MouseListener, MouseMotionListener, MouseWheelListener, ReactionToNonemptyWaveform
{
	private static final boolean debug = false;

	private static final Color LINE_COLOR = Color.magenta;
	private static final Color LINE_COLOR_TMP = Color.white;

	private static final float WHEEL_SCALE = 0.1f;
	private static final float TRIGGER_DISTANCE = 10;

	public ActionSegmentSnipper()
	{
		super("Snip", "Switch to snip mode");
		createCursor();
	}

	private Cursor scissorCursor;
	private Cursor previousCursor;

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if( e.getButton() != MouseEvent.BUTTON1 ) return;

		WaveformEdit we = ui.getTarget();
		if( we == null ) return;

		Segment [] selected = we.getSelectedSegments();

		WaveformPlot plot = we.getPlot();

		// The pixel x is converted to a waveform index and rounded to the nearest one.
		int waveformX = Math.round( plot.convertX( e.getX() ) );

		Segment s = we.get( waveformX );
		if ( s == null )
			return;
		int sstart = we.getSegmentStart( s );
		
		// The segment is converted to point form before the break. The offset is relative to the
		// segment's start: a click at index 250 in a segment starting at 200 breaks at 50.
		s = SegmentUtil.toSegmentPoint( s );
		Segment [] ss = s.breakAt( waveformX - sstart );
		System.out.println("[SNIPPER] s0 = " + ss[0]);
		System.out.println("[SNIPPER] s1 = " + ss[1]);
		// If either half is missing, the waveform is left unchanged.
		if ( ss[0] == null || ss[1] == null ) return;

		// break the target segment at necessary place
		we.getWaveform().replace(sstart, ss[0]);
		// The first half now sits at sstart, so the second half goes right after it. With sstart
		// 200 and a first half of length 50, it is inserted at 250.
		int nextStart = sstart + ss[0].getLength();
		we.getWaveform().insert(nextStart, ss[1]);

		// tell the waveform about the change
		we.reform();
		// The selection captured before the split is applied again after reform.
		we.selectSegments( selected );
		we.setChanged(true);
		we.repaint();
		ui.waveformChanged(true);
		// After the repaint, the line is counted as not drawn, so the next move draws a new line
		// without erasing first.
		needErasePrevious = false;

	}

	@Override
	public void mouseEntered( MouseEvent e )
	{
		// On entering, the plot shows the scissor cursor and the preview is drawn without erasing
		// anything.
		WaveformPlot plot = ui.getTarget().getPlot();
		if( plot == null ) return;
		plot.setCursor( scissorCursor );
		
		drawCutLine( plot, e, false, true);
		needErasePrevious = true;
	}

	@Override
	public void mouseExited( MouseEvent e )
	{
		WaveformPlot plot = ui.getTarget().getPlot();
		if( plot == null ) return;
		plot.setCursor( Cursor.getDefaultCursor() );
		
		// Erases only if a line was drawn, and draws no new one.
		drawCutLine( plot, e, needErasePrevious, false );
		needErasePrevious = false;
	}

	@Override
	public void mouseMoved( MouseEvent e )
	{
		WaveformPlot plot = ui.getTarget().getPlot();
		if( plot == null ) return;
		
		drawCutLine(plot, e, needErasePrevious, true);
		needErasePrevious = true;
	}	

	/**
	 * There is no event here, so the pointer's screen position is converted to plot coordinates.
	 * The preview appears only if that point lies inside the half-open plot region.
	 */
	protected void associate(WaveformEdit we)
	{
		WaveformPlot plot = ui.getTarget().getPlot();
		if( plot == null ) return;		
		Point p = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, plot);
		Rectangle r = plot.getPlotRegion();
		if( p.x >= r.x && p.x < r.x + r.width && p.y >= r.y && p.y < r.y + r.height )
		{
			System.out.println("SNIP: associate: " +p);
			plot.setCursor( scissorCursor );
			drawCutLine( plot, null, needErasePrevious, true);
			needErasePrevious = true;

		}
	}

	/**
	 * Restores the default cursor and removes any preview line left on the plot.
	 */
	protected void deassociate( WaveformEdit we )
	{
		System.out.println("SNIP: deassociate " + we.getID());
		WaveformPlot plot = ui.getTarget().getPlot();
		if( plot == null ) return;		
		plot.setCursor( Cursor.getDefaultCursor() );

		drawCutLine( plot, null, needErasePrevious, false );
		needErasePrevious = false;

	}

	public synchronized void mousePressed( MouseEvent e )
	{ 
	}

	public synchronized void mouseReleased( MouseEvent e )
	{ 
	}

	public synchronized void mouseDragged( MouseEvent e ) 
	{ 
	}

	public synchronized void mouseWheelMoved( MouseWheelEvent e )
	{
		WaveformPlot plot = ui.getTarget().getPlot();
		if( plot == null ) return;

	}

	public boolean isSelectable() { return true; }

	///////////////////////////////////////////////////
	// private properties
	///////////////////////////////////////////////////

	private int cutLineX;
	/**
	 * True while a cut line drawn by this action is on the plot.
	 */
	private boolean needErasePrevious = false;

	/**
	 * Takes x from the event, or from the current pointer position when e is null. The old line is
	 * removed only if it has to move or drawing is off. A new line is added only if x changed or
	 * no old line is being kept. Repeated calls at the same x therefore leave the line alone,
	 * since the XOR add and remove come in pairs.
	 */
	private void drawCutLine( WaveformPlot plot, MouseEvent e, boolean toErasePrevious, boolean toDraw)
	{
		int newCutLineX = cutLineX;
		if(e != null)
		{
			newCutLineX = e.getX();
		}
		else
		{
			Point p = MouseInfo.getPointerInfo().getLocation();
			SwingUtilities.convertPointFromScreen(p, plot);
			newCutLineX = p.x;
		}

		if( toErasePrevious && (cutLineX != newCutLineX || !toDraw) )
		{
			plot.removeXorColor(LINE_COLOR);
		}

		if(toDraw && (cutLineX != newCutLineX || !toErasePrevious) )
		{
			cutLineX = newCutLineX;
			// At an x scale of 1 or more, the raw pixel is used. Below 1, the pixel is mapped to
			// an index, rounded, and mapped back.
			if( plot.getXScale() >= 1.0f )
			{
				plot.addXorColor(LINE_COLOR, cutLineX);
			}
			else
			{
				// snap the line to the nearest waveform point
				cutLineX = plot.convertX( (float)Math.round(plot.convertX(cutLineX)) );
				plot.addXorColor(LINE_COLOR, cutLineX);
			}
		}
		plot.repaint();
	}

	/**
	 * Builds a custom cursor from the cross32.gif resource next to this class, with hot spot
	 * (14,14). If that throws, the predefined crosshair is used.
	 */
	private void createCursor()
	{
		try
	    {
	        Toolkit toolkit = Toolkit.getDefaultToolkit();
	        Image cursorImage = toolkit.getImage( ActionSegmentSnipper.class.getResource("cross32.gif") );
	        Point cursorHotSpot = new Point(14, 14);
	        scissorCursor = toolkit.createCustomCursor(cursorImage, cursorHotSpot, "scissor");
	    }
	    catch( Exception e )
	    {
	    	scissorCursor = Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR );
	    }
	}
}
