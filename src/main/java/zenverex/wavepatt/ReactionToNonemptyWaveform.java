/*
 * Callback told whether the edited waveform is empty.
 */
package zenverex.wavepatt;

public interface ReactionToNonemptyWaveform {
	public void reactToNonemptyWaveform (WaveformEdit we, boolean isEmpty);
}
