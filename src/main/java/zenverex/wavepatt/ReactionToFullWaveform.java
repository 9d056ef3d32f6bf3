/*
 * Callback told whether the edited waveform is full.
 */
package zenverex.wavepatt;

public interface ReactionToFullWaveform {
	public void reactToFullWaveform (WaveformEdit we, boolean isFull);
}
