/*
 * Pans the target plot's view with the mouse. A left drag moves the view by the pointer's
 * movement, and a left double click centres the clicked point. The wheel pans vertically when the
 * pointer is near the left edge of the plot region and horizontally when it is near the bottom
 * edge. Every pan calls zoomi with the region's pixel rectangle shifted by the offset, then
 * repaints and reports a zoom change. The drag state (panning, x, y) is set on press and read on
 * drag; exited decides which cursor is restored on release.
 */
package zenverex.wavepatt.action;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import zenverex.plot.PlotPanel;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;

/**
 * Specifies what is to happen during a pan action
 */

public class ActionPan extends Action
implements MouseListener, MouseMotionListener, MouseWheelListener,
ReactionToWaveform {

	// ===========  INSTANCE VARIABLES =============================

	// message constants
	private static final int  WHEEL_SCALE       = 20 ;  // mouse wheel sensitivity
	/**
	 * Measured in pixels from the left edge for vertical wheel panning and from the bottom edge
	 * for horizontal panning.
	 */
	private static final int  TRIGGER_DISTANCE  = 10 ;  // distance to edge of plot area within which mouse wheel works


	// cursor
	private Cursor handCursor;
	private Cursor graspCursor;

	private boolean exited = false;

	// ================= CONSTRUCTORS ===============================

	boolean panning ;
	/**
	 * Pointer position at the last press or drag, so each drag pans only by the step since the
	 * previous event.
	 */
	int     x,y;

	public ActionPan ( ) {super("Pan", ("Switch to pan mode")); createCursors(); panning=false;}
	public ActionPan ( String name_ ) {super(name_); createCursors(); panning=false;}

	// =================  METHODS  =================================

	@Override
	public synchronized void mouseWheelMoved (  MouseWheelEvent e ) {
		PlotPanel plot = ui.getTarget().getPlot();
		if ( plot == null ) return;
		int x = e.getX ( );
		int y = e.getY ( );
		Rectangle r = plot.getPlotRegion();
		int dx = 0, dy = 0;
		// One wheel notch moves a twentieth of the region: with a 400-pixel-high region, dy is 20.
		// Integer division gives 0 for regions under 20 pixels, and then no pan happens.
		if ( Math.abs (  x - r.x  ) <= TRIGGER_DISTANCE ) {
			// Pan along vertically moving mouse wheel
			dy = r.height * e.getWheelRotation ( ) / WHEEL_SCALE;
		}
		// Near the bottom-left corner both tests pass, and the view pans diagonally.
		if ( Math.abs (  -y + r.y + r.height  ) <= TRIGGER_DISTANCE ) {
			// Pan alone horizontally moving mouse wheel
			dx = r.width * e.getWheelRotation ( ) / WHEEL_SCALE;
		}
		// perform pan if appropriate
		if ( dx != 0 || dy != 0 ) {
			// dx is added to x but dy is subtracted from y, so the same wheel rotation moves the
			// view in opposite screen directions on the two axes.
			plot.zoomi ( r.x + dx, r.y - dy,r.x + r.width - 1 + dx,r.y + r.height - 1 - dy );
			ui.getTarget().repaint();
			ui.zoomChanged ( false );
		}
	}


	public synchronized void pan ( int dx, int dy ) {
		PlotPanel plot = ui.getTarget().getPlot();
		if ( plot == null ) return;
		Rectangle r = plot.getPlotRegion();
		if ( dx != 0 || dy != 0 ) {
			// The view shifts against the pointer's motion, so the content follows the pointer:
			// dragging 30 pixels right calls zoomi from r.x - 30.
			plot.zoomi ( r.x - dx, r.y - dy,r.x + r.width - 1 - dx,r.y + r.height - 1 - dy );
			ui.getTarget().repaint ( );
			ui.zoomChanged ( false );
		}
	}

	@Override
	public synchronized void mousePressed ( MouseEvent e ) {
		if ( ! isButton1Down ( e ) ) return;

		PlotPanel plot = ui.getTarget().getPlot();
		if ( plot != null ) plot.setCursor ( graspCursor );

		// Only a press with the left button down starts a pan; drags without one are ignored.
		panning = true;
		x = e.getX();  y = e.getY();
	}


	@Override
	public synchronized void mouseReleased ( MouseEvent e ) {
		PlotPanel plot = ui.getTarget().getPlot();
		if ( plot != null ) plot.setCursor ( exited?Cursor.getDefaultCursor():handCursor );
		panning = false;
	}


	@Override
	public synchronized void mouseDragged ( MouseEvent e ) {
		if ( ! panning ) return;

		PlotPanel plot = ui.getTarget().getPlot();
		if ( plot == null ) return;

		int dx = e.getX() - x, dy = e.getY() - y;
		// The position is updated before panning, so the next delta is measured from this event.
		x = e.getX();  y = e.getY();
		pan ( dx, dy );
	}


	@Override
	public synchronized void mouseClicked ( MouseEvent e ) {
		if ( MouseEvent.BUTTON1 != e.getButton ( ) ) return;
		if ( e.getClickCount() <= 1 ) return;

		PlotPanel plot = ui.getTarget().getPlot();
		if ( plot == null ) return;

		Rectangle r = plot.getPlotRegion();
		// Offset from the click to the region's centre. With a region starting at x 0, 400 pixels
		// wide, a click at 300 gives dx -100; the view moves 100 pixels right and the clicked
		// point lands at 200.
		int dx = r.x + r.width/ 2 - e.getX(), dy = r.y + r.height / 2 - e.getY();
		pan ( dx, dy );
	}


	@Override
	public void mouseEntered ( MouseEvent e ) {
		exited = false;
		PlotPanel plot = ui.getTarget().getPlot();
		// Shows the grasp cursor if the left button is still held, as when a drag comes back into
		// the plot.
		if ( plot != null ) plot.setCursor ( (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK? graspCursor: handCursor );
	}


	@Override
	public void mouseExited ( MouseEvent e ) {
		exited = true;
		PlotPanel plot = ui.getTarget().getPlot();
		// While the left button is down, the grasp cursor stays during a drag outside the plot.
		if ( plot != null && ! isButton1Down ( e ) ) {
			System.out.println ( "DEFAULT CURSOR" );
			plot.setCursor ( Cursor.getDefaultCursor() );
		}

	}

	@Override public void mouseMoved ( MouseEvent e ) { }

	@Override
	public boolean isSelectable ( ) {
		return true;
	}

	private boolean isButton1Down ( MouseEvent e ) {
		return ( e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK ) ==	MouseEvent.BUTTON1_DOWN_MASK;
	}

	private void createCursors ( ) {
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit ();
			//       small:16, middle:24. large:32
			handCursor = toolkit.createCustomCursor
			( toolkit.getImage(ActionPan.class.getResource("hand32.gif")),new Point ( 5, 5 ), "hand" );
			graspCursor = toolkit.createCustomCursor
			( toolkit.getImage(ActionPan.class.getResource("hand_grasp32.gif")), new Point ( 5, 5 ), "hand" );
		}
		catch ( Exception e ) {handCursor = Cursor.getDefaultCursor();graspCursor = Cursor.getDefaultCursor();}
	}

}
