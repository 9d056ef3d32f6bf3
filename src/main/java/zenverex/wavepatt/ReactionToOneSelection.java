/*
 * Callback given selected segments, for single-selection checks.
 */
package zenverex.wavepatt;

import zenverex.wf.Segment;

public interface ReactionToOneSelection {
	public void reactToOneSelection (WaveformEdit we, Segment[] selectedSegments);
}
