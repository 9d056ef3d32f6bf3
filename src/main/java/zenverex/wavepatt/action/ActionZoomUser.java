/*
 * Turns mouse gestures on the plot into zooms. A press inside the plot region grabs a graphics
 * context and starts a rubber-band rectangle, drags redraw it, and the release applies it. Button
 * 1 zooms into the rectangle, and any other button zooms out so that the current view shrinks into
 * the rectangle. Both paths clamp against the ranges in ZoomConstants and beep when they limit.
 * The wheel widens or narrows the view, only along one axis when the pointer is near that axis
 * alone.
 */
package zenverex.wavepatt.action;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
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
 * User Zoom mode
 * In this mode, the user can use the mouse to select a rectangular region
 * in the waveform viewer. A release of the mouse button in this mode zooms the
 * waveform view to that region.
 * Dragging the mouse with another button than mouse-1 down will make a dashed rectangle.
 * A release of that button zooms out according to the ratio of the outlined rectangle and inner rectangle
 */

public class ActionZoomUser extends Action implements
        MouseListener,
        MouseMotionListener,
        MouseWheelListener,
        ReactionToWaveform {
    final static float WHEEL_SCALE = 0.1f;

    /**
     * Increase this value to adjust the sensibility of clicking on plot axis to trigger mouse wheel behavior
     */
    final static float TRIGGER_DISTANCE = 10f;

    public ActionZoomUser() {
        super("Zoom", "Switch to zoom mode");
    }


    /**
     * Set on each press from the plot and read on release for the zoom-out geometry.
     */
    Rectangle plotRect; // size of plotting region
    /**
     * Drawing context taken from the plot on press and kept until the next press disposes it.
     */
    Graphics2D graphics;
    PlotPanel plot;

    /**
     * True only between a press inside the plot region and its release; drag and release do
     * nothing while it is false.
     */
    boolean zooming = false;
    int type = 0;

    /**
     * Pixel corners of the rectangle: start is the press point and end follows the pointer.
     */
    int startx, starty, endx, endy;

    Color
            zoominColor = Color.orange.brighter().brighter(),
            zoomoutColor = Color.green.brighter().brighter().brighter().brighter();


    static boolean debug = false;

    static final int ZOOM_IN = 0;
    static final int ZOOM_OUT = 1;

    /**
     * Draws in XOR mode, so drawing the same rectangle twice erases it; drag and release rely on
     * this to remove the previous outline before moving it. Width and height add one so that both
     * edge pixels are covered.
     */
    void _draw() {
        if (type == ZOOM_IN) {
            graphics.setXORMode(zoominColor);
        } else {
            graphics.setXORMode(zoomoutColor);
            // Zoom-out outlines are dashed, nine pixels on and six off.
            graphics.setStroke(
                    new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{9.0f, 6.0f}, endx));
        }
        graphics.drawRect(
                Math.min(startx, endx),
                Math.min(starty, endy),
                Math.abs(startx - endx) + 1,
                Math.abs(starty - endy) + 1);

        graphics.setPaintMode();
    }


    public boolean isSelectable() {
        return true;
    }

    public synchronized void mousePressed(MouseEvent e) {
        if (debug) System.out.println("USER ZOOMING MODE: " + e.toString().substring(0, 30));
        plot = ui.getTarget().getPlot();
        if (plot == null)
            return;
        if (graphics != null)
            graphics.dispose(); // the last press's context
        graphics = (Graphics2D) plot.getGraphics();
        if (graphics == null)
            return;

        plotRect = plot.getPlotRegion();

        // Any button other than button 1 means zoom out.
        type = e.getButton() == MouseEvent.BUTTON1 ? ZOOM_IN : ZOOM_OUT;
        startx = endx = e.getX();
        starty = endy = e.getY();

        // A press outside the plot region leaves zooming false, so the drag and release of this
        // gesture are ignored.
        if ((startx < plotRect.x) || (startx >= (plotRect.x + plotRect.width)) ||
                (starty < plotRect.y) || (starty >= (plotRect.y + plotRect.height))) {


            return;
        }
        zooming = true;
        _draw();
        if (debug) System.out.println("ZOOM START: " + startx + ", " + starty);
    }

    public synchronized void mouseReleased(MouseEvent e) {
        if (debug) System.out.println("USER ZOOMING MODE: " + e.toString().substring(0, 30));
        if (!zooming)
            return;
        // Erase the last outline before the end point moves.
        _draw();
        endx = e.getX();
        endy = e.getY();
        zooming = false;
        // A plain click, or a drag along a single row or column, encloses no area, so no zoom
        // happens.
        if (startx == endx || starty == endy)
            return;
        if (debug) System.out.println("ZOOM end: " + startx + "," + starty + "-->" + endx + "," + endy);
        // Order the corners so start is top-left and end is bottom-right; the widths and heights
        // below depend on this.
        if (startx > endx) {
            int tmp = startx;
            startx = endx;
            endx = tmp;
        }
        if (starty > endy) {
            int tmp = starty;
            starty = endy;
            endy = tmp;
        }

        float[] xx = plot.getXRange();
        float[] yy = plot.getYRange();

        if (type == ZOOM_IN) {

            // if the current view is already below the minimum range, just beep
            if (((xx[1] - xx[0]) < ZoomConstants.MIN_RANGE_X) &&
                    ((yy[1] - yy[0]) < ZoomConstants.MIN_RANGE_Y)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }


            float xmin, xmax;
            {
                xmin = plot.convertX(startx);
                xmax = plot.convertX(endx);
                // A selection narrower than MIN_RANGE_X in data units is widened about its middle
                // and mapped back to pixels. With the minimum of 5, a span of 10 to 12 becomes 8.5
                // to 13.5.
                if (xmax - xmin < ZoomConstants.MIN_RANGE_X) {
                    float mid = (xmax + xmin) / 2.0f;
                    xmax = mid + ZoomConstants.MIN_RANGE_X / 2;
                    xmin = mid - ZoomConstants.MIN_RANGE_X / 2;
                    startx = plot.convertX(xmin);
                    endx = plot.convertX(xmax);
                    Toolkit.getDefaultToolkit().beep();
                }
            }

            float ymin, ymax;
            {
                // The top pixel edge starty is taken as ymax and the bottom edge as ymin, matching
                // a pixel axis that grows downward.
                ymax = plot.convertY(starty);
                ymin = plot.convertY(endy);
                if (ymax - ymin < ZoomConstants.MIN_RANGE_Y) {
                    float mid = (ymax + ymin) / 2.0f;
                    ymax = mid + ZoomConstants.MIN_RANGE_Y / 2;
                    ymin = mid - ZoomConstants.MIN_RANGE_Y / 2;
                    endy = plot.convertY(ymin);
                    starty = plot.convertY(ymax);
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            plot.zoomi(startx, starty, endx, endy);

        } else {// zoom out by enclosing current zoomed region into new inner region

            // Same horizontal limit as the zoom-out button: one and a half times the target
            // length.
            int maxRangeX = ui.getTarget().getLength() * 3 / 2;

            if (((xx[1] - xx[0]) > maxRangeX) && ((yy[1] - yy[0]) > ZoomConstants.MAX_RANGE_Y)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // The plot width shrinks into the selected width, so the new view is that many times
            // wider: a 400-pixel plot with a 100-pixel selection gives 1600.
            int width = (endx - startx), outerwidth = plotRect.width * plotRect.width / width;

            // dx is how far the selection centre sits from the plot centre; scaling it by the same
            // ratio places the old view exactly inside the selection. With the plot at x 0, width
            // 400 and selection 50..150, dx is 100, the centre is 600 and the new span is
            // -200..1400, which maps 0..400 onto 50..150.
            int dx = plotRect.x + plotRect.width / 2 - (startx + endx) / 2;
            int outercx = plotRect.x + plotRect.width / 2 +
                    (int) (dx * ((float) plotRect.width / width));
            // The default keeps the present horizontal extent, which is used when this axis is
            // already at its limit.
            int x0 = plotRect.x, x1 = plotRect.x + plotRect.width - 1;
            // Pixel width that the maximum data range would fill at the current scale.
            int maxWidth = (int) (plotRect.width * maxRangeX / (xx[1] - xx[0]));

            if ((xx[1] - xx[0] >= maxRangeX)) {
                Toolkit.getDefaultToolkit().beep();
            } else if (outerwidth > maxWidth) {
                // Clamp to the maximum width plus one percent and recompute the centre with that
                // ratio.
                maxWidth = maxWidth * 101 / 100;
                outercx = plotRect.x + plotRect.width / 2 +
                        (int) (dx * ((float) plotRect.width / maxWidth));
                x0 = outercx - maxWidth / 2;
                x1 = outercx + maxWidth / 2;
                Toolkit.getDefaultToolkit().beep();
            } else {
                x0 = outercx - outerwidth / 2;
                x1 = outercx + outerwidth / 2;
            }

            // The vertical extent follows the same steps, with MAX_RANGE_Y as the limit.
            int height = (endy - starty), outerheight = plotRect.height * plotRect.height / height;

            int dy = plotRect.y + plotRect.height / 2 - (starty + endy) / 2;
            int outercy = plotRect.y + plotRect.height / 2 +
                    (int) (dy * ((float) plotRect.height / height));
            int y0 = plotRect.y, y1 = plotRect.y + plotRect.height - 1;
            int maxHeight = (int) (plotRect.height * ZoomConstants.MAX_RANGE_Y / (yy[1] - yy[0]));
            if ((yy[1] - yy[0]) >= ZoomConstants.MAX_RANGE_Y) {
                Toolkit.getDefaultToolkit().beep();
            } else if (outerheight > maxHeight) {

                maxHeight = maxHeight * 101 / 100;
                outercy = plotRect.y + plotRect.height / 2 +
                        (int) (dy * ((float) plotRect.height / maxHeight));
                y0 = outercy - maxHeight / 2;
                y1 = outercy + maxHeight / 2;
                Toolkit.getDefaultToolkit().beep();
            } else {
                y0 = outercy - outerheight / 2;
                y1 = outercy + outerheight / 2;
            }
            // Corners are in pixels of the current view, possibly outside the plot region.
            plot.zoomi(x0, y0, x1, y1);

        }

        ui.getTarget().repaint();
        ui.zoomChanged(false);
    }

    public synchronized void mouseDragged(MouseEvent e) {
        if (debug) System.out.println("USER ZOOMING MODE: " + e.toString().substring(0, 30));
        if (!zooming)
            return;
        _draw();
        endx = e.getX();
        endy = e.getY();
        _draw();
        if (debug) System.out.println("ZOOM: " + startx + "," + starty + "-->" + endx + "," + endy);

    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


    /**
     * Zooms around the current view: a positive rotation widens it and a negative one narrows it,
     * by SCALE of the span per notch.
     */
    public synchronized void mouseWheelMoved(MouseWheelEvent e) {
        PlotPanel plot = ui.getTarget().getPlot();
        if (plot == null)
            return;
        int x = e.getX(), y = e.getY();

        float[] xx = plot.getXRange();
        float[] yy = plot.getYRange();

        Rectangle r = plot.getPlotRegion();

        // Being within TRIGGER_DISTANCE pixels of the bottom or left edge of the plot region
        // counts as near that axis.
        boolean closeToXAxis_ = Math.abs((r.y + r.height) - y) <= TRIGGER_DISTANCE;
        boolean closeToYAxis_ = Math.abs(x - r.x) <= TRIGGER_DISTANCE;
        boolean closeToNoneOrBothAxes_ = !(closeToXAxis_ ^ closeToYAxis_); // either both are true or both are false

        float stepx = 0, stepy = 0;

        // Near only one axis, just that axis changes; near both or neither, both axes change. For
        // example, a span of 0..100 and one notch give a step of 10, so 0..100 becomes -10..110.
        if (closeToNoneOrBothAxes_ || closeToYAxis_) {
            float dy = yy[1] - yy[0]; // make it the same in termes of vertical div
            stepy = dy * e.getWheelRotation() * ZoomConstants.SCALE;
        }

        if (closeToNoneOrBothAxes_ || closeToXAxis_) {
            float dx = xx[1] - xx[0]; // make it the same in termes of horizontal scale
            stepx = dx * e.getWheelRotation() * ZoomConstants.SCALE;
        }
        plot.zoom(xx[0] - stepx, yy[0] - stepy, xx[1] + stepx, yy[1] + stepy);
        ui.getTarget().repaint();
        ui.zoomChanged(false);

    }


}
