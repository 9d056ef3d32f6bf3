package zenverex.wavepatt.action;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import zenverex.plot.PlotPanel;
import zenverex.wavepatt.Action;

/**
 * User Zoom mode
 * In this mode, the user can use the mouse to select a rectangular region 
 * in the waveformedit viewer. A release of the mouse button in this mode zooms the 
 * waveformedit view to that region.
 * Dragging the mouse with another button than mouse-1 down will make a dashed rectangle. 
 * A release of that button zooms out according to the ratio of the outlined rectangle and inner rectangle
 */

public class ActionZoomUserDebug extends Action implements 
    MouseListener,
    MouseMotionListener,
    MouseWheelListener
{


    public ActionZoomUserDebug() {
	super("ZoomDebug");
    }


    Rectangle    plotRect; // size of plotting region
    Graphics2D  graphics;
    PlotPanel plot;

    boolean  zooming = false;
    int  type = 0;

    int startx, starty, endx, endy;

    Color 
	zoominColor=Color.orange.brighter().brighter(),
	zoomoutColor=Color.green.brighter().brighter().brighter().brighter();


    static boolean debug=false;

    static final int ZOOM_IN = 0;
    static final int ZOOM_OUT = 1;

    /**
     * XOR drawing: calling twice with the same corners restores the pixels underneath.
     */
    void _draw() {
	if (type == ZOOM_IN) {
	    graphics.setXORMode(zoominColor);
	} else {
	    graphics.setXORMode(zoomoutColor);
	graphics.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] {9.0f, 6.0f}, endx));
	}
	graphics.drawRect(
                Math.min(startx,endx),
                Math.min(starty,endy),
                Math.abs(startx-endx)+1,
                Math.abs(starty-endy)+1);

	graphics.setPaintMode();
    }

    /**
     * Mouse-1 starts a zoom-in box, other buttons a zoom-out box; presses outside the plot region
     * are ignored.
     */
    public synchronized void mousePressed(MouseEvent e) {
	if(debug)System.out.println("USER ZOOMING MODE: "+e.toString().substring(0,30));
	plot = ui.getTarget().getPlot();
	if (plot == null)
	    return;
	if (graphics != null)
	    graphics.dispose(); // the last press's context
	graphics =(Graphics2D) plot.getGraphics();
	if (graphics == null)
	    return;

	plotRect = plot.getPlotRegion();

	type = e.getButton()==MouseEvent.BUTTON1?ZOOM_IN:ZOOM_OUT;
	startx = endx = e.getX();
	starty = endy = e.getY();
	
	if((startx<plotRect.x)||(startx>=(plotRect.x+plotRect.width))||
	   (starty<plotRect.y)||(starty>=(plotRect.y+plotRect.height)))
	    {
		

		return;
	    }
	zooming = true;
	_draw();
	if(debug)System.out.println("ZOOM START: "+startx+", "+starty);
    }

    public synchronized void mouseReleased(MouseEvent e) {
	if(debug)System.out.println("USER ZOOMING MODE: "+e.toString().substring(0,30));
	if(!zooming)
	    return;
	_draw();
	endx = e.getX();
	endy = e.getY();
	zooming = false;
	// A degenerate box is dropped, which also prevents division by zero in the zoom-out sizes.
	if(startx==endx||starty==endy)
	    return;
	if(debug)System.out.println("ZOOM end: "+startx+","+starty+"-->"+endx+","+endy);
	// Corners are ordered so widths and centres below are positive.
	if(startx > endx){
	    int tmp = startx;
	    startx = endx;
	    endx = tmp;
	}
	if(starty > endy){
	    int tmp = starty;
	    starty = endy;
	    endy = tmp;
	}

	// Unlike ActionZoomUser, this class applies no minimum or maximum range limits and never
	// beeps.
	if(type == ZOOM_IN) {
	    plot.zoomi( startx, starty, endx, endy); 
	} else {
	    // Outer size is plot size squared over box size: a 400 px plot with a 100 px box gives a
	    // 1600 px view, four times wider.
	    int width = (endx-startx),
		outerwidth = plotRect.width*plotRect.width/width;
	    
	    int height = (endy-starty),
		outerheight = plotRect.height*plotRect.height/height;
	    
	    int dx = plotRect.x+plotRect.width/2 - (startx+endx)/2; 
	    int dy = plotRect.y+plotRect.height/2 - (starty+endy)/2;

	    // The box centre's offset from the plot centre is scaled by the zoom ratio so the old view
	    // lands inside the box position.
	    int outercx = plotRect.x+plotRect.width/2 + 
		(int)(dx*((float)plotRect.width/width));
	    int outercy = plotRect.y+plotRect.height/2 + 
		(int)(dy*((float)plotRect.height/height));

	    plot.zoomi( outercx-outerwidth/2, 	outercy-outerheight/2, 
			outercx+outerwidth/2, 	outercy+outerheight/2); 
	}
	plot.repaint();
  
    }

    public synchronized void mouseDragged(MouseEvent e) {
	if(debug)System.out.println("USER ZOOMING MODE: "+e.toString().substring(0,30));
	if(!zooming)
	    return;
	_draw();
	endx = e.getX();
	endy = e.getY();
	_draw();
	if(debug)System.out.println("ZOOM: "+startx+","+starty+"-->"+endx+","+endy);

    }
    
    public void mouseMoved(MouseEvent e) {
    }
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }

    public boolean isSelectable()    {  return true;    }

    static final float WHEEL_SCALE = 0.1f;
    /** Increase this value to adjust the sensibility of clicking on plot axis to trigger mouse wheel behavior */
    final static float TRIGGER_DISTANCE = 10f;

    public synchronized   void    mouseWheelMoved(MouseWheelEvent e) {
        PlotPanel plot = ui.getTarget().getPlot();
        if (plot == null) 
            return;
        int  x= e.getX(), y = e.getY();

        float[] xx= plot.getXRange();
        float[] yy= plot.getYRange();

        Rectangle r=plot.getPlotRegion();

        boolean closeToXAxis_=Math.abs((r.y+r.height)-y)<=TRIGGER_DISTANCE;
        boolean closeToYAxis_=Math.abs(x-r.x)<=TRIGGER_DISTANCE;
        boolean closeToNoneOrBothAxes_=! (closeToXAxis_ ^ closeToYAxis_); // either both are true or both are false

        float stepx=0, stepy=0;

        // Near just one axis the wheel scales only that axis; otherwise both scale by WHEEL_SCALE
        // of their span per notch.
        if (closeToNoneOrBothAxes_ || closeToYAxis_) { 
            float dy = yy[1] - yy[0]; // make it the same in termes of vertical div
            stepy=dy*e.getWheelRotation()*WHEEL_SCALE;
        }

        if (closeToNoneOrBothAxes_ || closeToXAxis_) { 
            float dx = xx[1] - xx[0]; // make it the same in termes of horizontal scale
            stepx=dx*e.getWheelRotation()*WHEEL_SCALE;
        }
        plot.zoom(xx[0] - stepx, yy[0] - stepy, xx[1] + stepx, yy[1] + stepy);
        plot.repaint();

    }


}
