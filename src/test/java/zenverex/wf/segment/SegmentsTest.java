/*
 * Checks several segment types: composite length, pulse splitting, drawing at sub-sample scale,
 * sine cycle count with cloning, and stretching a single point.
 */
package zenverex.wf.segment;

import static org.junit.Assert.*;

import org.junit.Test;

import zenverex.wf.Segment;

public class SegmentsTest {
	@Test
	public void newConstituentsSetTheCompositeLength() {
		CompositeSegment c = new CompositeSegment(new SegmentDC(0.1f, 10), new SegmentDC(0.2f, 10), "add");
		// The composite takes the longer constituent's length, 30.
		c.setConstituentSegments(new SegmentDC(0.1f, 10), new SegmentDC(0.2f, 30));
		assertEquals(30, c.getLength());
		assertNotNull(c.getPoints(null, 0));
	}

	@Test
	public void aPulseSplitsIntoItsTwoParts() {
		// Splitting a 100-point pulse at 30 gives parts of 30 and 70 points.
		Segment[] parts = new SegmentPulse(100).breakAt(30);
		assertEquals(30, parts[0].getLength());
		assertEquals(70, parts[1].getLength());
	}

	/**
	 * The timeout fails the test if drawing at a scale below half a sample never ends.
	 */
	@Test(timeout = 5000)
	public void drawingBelowHalfASampleAStepEnds() {
		float[] xx = new float[200], yy = new float[200];
		// At a scale of 0.25, a 10-point segment over 0..9 still returns 10 drawn points.
		assertEquals(10, new SegmentDC(0.5f, 10).getPoints(xx, yy, 0, 0, 0.25f, new float[] {0, 9}));
		assertEquals(10, new SegmentPulse(10).getPoints(xx, yy, 0, 0, 0.25f, new float[] {0, 9}));
	}

	@Test
	public void aLeftoverOfWholePeriodsBecomesCycles() {
		SegmentSine s = new SegmentSine(1000, 3, 0, 400, 1f, 0f);
		assertEquals(5, s.getNumCycles());
		// A clone yields the same points as the original.
		assertArrayEquals(s.getPoints(), ((Segment) s.clone()).getPoints(), 1e-6f);
	}

	@Test
	public void aOnePointSegmentStretches() {
		SegmentPoint s = new SegmentPoint(new float[] {0.5f});
		s.setLength(4);
		// A one-point segment stretched to length 4 repeats its single value.
		assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f, 0.5f}, s.getPoints(), 0f);
	}
}
