/*
 * Single-method callback that receives a WaveformEditUIManager and a zoom flag.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEditUIManager;

public interface ZoomListener {
    void zoomChanged(WaveformEditUIManager manager, boolean zoom);
}
