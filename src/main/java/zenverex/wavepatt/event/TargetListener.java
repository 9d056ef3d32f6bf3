/*
 * Single-method callback that receives the old WaveformEdit and the new one.
 */
package zenverex.wavepatt.event;

import zenverex.wavepatt.WaveformEdit;

public interface TargetListener {
    void targetChanged(WaveformEdit old, WaveformEdit we);
}
