/*
 * Lets the user draw straight lines into the waveform by clicking from point to point. The first
 * left click fixes a start, and mouse moves show a rubber-band line to the pointer. Each later
 * left click writes the line from the start to the pointer into the waveform, and that end becomes
 * the next start. The preview is drawn in XOR mode, so drawing the same line again erases it;
 * every handler that replaces or ends the preview first redraws the old one. The plot field is set
 * in mouseEntered and read by the click and move handlers.
 */
package zenverex.wavepatt.action;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
public class ActionLine extends Action implements
MouseListener, MouseMotionListener,
KeyListener,ReactionToSelection {

	// ==================== INSTANCE VARIABLES ===================

	private static final boolean  debug           = false ;

	/**
	 * In XOR mode against the temporary colour, pixels in the line colour and pixels in the
	 * temporary colour swap, so drawing a line twice restores the plot.
	 */
	private static final Color    LINE_COLOR      = Color.red ;
	private static final Color    LINE_COLOR_TMP  = Color.yellow ;

	private Rectangle    plotRect;
	private Graphics2D   graphics;
	private WaveformPlot         plot;

	// laster draw line position
	private int  lineStartx;
	private int  lineStarty;
	/**
	 * Pixel coordinates of the preview line. An end equal to the start means no preview is on
	 * screen, and then nothing is erased.
	 */
	private int  lineEndx;
	private int  lineEndy;

	// lineStartx/End and lineStarty/End 绘制过程中前2点的坐标记录
	// 应对拿点绘制,画直线,右键停止时删除未完成的line.
	private boolean drawing =false ;

	// ==================== CONSTRUCTORS ===========================

	public ActionLine ( ) {
		super("Line" , "Switch to line mode");
	}

	// ==================== METHODS  ===============================

	Graphics2D _getGraphics ( ) {
		// Also stores the target's plot in the plot field that the other handlers use.
		plot =  ui.getTarget().getPlot();
		if (  plot ==  null ) return null;
		return (Graphics2D)plot.getGraphics();
	}

	// ---- MouseListener and MouseMotionListener methods ----

	@Override
	public synchronized void mouseClicked(MouseEvent e) {
		// The single click that comes before a double click has already been handled, so the
		// second click only stops drawing.
		if ( e.getClickCount()  > 1) {  // double click
			drawing = false;
			return;
		}

		if ( ! drawing ) {
			// 开始不能右键
			if ( MouseEvent.BUTTON1 != e.getButton()) return;
			// Start and end are the same point, so the first move draws a preview without erasing
			// anything.
			lineStartx = lineEndx = e.getX()  ;  // xi
			lineStarty = lineEndy = getY(e.getY());
			drawing = true;
			return;
		}

		// The preview is XOR-drawn, so redrawing it here erases it before the line is committed or
		// drawing stops.
		if ( lineStartx != lineEndx || lineStarty != lineEndy ) { // not draw finished line
			drawLine ( lineStartx,lineStarty,lineEndx,lineEndy );
		}

		// a click with another button ends the line mode
		if ( MouseEvent.BUTTON1 != e.getButton() ) {
			drawing = false;
			return;
		}

		// lineEnd can be lineStart if user double click on start point
		// modifing waveform
		WaveformEdit we = ui.getTarget();
		// x is rounded to a whole sample index, while y stays in data units.
		ActionUtil.setLine ( we,
				Math.round (plot.convertX (  lineStartx ) ),plot.convertY ( lineStarty),
				Math.round (plot.convertX (  lineEndx )  ),plot.convertY ( lineEndy) );
		we.setChanged(true);
		we.repaint();
		ui.waveformChanged(true);
		// Chains the lines: the committed end becomes the next start, with start again equal to
		// end.
		lineStartx = lineEndx; lineStarty = lineEndy;
	}

	@Override
	public synchronized void mouseMoved(MouseEvent e) {
		if ( !drawing ) return;

		if ( lineStartx != lineEndx || lineStarty != lineEndy )
			drawLine ( lineStartx, lineStarty, lineEndx, lineEndy );

		lineEndx = e.getX();
		lineEndy = getY(e.getY());
		drawLine ( lineStartx, lineStarty, lineEndx, lineEndy );
	}

	/**
	 * Converts a pixel y to data units, clamps it to the Y mark range and converts it back, so a
	 * line cannot leave that range. For example, with a maximum of 1.0, a pointer above it snaps
	 * to the pixel row of 1.0.
	 */
	int getY (   int yi  ) {
		float y =  plot.convertY ( yi );
		WaveformEdit we = ui.getTarget();
		float ymax = we.getYMarkMax();
		if ( y > ymax ) y = ymax;
		else {
			float ymin = we.getYMarkMin();
			if ( y < ymin ) y = ymin;
		}

		return plot.convertY(y);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		plot = ui.getTarget().getPlot();
		if ( plot != null ) plot.setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the plot drops an unfinished line and erases its preview.
		if ( plot != null ) plot.setCursor( Cursor.getDefaultCursor() );
		if ( !drawing ) return;
		if ( lineStartx != lineEndx || lineStarty != lineEndy )
			drawLine ( lineStartx, lineStarty, lineEndx, lineEndy );
		drawing = false;
	}

	@Override public void mouseReleased(MouseEvent e) {   }

	@Override public void mouseDragged(MouseEvent e) {  }

	@Override public void mousePressed(MouseEvent e) {    }

	@Override public void keyPressed(KeyEvent e) {    }

	@Override public void keyTyped(KeyEvent e) {   }

	@Override
	public synchronized void keyReleased(KeyEvent e) {
		int keycode_ = e.getKeyCode ();
		// Escape cancels only an unfinished line, erasing its preview as mouseExited does.
		if ( keycode_ != KeyEvent.VK_ESCAPE ) return;
		if (!drawing) return;

		if ( lineStartx != lineEndx || lineStarty != lineEndy )
			drawLine ( lineStartx, lineStarty, lineEndx, lineEndy );

		drawing = false;
	}

	// ===============  PRIVATE METHODS ==============

	private void drawLine ( int lineStartx, int lineStarty, int lineEndx, int lineEndy ) {
		// lineEnd can be lineStart if user double click on start point
		// must do a conversion with xMin and xScale here because we are not
		// sure whether dragging exits plot area before end of this method
		if ( plot == null ) return;

		// Uses a fresh Graphics on each call, clipped to the plot area and disposed at the end.
		Graphics2D g2d = (Graphics2D)plot.getGraphics();
		plot.clipPlotArea   ( g2d );
		g2d.setColor ( LINE_COLOR );
		g2d.setXORMode ( LINE_COLOR_TMP );

		// When the scale is below 1, each x snaps to the pixel of the nearest whole sample index,
		// which is where the committed line will land.
		if ( plot.getXScale () >= 1  ) g2d.drawLine( lineStartx,lineStarty,lineEndx,lineEndy );
		else g2d.drawLine ( plot.convertX ( (float) Math.round (plot.convertX (  lineStartx ) ) ),lineStarty,
				plot.convertX ( (float) Math.round ( plot.convertX ( lineEndx ) ) ),lineEndy );
		g2d.dispose ();
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

}
