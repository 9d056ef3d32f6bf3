/*
 * Single-method callback that receives the WaveformEditUIManager passed to selectionChanged.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEditUIManager;

public interface SelectionListener {
    void selectionChanged(WaveformEditUIManager manager);
}
