/*
 * Callback given the currently selected segments of an edit.
 */
package zenverex.wavepatt;

import zenverex.wf.Segment;

public interface ReactionToSelection {
	public void reactToSelection (WaveformEdit we, Segment[] selectedSegments);
}
