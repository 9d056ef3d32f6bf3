/*
 * Callback told whether the view is zoomed to fit.
 */
package zenverex.wavepatt;

public interface ReactionToZoomFit {
	public void reactToZoomFit(boolean zoomFit);
}
