/*
 * Single-method callback that receives a WaveformEditUIManager and a pen_ok flag.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEditUIManager;

public interface PenPermittedListener {
    void penPermissionChanged(WaveformEditUIManager manager, boolean pen_ok);
}
