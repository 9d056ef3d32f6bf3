/*
 * Single-method callback that receives the WaveformEditUIManager passed to clipboardChanged.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEditUIManager;

public interface ClipboardListener {
    void clipboardChanged(WaveformEditUIManager manager);
}
