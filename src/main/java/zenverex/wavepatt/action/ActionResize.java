/*
 * Resizes the selected segments through a dialog that sets a new total length in points and an
 * amplitude ratio in percent. The dialog and panel are made once and reused, and the panel is
 * reinitialised on every call. Amplitude is applied first, then the new length is spread over the
 * segments, which are selected again.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.ResizePanel;
import zenverex.wavepatt.config.TwoButtonDialog;
import zenverex.wf.Segment;

/**
 * Specifies what is to happen during a resize action
 */
public class ActionResize extends _ActionSelectionHandlerBase implements ReactionToSelection {

	private ResizePanel panel;
	private TwoButtonDialog dialog;



	public ActionResize ( ) {
		super("Resize...", "Change negative values to positive");
	}


	@Override
	protected synchronized void handle(Segment[] segments) {
		if (  segments != null && segments.length > 0 ) {
			WaveformEdit we = ui.getTarget();
			if ( we == null ) return;

			if ( dialog == null ) {
				panel  = new ResizePanel();
				Frame owner = UIUtilities.getFrameAncestor ( ui.getTargetPlot ( ) );
				dialog = new TwoButtonDialog(  owner,panel );  // model dialog
				dialog.setTitle("Resize Segment...");
				dialog.setResizable( false );
			}

			// caculate size info
			int segmentLength = 0;
			for ( Segment s : segments ) segmentLength += s.getLength();
			// The largest allowed length is the free room plus the selection. With room for 1000
			// points, 800 used and a 100-point selection, maxLength is 300.
			int maxLength   = we.getLength() - we.getCurrentLength() + segmentLength;
			panel.initPanel( segmentLength, maxLength);

			dialog.pack();
			UIUtilities.putDialogAtWindowCenter(dialog);
			dialog.setVisible(true);

			if ( dialog.isCommit() ) {
				int newLength = panel.getNumPoints();
				int amp       = panel.getAmplitudeRatio();
				// The same length at 100 percent does nothing, and nothing is marked as changed.
				if ( newLength == segmentLength && amp == 100 )
					return;
				if ( amp != 100 ) {
					System.out.println("[RESIZE] new amplitude% = " + amp);
					float ratio = amp/100f;
					for ( Segment s : segments  )
						we.changeAmplitude(s, ratio);
					// a segment without an amplitude property was replaced by its points
					segments = we.getSelectedSegments();
				}
				if ( newLength != segmentLength ) {
					System.out.println("[RESIZE] newLength = " + newLength);
					float accLength = 0;
					Segment[] newSegments = new Segment[segments.length];
					for ( int i = 0; i < segments.length; i ++ ) {
						Segment s = segments[i];
						// Lengths are spread by index, not by each segment's old length:
						// cumulative boundaries are rounded and differenced, so the lengths add up
						// to newLength. With 3 segments and newLength 10, the boundaries 3.33,
						// 6.67 and 10 round to 3, 7 and 10, giving lengths 3, 4 and 3.
						float newAccLen = (float)(i+1)/segments.length * newLength;
						int len = Math.round(newAccLen) - Math.round(accLength);
						int location = we.getWaveform().resize(s, len);
						// resize returns where the resized segment now sits, and the new segment
						// is fetched from that position.
						newSegments[i] = we.getWaveform().get(location);
						accLength = newAccLen;
					}
					we.reform();
					we.selectSegments(newSegments, true);
				}
				we.setChanged(true);
				we.repaint();
				ui.waveformChanged(true);
			} else {
				System.out.println("[RESIZE] cancelled");
			}

		}
	}
}
