/*
 * Toggles y markers on the target waveform and lets the user drag the upper or lower marker with a
 * button other than the left one, starting right of the plot region. A press is handled as a drag.
 * The first event picks a marker, later events keep moving it, and release resets the state.
 * Marker values are clamped to -1..1 and cannot cross each other.
 */
package zenverex.wavepatt.action;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformPlot;

public class ActionYMark extends Action implements MouseListener, MouseMotionListener
{
    public ActionYMark()
    {
        super("Enable y markers","Toggle to enable/disable y markers (right mouse button drag to adjust marker positions)");
    }

    protected void setSelected(boolean e_, AbstractButton source_)
    {
        super.setSelected(e_,source_);
        // Marker visibility follows the selected state after the superclass has updated it.
        stateChanged(this.isSelected());
    }

    private void stateChanged(boolean selected)
    {
        // Don't figure out which waveformedit is associated ...just do it.
        WaveformEdit we = ui.getTarget();
        if (we == null)
            return;

        if (selected)
        {
            we.setYMarksVisible(true);
            we.setYMarkAdjustsVisible(true);
        }
        else
        {
            we.setYMarksVisible(false);
            we.setYMarkAdjustsVisible(false);
        }
        ui.yMarkChanged();
        ui.getTargetPlot().repaint();
    }

    /**
     * These are the codes for which marker the current drag moves; the code is fixed by the first
     * event that picks one.
     */
    private static int ADJUST_NONE = 0;
    private static int ADJUST_MAX = 1;
    private static int ADJUST_MIN = 2;

    /**
     * adjustMarksOn becomes true once a non-left-button press lands right of the plot region, and
     * stays true until mouseReleased.
     */
    private boolean adjustMarksOn = false;
    private int adjusting = ADJUST_NONE;

    private void checkForAdjustMarks(MouseEvent e_)
    {
        // Events with the left button held never start adjusting.
        if ( (e_.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK)
            return;
        WaveformEdit we = ui.getTarget();
        if (we == null) return;
        WaveformPlot plot = we.getPlot();
        if (plot == null) return;
        Rectangle r = plot.getPlotRegion();
        int x = e_.getX();

        if (! adjustMarksOn) // Turn on when pressed within right margin.
        {
            // An x at or past r.x + r.width turns adjusting on. For example, with r.x 40 and width
            // 600, x 640 qualifies and x 639 does not.
            if ((x-r.x) < r.width)
                return;
            else checkForAdjustMarks(true);
        }
    }

    private void checkForAdjustMarks(boolean value_)
    {
        adjustMarksOn = value_;
        if (! adjustMarksOn) adjusting = ADJUST_NONE;
    }

    public synchronized void mousePressed(MouseEvent e_)
    {
        mouseDragged(e_);
    }

    public synchronized void mouseDragged(MouseEvent e_)
    {
        WaveformEdit we = ui.getTarget();
        if (we == null) return;
        WaveformPlot plot = we.getPlot();
        if (plot == null) return;
        checkForAdjustMarks(e_);
        if (! adjustMarksOn)
            return;
        float ymax = we.getYMarkMax();
        float ymin = we.getYMarkMin();
        float y = plot.convertY(e_.getY());
        if (adjusting == ADJUST_NONE)
        {
            float dToMax = Math.abs(ymax-y);
            float dToMin = Math.abs(ymin-y);
            // Picks the nearer marker, or max when y is above it and min when y is below min. For
            // example, ymax 0.8, ymin -0.8 and y 0.5 pick max. A y exactly midway, such as 0,
            // picks neither, and nothing moves until a later event.
            if ((dToMax < dToMin) || (y > ymax))
                adjusting = ADJUST_MAX;
            else if ((dToMax > dToMin) || (y < ymin))
                adjusting = ADJUST_MIN;
            else
                return;
        }
        if (adjusting == ADJUST_MAX)
        {
            // Max is kept at or below 1 and at or above ymin; min is kept at or above -1 and at or
            // below ymax.
            we.setYMarkMax( (y > 1) ? 1 : (y < ymin) ? ymin : y);
        }
        else
        {
            we.setYMarkMin( (y < -1) ? -1 : (y > ymax) ? ymax : y);
        }
        we.setYMarksVisible(false);
        we.setYMarkAdjustsVisible(false);
        we.setYMarksVisible(true);
        we.setYMarkAdjustsVisible(true);
        plot.repaint();
    }

    // Turn off when mouse was released.
    public synchronized void mouseReleased(MouseEvent e_)
    {
        checkForAdjustMarks(false);
    }

    public void mouseEntered(MouseEvent e_) {}
    public void mouseExited(MouseEvent e_) {}
    public void mouseMoved(MouseEvent e_) {}
    public void mouseClicked(MouseEvent e_) {}
    public boolean isSelectable() { return true; }
}
