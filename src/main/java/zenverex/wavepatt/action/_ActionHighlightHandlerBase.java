package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

public abstract class _ActionHighlightHandlerBase extends Action implements ActionListener {
    static boolean debug=false;
    public _ActionHighlightHandlerBase() { super("Base Action for Handling Highlighted Segments"); }
    public _ActionHighlightHandlerBase(String name_) { super(name_); }
    public _ActionHighlightHandlerBase(String name_, String shortDescription_) { super(name_, shortDescription_); }
 
    /**
     * Does nothing until a target is set; otherwise passes the target's highlighted segments to
     * the subclass.
     */
    public void actionPerformed(ActionEvent e) {
        WaveformEdit we = ui.getTarget();
        if (we == null) {
            return;
        }// target has not been set 

        handle(we.getHighlightedSegments());
    }

    /** 
     * Each of the derived class can choose to implement the handle method as it sees fits 
     * @param   segs  the segments the WaveformEdit is holding when actionPerformed is called
     */

    abstract protected void handle(Segment[] segs);
    /**
     * Runs once when triggered and is not held as a mode.
     */
    public boolean isSelectable() { return false; }
}
