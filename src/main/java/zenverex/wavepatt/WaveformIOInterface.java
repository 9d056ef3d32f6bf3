package zenverex.wavepatt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** This interface is to be implemented by the formatters (the I/O) in order
 * to convert between WaveformEdit and raw data.
 */
public interface WaveformIOInterface extends WavepattConstants {
    float INTERNAL_FREQUENCY = 150000000;
    String VERSION = "1.0";
    String COPYRIGHT = "2007-2008";
    String COMPANY_NAME = "Sample Instruments";
    String SOFTWARE_NAME = "Wavepatt";
    
    /** Get name of this interface
     */
    public String getName();
    
    /** Get 3 character ID of this interface
     */
    public String get3CharId();
    public void set3CharId(String id);
    
    /** write process -- to convert from WaveformEdit to raw data stream
     */
    public void write(WaveformEdit we, OutputStream out) throws IOException;
    
    
    /** read process -- to convert to WaveformEdit from raw data stream
     */
    public WaveformEdit read(InputStream in) throws IOException;
}
