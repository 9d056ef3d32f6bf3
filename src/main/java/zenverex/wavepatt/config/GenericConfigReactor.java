package zenverex.wavepatt.config;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

/**
* called by GenericConfigPanel to inform that parameter has been changed
*
* Usage:
* 1. in constructor, call addNumberModelXXX with prefix "xxx"
* 2. add fields xxxQQQ , QQQ is a parameter name in Segment
* 3. add in mapParamName "xxxQQQ", "name for parameter QQQ for xxx"
*
* Notes:
* in constructor, when addNumberModelXXX, the parameter should be retrieved
* in configChanged
*/

public interface GenericConfigReactor {

	/**
	 * apply configuration parameters on a given wave editor
	 * @param we containing segments
	 */
	public void configChanged(WaveformEdit we);

	/**
	 * do trial operation on the given segments
	 * resulting waveform shall be modified on the given segments
	 * @param we containing segments
	 */
	public void doTrial(WaveformEdit we);

	/**
	 * resets the associated segments
	 */
	public Segment[] resetSegments();

	/**
	 * set current setting to default
	 */
	public void applyDefaultSetting();

	/**
	 * @return true if current setting is same as default
	 */
	public boolean isDefaultSetting();
}
