/*
 * Checks Waveform segment bookkeeping: replacing a span, removing repeated references and
 * shrinking. dcs builds a waveform of the given capacity from DC segments that share one length,
 * in the order of the values given.
 */
package zenverex.wf;

import static org.junit.Assert.*;

import org.junit.Test;

import zenverex.wf.segment.SegmentDC;

public class WaveformTest {
	static Waveform dcs(int capacity, int length, float... values) {
		Waveform w = new Waveform(0, capacity);
		for (float v : values)
			w.add(new SegmentDC(v, length));
		return w;
	}

	@Test
	public void replacingTwoSegmentsRemovesBoth() {
		Waveform w = dcs(30, 10, 0.1f, 0.2f, 0.3f);
		// The span 0..20 covers the first two 10-point segments, so both are returned; 5 + 10 = 15
		// points remain.
		assertEquals(2, w.replace(0, 20, new SegmentDC(0.9f, 5)).length);
		assertEquals(2, w.getNumSegments());
		assertEquals(15, w.getCurrentLength());
		// Position 5 is the first point after the 5-point replacement, so it falls in the 0.3
		// segment.
		assertEquals(0.3f, w.get(5).getPoints()[0], 0f);
	}

	@Test
	public void removeTakesEverySegmentThatMatches() {
		Waveform w = dcs(30, 10, 0.5f);
		// The same segment object is added a second time.
		w.add(w.get(0));
		assertEquals(2, w.remove(new Segment[] {w.get(0)}).length);
		assertTrue(w.isEmpty());
	}

	@Test
	public void shrinkingDropsSegmentsThatRoundToNothing() {
		// Four 1-point segments shrunk to 2 points would each scale to half a point.
		Waveform w = dcs(4, 1, 0.1f, 0.2f, 0.3f, 0.4f);
		w.resize(2);
		assertEquals(2, w.getCurrentLength());
		for (Segment s : w.getAll())
			assertTrue(s.getLength() > 0);
	}
}
