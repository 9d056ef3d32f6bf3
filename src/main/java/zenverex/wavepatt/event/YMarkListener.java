/*
 * Single-method callback that receives the WaveformEditUIManager passed to yMarkChanged.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEditUIManager;

public interface YMarkListener {
    void yMarkChanged(WaveformEditUIManager manager);
}
