/*
 * Low-pass filters the selected segments in place, treating them as one continuous sequence of
 * points. actionPerformed either applies the stored cutOff at once or first opens a
 * GenericConfigDialog, whose cutOff spinner is capped at half the total length; the old value is
 * restored on cancel. lpf1 builds a Hamming-windowed FIR and pads the joined points circularly. It
 * then multiplies the two FFTs, and writes the delay-compensated real part back into the point
 * arrays, converting any non-point segment first.
 */
package zenverex.wavepatt.plugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import zenverex.plot.PlotUtil;
import zenverex.util.DSPUtil;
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

public class PluginLPF 
extends	Action
implements ActionListener, ReactionToSelection, GenericConfigReactor, ConfigurableAction {
	
	// the cut off frequency is cutOff / L, where L is the sample size
	private final static int MAX_FIR_LENGTH = 1000;
	private final static int DEFAULT_CUT_OFF = 100;

	static {
		// Registers the cutOff spinner with no upper bound; actionPerformed registers it again
		// with the selection's own limit before each dialog.
		GenericConfigDialog.addNumberModelInt("cutOff", int.class, "#0", 
				DEFAULT_CUT_OFF, 1, Integer.MAX_VALUE, 10);
	}

	/**
	 * Shared by direct runs, doTrial and commits; actionPerformed lowers it when it exceeds half
	 * the selection length.
	 */
	private int cutOff = DEFAULT_CUT_OFF;
	
	public void setCutOff(int cutOff) {
		this.cutOff = cutOff;
	}
	
	public int getCutOff() {
		return cutOff;
	}
	
	private final static double PI2 = Math.PI * 2.0;
	
	private GenericConfigDialog	dialog;

	public PluginLPF() {
		super("LPF", "Low pass filter", "lpf16.gif", "lpf24.gif");
	}
	
	public void actionPerformed(ActionEvent e) {
		WaveformEdit we = ui.getTarget();
		if (we == null) return;
		
		Segment[] ss = we.getSelectedSegments();
		if (ss == null || ss.length == 0) return;
		
		if (!shouldConfigurationBeOn(e)) {
			lpf(we, ss, cutOff);
			ui.waveformChanged(true);
			return;
		}
		// The dialog is built on first use and reused by later invocations.
		if (dialog == null) {
			Frame	owner_ = UIUtilities.getFrameAncestor(ui.getTargetPlot());
			dialog = new GenericConfigDialog(owner_, true);
			dialog.setTitle("Apply LPF on Selected Segments...");
		}
		UIUtilities.putDialogAtWindowCenter(dialog);
		
		int len = 0;
		for (Segment s : ss) {len += s.getLength();}
		// Half the total point count is the highest allowed cutOff, a normalized frequency of 0.5;
		// e.g. 1000 points allow at most 500.
		int maxCutOff = len / 2;
		if (cutOff > maxCutOff) {
			cutOff = maxCutOff;
			System.out.println("Adjust cutOff to " + cutOff);
		}
		// Registering again narrows the spinner to 1..maxCutOff, with the clamped value as the
		// initial one, so the dialog cannot offer a cutOff beyond half the selection.
		GenericConfigDialog.addNumberModelInt("cutOff", int.class, "#0",
				cutOff, 1, maxCutOff, 10);

		// Hands the dialog cloned copies of the selected segments rather than the live ones.
		dialog.setTarget(resetSegments(), this);
		dialog.pack();
		dialog.setResizable(false);
		
		// Saved after the clamp, so cancel restores the clamped value, not the one held before
		// this call.
		int previousCutOff = getCutOff();

		dialog.setVisible(true);
		if (!dialog.isCommit()) setCutOff(previousCutOff);
		else {
			lpf(we, ss, cutOff);
			ui.waveformChanged(true);
		}
	}

	public void applyDefaultSetting() {
		cutOff = DEFAULT_CUT_OFF;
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

	/**
	 * Filters every segment of we, not only a selection, with the current cutOff.
	 */
	public void doTrial(WaveformEdit we) {
		lpf(we, we.getAll(), getCutOff());
	}

	public void configChanged(WaveformEdit we) {
	}

	public boolean isDefaultSetting() {
		return (getCutOff() == DEFAULT_CUT_OFF);
	}
	
	/**
	 * Sums the segment lengths so the filter treats all segments as one sequence.
	 */
	public static void lpf(WaveformEdit we, Segment[] ss, int cutOff) {
		int len = 0;
		for (Segment s : ss) {
			len += s.getLength();
		}
		lpf1(we, ss, len, cutOff);
	}
	
	private static void lpf1(WaveformEdit we, Segment[] ss, int len,
			int cutOff) {	
		long time = System.currentTimeMillis();
		
		// Lets a caller pass 0 to have the length counted here.
		if (len == 0) {
			for (Segment s : ss)
				len += s.getLength();
		}
		// Clamps to half the length as actionPerformed does, because callers such as doTrial skip
		// that check.
		if (cutOff > len / 2) {
			cutOff = len / 2;
			System.out.println("Adjust cutOff to " + cutOff);
		}
		// Normalized to cycles per sample: cutOff 100 over 1000 points gives 0.1.
		double cutOffFreq = (double) cutOff / len;
		
		// get the FIR filter
		int M = len/2;
		// The requested order is half the length but never below 11, so short selections still get
		// an order-11 filter.
		if (M < 11) M = 11;
		double[] fir = DSPUtil.LPFFIRHamming(cutOffFreq, M);
		
		// The tap sum is computed only for the log line.
		double sum = 0.0d;
		for (double f : fir) sum += f;
		System.out.println("[LPF] fir sum = " + sum);
				
		System.out.println("[LPF] time to get fir = " 
				+ (System.currentTimeMillis() - time) + " ms");
		
		// Each side of the input gets padding as long as the filter.
		int more = fir.length;
		// get the padded input
		double[] pp = new double[len + more * 2];
		
		// Joined points start after the front padding; a non-point segment is first converted and
		// swapped into both the waveform and ss, so the write-back loop finds point arrays.
		int index = more;
		for (int i = 0; i < ss.length; i++) {
			Segment s = ss[i];
			if (!(s instanceof SegmentPoint)) { 
				int sstart_ = we.getSegmentStart(s);
				s = SegmentUtil.toSegmentPoint(s);
				ss[i] = s;
				we.getWaveform().replace(sstart_, s);
			}
			float[] pts = ((SegmentPoint) s).getPointArray();
			for (int j = 0; j < pts.length; j++)
				pp[index + j] = pts[j];
			index += pts.length;
		}
		// wrap around: the tail goes before the head, the head after the tail
		System.arraycopy(pp, len, pp, 0, more);
		// With more = 3 and len = 1000, input sits at pp[3..1002]; the previous copy put
		// pp[1000..1002], the last three points, into pp[0..2], and this one puts pp[3..5], the
		// first three, into pp[1003..1005], so the convolution wraps at the edges.
		System.arraycopy(pp, more, pp, len + more, more);
		// transform the padded input
		double[][] complexPp = DSPUtil.fft(pp, true);

		// Transformed to the padded input's transform length so the two spectra can be multiplied
		// bin by bin.
		double[][] complexFir = DSPUtil.fft(fir, complexPp[0].length, true);

		// do convolution in frequency domain
		for (int i = 0; i < complexPp[0].length; i++) {
			// Temporaries hold the original parts because the real part is overwritten before the
			// imaginary one is computed; (a+bi)(c+di) = (ac−bd) + (ad+bc)i.
			double tmpr = complexPp[0][i];
			double tmpi = complexPp[1][i];
			complexPp[0][i] = tmpr * complexFir[0][i]
					- tmpi * complexFir[1][i];
			complexPp[1][i] = tmpr * complexFir[1][i]
					+ tmpi * complexFir[0][i];
		}
		complexPp = DSPUtil.ifft(complexPp);
		// Keeps only the real part, taking the first pp.length values of the inverse transform.
		System.arraycopy(complexPp[0], 0, pp, 0, pp.length);

		System.out.println("[LPF] time to get output = "
				+ (System.currentTimeMillis() - time) + " ms");
		
		// get the real result and set it in the segment point: the input starts after the padding
		// and the filter delays it by half its length
		index = more + fir.length / 2;
		System.out.println("[LPF] result index = " + index);
		// Reads back in the same segment order used for packing, so each array receives the
		// filtered values of its own points.
		for (Segment s : ss) {
			float[] pts = ((SegmentPoint) s).getPointArray();
			for (int i = 0; i < pts.length; i++) {
				pts[i] = (float) pp[index + i];
			}
			index += pts.length;
		}

		// Marks the edit changed and repaints; actionPerformed also calls ui.waveformChanged after
		// lpf.
		we.setChanged(true);
		we.repaint();
	}

	public boolean isSelectable() {return false;}
	
	private static void plot(String title, float[] values) {
		PlotUtil.showPlot(title, values);
	}
	
	/**
	 * Converts every value to float for PlotUtil.
	 */
	public static void plot(String title, double[] values) {
		int start = 0;
		int end = values.length;
		if (start > values.length) {
			start = 0;
			end = values.length;
		}
		float[] fvalues = new float[end - start];
		for (int i = start; i < end; i++) {
			fvalues[i - start] = (float) values[i];
		}
		PlotUtil.showPlot(title, fvalues);
	}
	
	public static void plotGain(String title, double[][] complex) {
		// Plots the gain DSPUtil computes from a spectrum given as real and imaginary rows.
		double[] gain = DSPUtil.filterGain(complex);
		plot(title, gain);
	}
	
	public static void plotTheta(String title, double[][] complex) {
		// Phase of each bin from atan2, in radians between −π and π.
		double[] theta = new double[complex[0].length];
		for (int i = 0; i < theta.length; i++) {
			theta[i] = Math.atan2(complex[1][i], complex[0][i]);
		}
		plot(title, theta);
	}
	
	public static void print(String title, double[] values) {
		System.out.print(title + ": ");
		// Prints exactly the first ten values, so values needs at least ten entries.
		for (int i = 0; i < 10; i++) {
			System.out.print(values[i] + "  ");
		}
		System.out.println();
	}
}
