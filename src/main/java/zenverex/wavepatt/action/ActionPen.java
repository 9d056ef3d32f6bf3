/*
 * Draws freehand into the waveform. A left press starts a stroke, and each left-button drag writes
 * a line from the previous point to the pointer through ActionUtil.setLine. The release reports
 * the change to the UI once per stroke. Points are kept as a whole sample index and a y in data
 * units, clamped to the Y mark range.
 */
package zenverex.wavepatt.action;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformPlot;

/**
 * Handles user input on actions
 */
public class ActionPen extends Action implements MouseListener, MouseMotionListener, ReactionToSelection {

	// ==================== INSTANCE VARIABLES ===================


	Rectangle    plotRect;
	Graphics2D   graphics;
	WaveformPlot plot;

	// 中点,通常点下按住的起、终点
	int lastx;
	/**
	 * The previous point of the stroke, as a sample index and a data y, not in pixels.
	 */
	float lasty;

	// ==================== CONSTRUCTORS ===========================

	public ActionPen ( ) {
		super("Pen", "Switch to pen mode" );
	}

	boolean drawing = false;
	boolean changed = false;
	static boolean debug = false;
	// ==================== METHODS  ===============================

	@Override
	public synchronized void mousePressed(MouseEvent e) {
		if (debug) System.out.println( "PEN MODE: " + e.toString().substring(0, 30));
		if ( e.getButton() != MouseEvent.BUTTON1 ) return;

		plot = ui.getTarget().getPlot();
		if ( plot == null ) return;

		graphics = (Graphics2D)plot.getGraphics();
		if ( graphics == null ) return;

		// Passing the press to mouseDragged writes a point at the pressed spot, so a click without
		// a drag also draws.
		mouseDragged(e);
	}

	@Override
	public synchronized void mouseDragged(MouseEvent e) {
		if ( (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0 ) return; // left button only, as in mousePressed
		int x =  Math.round( plot.convertX( e.getX() ));
		float y =  plot.convertY( e.getY() );

		// At the first point of a stroke, the last point equals the current one, so the first
		// setLine covers a single sample.
		if ( ! drawing ) {
			lastx = x;
			lasty = y;
			drawing = true;
			changed = false;
		}

		if ( debug ) System.out.println( (drawing?"[DRAW] ":"[DRAW] START ") + x + ", " + (Math.round(y*100f)/100d) + " <-- " + lastx + ", " + (Math.round(lasty*100f)/100d) );

		// get waveform to modify
		WaveformEdit we = ui.getTarget();
		if (we != null) {
			float ymax = we.getYMarkMax();
			// For example, with a maximum of 1.0 and the pointer at 1.3, y becomes 1.0, and that
			// clamped value is also kept as the next start.
			if ( y > ymax ) y = ymax;
			else {
				float ymin = we.getYMarkMin();
				if ( y < ymin )
					y = ymin;
			}

			// Only a call that reports a change marks the edit as changed and repaints.
			if ( ActionUtil.setLine(we, x, y, lastx, lasty)) {
				we.setChanged(true);
				we.repaint();
				changed = true;
			}
		}

		lastx = x;
		lasty = y;
	}


	@Override
	public synchronized void mouseReleased(MouseEvent e) {
		drawing = false;
		if ( changed ) {
			// The change is reported here rather than on each drag, so a whole stroke counts as
			// one change.
			ui.waveformChanged(true);
			changed = false;
			System.out.println("[PEN] changed done");
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		plot = ui.getTarget().getPlot();
		if ( plot != null )
			plot.setCursor(Cursor .getPredefinedCursor (Cursor .CROSSHAIR_CURSOR) );
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if ( plot != null )
			plot.setCursor( Cursor.getDefaultCursor() );
	}

	@Override public void mouseMoved(MouseEvent e) {   }

	@Override public void mouseClicked(MouseEvent e) {  }

	@Override
	public boolean isSelectable() {
		return true;
	}

}
