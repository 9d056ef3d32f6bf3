/*
 * Callback told whether any waveform is present at all.
 */
package zenverex.wavepatt;

public interface ReactionToWaveform {
	public void reactToWaveform (boolean hasWaveform);
}
