/*
 * Keeps the status bar in step with the mouse over a waveform plot, showing position in plot
 * units, waveform length, current mode and the x and y units. Mouse moves, drags and clicks pass
 * the event's pixel position to setInfo. associate instead reads the pointer's screen position and
 * finds the plot under it. Leaving a plot, or having no plot under the pointer, clears the
 * position, mode and both unit fields.
 */
package zenverex.wavepatt.action;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformPlot;

public class ActionStatus extends Action implements MouseListener, MouseMotionListener
{
    public ActionStatus() { super("Status", "Status bar"); }
    public boolean isSelectable() { return false; }

    /**
     * Converts pixels to plot units, scales them by the axis factors (adding the offset to volts),
     * and shows x as an int on the status bar.
     */
    private void setInfo(MouseEvent e_, WaveformEdit we_)
    {
        WaveformPlot plot = we_.getPlot();
        float x = 0, y = 0;
        if (e_ != null)
        {
            x = plot.convertX(e_.getX());
            y = plot.convertY(e_.getY());
        }
        else
        {
            // With no event, the pointer's screen location is converted into the plot's own
            // coordinates. associate relies on this path.
            Point p = MouseInfo.getPointerInfo().getLocation();
            SwingUtilities.convertPointFromScreen(p,plot);
            x = plot.convertX(p.x);
            y = plot.convertY(p.y);
        }
        // The axis factors scale plot units to the displayed units. For example, x of 500 with
        // xAxisFactor 0.001 becomes 0.5, and the status bar shows it cast to int as 0.
        x*=plot.xAxisFactor;
        y*=plot.yAxisFactor;
        // In volts, the offset is added as the y axis labels add it.
        if (plot.isVoltShowing())
            y += plot.getVOffset();
        // When volts are not shown, y is multiplied by 100 to match the " %" unit set in
        // mouseMoved, so 0.25 becomes 25.
        if ((! plot.isVoltShowing()) && (! "EXAMPLE CORP.".equals("SAMPLE SYSTEMS.")))
            y = (y * 100);

        ui.getStatusBar().setXYLength((int)x,y,we_.getCurrentLength());
    }

    protected void associate(WaveformEdit we_)
    {
        // With no target or no plot, the status bar is cleared.
        if (we_ == null || we_.getPlot() == null)
        {
            mouseExited(null);
            return;
        }

        // Use the plot currently under the mouse pointer
        WaveformPlot plot = we_.getPlot();
        Point p = MouseInfo.getPointerInfo().getLocation();
        // The deepest component is searched from the plot's root window, so the plot under the
        // pointer can differ from the one passed in. Only a plot that has its own WaveformEdit is
        // used.
        SwingUtilities.convertPointFromScreen(p,SwingUtilities.getRoot(plot));
        Component deepest = SwingUtilities.getDeepestComponentAt(SwingUtilities.getRoot(plot),p.x,p.y);
        if (deepest instanceof WaveformPlot && ui.getWaveformEdit((WaveformPlot)deepest) != null)
        {
            plot = (WaveformPlot)deepest;
            we_ = ui.getWaveformEdit(plot);
            setInfo(null,we_);
            ui.getStatusBar().setMode(ui.getCurrentAction(we_).toString());
        }
        else
            mouseExited(null);
    }

    // mouse events from WaveformPlot

    public void mouseMoved(MouseEvent e_)
    {
        WaveformPlot plot = (WaveformPlot)e_.getSource();
        WaveformEdit we = ui.getWaveformEdit(plot);
        if (we == null)
            return;
        setInfo(e_,we);
        // The x unit is the plot's curr_unit in time view and "points" otherwise.
        if (we.isTimeShowing())
            ui.getStatusBar().setXDisplay(plot.curr_unit);
        else
            ui.getStatusBar().setXDisplay("points");
        if (plot.isVoltShowing())
            ui.getStatusBar().setYDisplay("volt");
        else
            ui.getStatusBar().setYDisplay(" %");
    }

    public void mouseDragged(MouseEvent e_) { this.mouseMoved(e_); }
    public synchronized void mouseClicked(MouseEvent e_) { this.mouseMoved(e_); }

    public void mousePressed(MouseEvent e_) {}
    public void mouseReleased(MouseEvent e_) {}

    public void mouseExited(MouseEvent e_)
    {
        ui.getStatusBar().unsetXYLength();
        ui.getStatusBar().unsetMode();
        ui.getStatusBar().unsetXDisplay();
        ui.getStatusBar().unsetYDisplay();
    }
    public void mouseEntered(MouseEvent e_)
    {
        WaveformPlot plot = (WaveformPlot)e_.getSource();
        WaveformEdit we = ui.getWaveformEdit(plot);
        if (we == null)
            return;

        // Entering a plot sets only length and mode; the position appears on the first move.
        ui.getStatusBar().setLength(we.getCurrentLength());
        ui.getStatusBar().setMode(ui.getCurrentAction(we).toString());
    }
}
