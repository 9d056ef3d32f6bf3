/*
 * Smooths the selected segments in place with a centered moving average, applied over all segments
 * as one sequence. actionPerformed uses the stored windowSize directly or after a
 * GenericConfigDialog, restoring the old size on cancel. smooth keeps a circular window with a
 * running sum. It writes each average half a window behind the read position, into arrays already
 * read, and queues arrays that are fully read but still await output.
 */
package zenverex.wavepatt.plugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ConfigurableAction;
import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.GenericConfigDialog;
import zenverex.wavepatt.config.GenericConfigReactor;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;
import zenverex.wf.segment.SegmentUtil;

public class PluginSmooth 
extends	Action
implements ActionListener, ReactionToSelection, GenericConfigReactor, ConfigurableAction {

	static {
		// Spinner for windowSize: default 9, range 3 to 199, step 2, so the dialog steps through
		// odd sizes only.
		GenericConfigDialog.addNumberModelInt("windowSize", int.class, "#0", 9, 3, 199, 2);
	}

	private final static int DEFAULT_WINDOW_SIZE = 9;
	
	// smooth() rounds an even window size up to the next odd one
	private int windowSize = DEFAULT_WINDOW_SIZE;

	public void setWindowSize(int windowSize_) {windowSize = windowSize_;}
	public int getWindowSize() {return windowSize;}
	
	private GenericConfigDialog	dialog;

	public PluginSmooth() {
		super("Smooth", "Smooth selected segments", "smooth16.gif", "smooth24.gif");
	}
	
	public void actionPerformed(ActionEvent e) {
		WaveformEdit we = ui.getTarget();
		if (we == null) return;
		
		Segment[] ss = we.getSelectedSegments();
		if (ss == null || ss.length == 0) return;
		
		// Without the configuration trigger the stored windowSize is used as is.
		if (!shouldConfigurationBeOn(e)) { }
		else {
			System.out.println("[SMOOTH] control down");
			if (dialog == null) {
				Frame	owner_ = UIUtilities.getFrameAncestor(ui.getTargetPlot());
				dialog = new GenericConfigDialog(owner_, true);
				dialog.setTitle("Smooth Selected Segments...");
			}
			UIUtilities.putDialogAtWindowCenter(dialog);
			dialog.setTarget(resetSegments(), this);
			dialog.pack();
			dialog.setResizable(false);
			int previousWindowSize = getWindowSize();
			dialog.setVisible(true);
			if (!dialog.isCommit()) {
				setWindowSize(previousWindowSize);
				return;
			}
		}
		
		// Sizes of 1 or less are skipped.
		if (windowSize <= 1) return;
		
		smooth(we, ss, windowSize);
		ui.waveformChanged(true);
	}

	public void applyDefaultSetting() {
		windowSize = DEFAULT_WINDOW_SIZE;
	}

	/**
	 * Overwrites each entry of the selection array with its clone and returns that same array.
	 */
	public Segment[] resetSegments() {
		Segment[] ss = ui.getTarget().getSelectedSegments();
		for (int i = 0; i < ss.length; i++)
			ss[i] = (Segment) ss[i].clone();
		return ss;
	}

	public void doTrial(WaveformEdit we) {
		System.out.println("[SMOOTH] win = " + getWindowSize());
		smooth(we, we.getAll(), getWindowSize());
	}

	public void configChanged(WaveformEdit we) {
	}

	public boolean isDefaultSetting() {
		return (getWindowSize() == DEFAULT_WINDOW_SIZE);
	}
	
	public static void smooth(WaveformEdit we, Segment[] ss,
			int windowSize) {
		
		if (windowSize % 2 == 0)
			windowSize++;
		// Starts all zero, so the first averages count zeros for positions before the first point.
		float[] window_ = new float[windowSize];
		
		float sum_ = 0;
		int count_ = 0, position_ = 0;
		// The negative start makes output lag input by half a window: with windowSize 3 and points
		// 3, 6, 9, nothing is written after the first point, 3 and 6 are written after reading 6
		// and 9, and the final 5 comes from the drain loop.
		int updateIndex_ = -(windowSize/2);
		float[] updatePts_ = null;
		// Arrays fully read whose outputs are not yet written, oldest first.
		LinkedList<float[]> list = new LinkedList<float[]>();
		for (Segment s : ss) {
			if (!(s instanceof SegmentPoint)) { 
				int sstart_ = we.getSegmentStart(s);
				s = SegmentUtil.toSegmentPoint(s);
				// The converted segment replaces the old one in the waveform, so writes to its
				// point array reach the waveform.
				we.getWaveform().replace(sstart_, s);
			}
			float[] pts = ((SegmentPoint) s).getPointArray();
			if (updatePts_ == null)
				updatePts_ = pts;
			for (int i = 0; i < pts.length; i++) {
				sum_ -= window_[position_];
				sum_ += pts[i];
				window_[position_] = pts[i];
				position_ = (position_ + 1) % windowSize; 
				if (updateIndex_ >= 0) {
					// Only positions already read are overwritten; their inputs remain in window_.
					updatePts_[updateIndex_++] = sum_ / windowSize;
					if (updateIndex_ == updatePts_.length) {
						// When the current output array is full, output moves to the oldest queued
						// array, or to the array being read if none is queued.
						if (list.isEmpty())
							updatePts_ = pts;
						else
							updatePts_ = list.removeFirst();
						updateIndex_ = 0;
					}
				} else {
					updateIndex_++;
				}
			}
			// Queued only when output has not reached this array yet.
			if (pts != updatePts_) list.add(pts);
		}
		// Drains the remaining half window by sliding zeros in: each step drops the oldest value
		// without adding one, and ends once the last array is filled.
		while (updatePts_ != null) {
			sum_ -= window_[position_];
			position_ = (position_ + 1) % windowSize;
			// fewer points than half a window: keep sliding until output starts
			if (updateIndex_ < 0) {
				updateIndex_++;
				continue;
			}
			updatePts_[updateIndex_++] = sum_ / windowSize;
			if (updateIndex_ == updatePts_.length) {
				updatePts_ = list.isEmpty() ? null : list.removeFirst();
				updateIndex_ = 0;
			}
		}
		we.setChanged(true);
		we.repaint();
	}
	
	public boolean isSelectable() {return false;}
}
