/*
 * Contract for named waveform importers with a settable three-character id, returning the imported
 * edit with its original and new lengths.
 */
package zenverex.wavepatt;

import java.io.IOException;
import java.io.InputStream;

public interface Importer extends WavepattConstants {
	public String getName ();
	public String get3CharId ();
	public void set3CharId (String id);
	public ImportResult doImport (InputStream is, boolean invokeUI) throws IOException;
	
	public static interface ImportResult {
		public WaveformEdit getWaveformEdit ();
		public int getOriginalLength ();
		public int getNewLength ();
	}
}
