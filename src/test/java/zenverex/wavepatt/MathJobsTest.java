/*
 * Applies the Math menu's operations to the selected segments of the active waveform and compares
 * the sampled points before and after. The input comes from add actions or from only(), which adds
 * one chosen segment on the event thread and then sends the selection and change notices. Each
 * operation then works on that selection, and the checks use exact values, symmetry around the
 * middle, or the y marks.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JComboBox;

import org.junit.Test;

import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentDC;
import zenverex.wf.segment.SegmentSine;

public class MathJobsTest extends AppTestBase {
	float[] points() {
		return we.getWaveform().getPointsInFullLength();
	}

	/** One segment, added and selected as the editor does it. */
	void only(Segment s) {
		edt(() -> {
			we.add(s);
			app.ui.selectionChanged();
			app.ui.waveformChanged(true);
			return null;
		});
	}

	@Test
	public void mathBetweenSelectionAndClipboard() {
		click(app.actAddSine);
		click(app.actSegmentCopy);
		waitFor("copied", () -> app.ui.getCopiedSegments() != null);
		float[] sine = points();
		clickLater(app.actMath);
		Window w = window("Math Operation");
		assertEquals("selection, operand and result previews", 3, all(w, WaveformPlot.class).size());
		for (JComboBox cb : all(w, JComboBox.class))
			edt(() -> {
				// The operator combo is the one with three items, starting with "+"; it gets "x",
				// and every other combo gets "Clipboard", so the result is the selection times the
				// copied sine.
				cb.setSelectedItem(cb.getItemCount() == 3 && "+".equals(cb.getItemAt(0)) ? "x" : "Clipboard");
				return null;
			});
		press(w, "OK");
		// Polls on point 97 until the product shows, then checks every 97th point against the sine
		// squared.
		waitFor("applied", () -> Math.abs(points()[97] - sine[97] * sine[97]) < 1e-5f);
		for (int i = 0; i < 2000; i += 97)
			assertEquals(sine[i] * sine[i], points()[i], 1e-5f);
	}

	@Test
	public void smoothRoundsTheSquaresEdges() {
		click(app.actAddSquare);
		float[] before = points();
		// The default square steps down by 2 between points 999 and 1000.
		assertEquals(-2f, before[1000] - before[999], 1e-6f);
		click(app.actSmooth);
		float[] after = points();
		// After smoothing, that step is less than half as steep, and point 500, away from the
		// edge, is unchanged.
		assertTrue(after[1000] - after[999] > -1f);
		assertEquals(before[500], after[500], 1e-5f);
	}

	@Test
	public void lpfKeepsA100PointSineInPhase() {
		// The filter must leave this 100-point sine unchanged point by point within 1e-4, with no
		// shift in phase.
		only(new SegmentSine(100, 1, 0, 1f, 0f));
		float[] before = points();
		click(app.actLPF);
		float[] after = points();
		for (int i = 0; i < 100; i++)
			assertEquals("point " + i, before[i], after[i], 1e-4f);
	}

	@Test
	public void extendedCosineIsSymmetricAndEndsAtZero() {
		only(new SegmentDC(0.5f, 2000));
		click(app.actExtendedCosine);
		float[] p = points();
		// The window starts and ends at zero and keeps the 0.5 DC value in the middle.
		assertEquals(0f, p[0], 1e-6f);
		assertEquals(0f, p[1999], 1e-6f);
		assertEquals(0.5f, p[1000], 1e-6f);
		for (int i = 0; i < 1000; i++)
			assertEquals("point " + i, p[i], p[1999 - i], 1e-5f);

		we.getWaveform().removeAll();
		only(new SegmentDC(0.5f, 2000));
		// A control-click opens the stretch parameter; its minimum is the edge case checked for
		// NaN and infinite values.
		ctrlClickLater(app.actExtendedCosine);
		Window w = window("Set Extended Cosine Window Parameter");
		javax.swing.JSpinner stretch = find(w, javax.swing.JSpinner.class, null);
		edt(() -> { stretch.setValue(((javax.swing.SpinnerNumberModel) stretch.getModel()).getMinimum()); return null; });
		press(w, "OK");
		// Done when the middle still holds 0.5 and the first point is no longer the flat 0.5.
		waitFor("windowed at the lowest stretch", () -> points()[1000] == 0.5f && points()[0] != 0.5f);
		float[] q = points();
		for (int i = 0; i < 1000; i++) {
			assertFalse("point " + i, Float.isNaN(q[i]) || Float.isInfinite(q[i]));
			assertEquals("point " + i, q[i], q[1999 - i], 1e-5f);
		}
	}

	@Test
	public void windowsTaperTheSelectionSymmetrically() {
		Action[] windows = {app.actBartlett, app.actBlackman, app.actHamming, app.actHann, app.actTriangular};
		for (Action a : windows) {
			we.getWaveform().removeAll();
			// With 1001 points, the centre falls exactly on index 500, and index i mirrors index
			// 1000 - i.
			only(new SegmentDC(0.5f, 1001));
			click(a);
			float[] p = points();
			assertEquals(a.getName(), 0.5f, p[500], 1e-3f);
			assertTrue(a.getName(), p[0] < 0.1f);
			for (int i = 0; i < 500; i++)
				assertEquals(a.getName() + " point " + i, p[i], p[1000 - i], 1e-5f);
		}
	}

	@Test
	public void clipAbsoluteInvertAndMirror() {
		click(app.actAddSine);
		float[] sine = points();
		// Absolute flips the negative half: the sine is below zero at point 1500, so that point
		// becomes -sine[1500].
		click(app.actAbsolute);
		assertEquals(-sine[1500], points()[1500], 1e-6f);
		click(app.actInvert);
		assertEquals(sine[1500], points()[1500], 1e-6f);
		assertEquals(-sine[500], points()[500], 1e-6f);
		click(app.actMirror);
		// Mirror reverses the 2000 points, so index i moves to 1999 - i; point 500 lands on 1499.
		assertEquals(-sine[500], points()[1499], 1e-6f);
		assertFalse("clip needs the y marks", app.actClip.isEnabled());
		click(app.actYMark);
		// Clip cuts to the y marks, so the lowest point lands on the lower mark at -0.75.
		click(app.actClip);
		click(app.actYMark);
		float min = 0;
		for (float v : points())
			min = Math.min(min, v);
		assertEquals(-0.75f, min, 1e-6f);
	}
}
