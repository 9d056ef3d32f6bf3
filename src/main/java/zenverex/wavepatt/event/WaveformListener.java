/*
 * Single-method callback that receives the WaveformEditUIManager passed to waveformChanged.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEditUIManager;

public interface WaveformListener {
    void waveformChanged(WaveformEditUIManager manager);
}
