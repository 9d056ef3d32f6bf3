/*
 * Declares whether a plugin needs a waveform, a selection, or one.
 */
package zenverex.wavepatt;

public interface PluginInterface {
	
	public boolean	needWaveform ();
	
	public boolean	needSelection ();
	
	public boolean	needOneSelection ();

}
