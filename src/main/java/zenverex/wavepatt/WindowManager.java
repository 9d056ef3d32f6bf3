/*
 * Declares two File-keyed window operations: newWindow, which may throw IOException, and
 * bringUpWaveformWindow, which returns a boolean.
 */
package zenverex.wavepatt;

import java.io.File;
import java.io.IOException;

public interface WindowManager {
  public void newWindow(WaveformEdit edit, File f) throws IOException;
  public boolean bringUpWaveformWindow(File f);
}
