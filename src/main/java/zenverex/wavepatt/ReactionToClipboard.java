/*
 * Callback for components that respond to the current clipboard segments.
 */
package zenverex.wavepatt;

import zenverex.wf.Segment;

public interface ReactionToClipboard {
	public void reactToClipboard (Segment[] clipboard);
}
