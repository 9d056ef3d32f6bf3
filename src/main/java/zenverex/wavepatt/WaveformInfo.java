package zenverex.wavepatt;

import java.io.File;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JRadioButtonMenuItem;

/** This class is used by WaveformEditUIManager
 */
class WaveformInfo{
    /**
     * Per-window state kept by WaveformEditUIManager for one WaveformEdit, used to keep and
     * restore modes when the target changes.
     */
    WaveformEdit we;
    JInternalFrame iframe;
    JRadioButtonMenuItem radioButtonMenuItem;
    File file;
    WaveformIOInterface io;
    
    // group name vs. the current mode
    HashMap<String, Action> group2CurrentActionMap = new HashMap<String, Action>();
    
    // action vs. the state (on/off)
    HashMap<Action, Boolean> action2StateMap = new HashMap<Action, Boolean>();
}
