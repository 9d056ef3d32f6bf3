/*
 * Flips the selection horizontally as one block. Each selected segment is converted to a point
 * segment, all their points are joined in order, and the joined array is reversed. It is then
 * copied back slice by slice, so each segment keeps its length while samples can move across
 * segment boundaries.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;

/**
 * Specifies what is to happen during a Mirror action
 */

public class ActionMirror extends _ActionSelectionHandlerBase implements ReactionToSelection {

	// ================== CONTSTRUCTOR ==================

	public ActionMirror () {
		super ( "Mirror" , "Flip selected segment(s) horizontally" );
	}

	// ================== METHODS   ================

	@Override
	protected synchronized void handle(Segment[] segments) {
		if ( segments == null || segments.length == 0 ) return;

		WaveformEdit we = ui.getTarget();
		if ( we == null ) return;

		// get all selected points
		int totalLength = 0;
		for ( int i = 0; i < segments.length; i ++ ) {
			totalLength += segments[i].getLength();
			segments[i] = we.toSegmentPoint(segments[i]);
		}
		int offset = 0;
		float[] points = new float[totalLength];
		for ( Segment s : segments ) {
			float[] tmp = ( (SegmentPoint)s).getPointArray();
			System.arraycopy(tmp, 0, points, offset, tmp.length);
			offset += tmp.length;
		}

		// flip
		int midpoint = totalLength / 2;
		// Swaps from both ends toward the middle. With 5 points, midpoint is 2, so indices 0 and 4
		// swap, 1 and 3 swap, and index 2 stays.
		for ( int i = 0; i < midpoint; i ++ ) {
			float tmp = points[i];
			points[i] = points[totalLength - i - 1];
			points[totalLength -i-1] = tmp;
		}
		offset = 0;
		for (  Segment s : segments ) {
			float[] tmp = ( (SegmentPoint)s).getPointArray();
			// Writes each segment's slice into the array its getPointArray returns, in the same
			// order the points were gathered.
			System.arraycopy(points, offset, tmp, 0, tmp.length);
			offset += tmp.length;
		}
		we.setChanged( true );
		we.repaint ( );
		ui.waveformChanged ( true );
	}

}
