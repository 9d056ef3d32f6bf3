/*
 * Checks that drawn points of an exponential rise agree with its samples after its amplitude and
 * offset change.
 */
package zenverex.wf.segment;

import static org.junit.Assert.*;

import org.junit.Test;

public class SegmentExponentialRiseTest {
	@Test
	public void drawnPointsFollowAnAmplitudeChange() {
		SegmentExponentialRise s = new SegmentExponentialRise(100, 1, 0, 0.5f, 0f, -0.05f);
		float[] samples = new float[100];
		s.getPoints(samples, 0);
		s.setAmplitude(0.8f);
		s.setYOffset(-0.1f);
		float[] xx = new float[200], yy = new float[200];
		int n = s.getPoints(xx, yy, 0, 0, 1f, new float[] {0, 99});
		s.getPoints(samples, 0);
		assertTrue(n > 0);
		for (int i = 0; i < n; i++)
			assertEquals("drawn at x = " + xx[i], samples[Math.round(xx[i])], yy[i], 1e-6f);
	}
}
