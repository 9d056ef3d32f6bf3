/*
 * Toggles the target editor between its two axis displays by flipping the time and volt flags,
 * then repaints and reports a zoom change.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.SetParamDialog;
import zenverex.wavepatt.config.SetParamPanel;

public class ActionAxesChange
        extends Action
        implements ReactionToWaveform {

    private SetParamPanel panel;
    private SetParamDialog dialog;

    public ActionAxesChange() {
        super("Axes Change", "Change the axes unit");
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {

        WaveformEdit we = ui.getTarget();
        we.setTimeShowing(!we.isTimeShowing());
        we.setVoltShowing(!we.isVoltShowing());
        // Only when time units turn on are the frequency, amplitude and voltage offset copied to
        // the plot, so the plot holds the editor's current values before it repaints.
        if (we.isTimeShowing()) {
            we.getPlot().setFrequency(we.getFrequency());
            we.getPlot().setAmplitude(we.getAmplitude());
            we.getPlot().setVOffset(we.getVoltOffset());
        }
        we.repaint();

        ui.zoomChanged(false);
    }

    @Override
    protected boolean shouldConfigurationBeOn(ActionEvent e) {
        // Configuration counts as requested only while Ctrl is held; a null event gives false.
        return (e != null && 
                ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK));
    }
}
