/*
 * Checks DSPUtil's transforms by their numbers, and that JNIUtil.installFile writes nothing for an
 * absent resource.
 */
package zenverex.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class DSPUtilTest {
	@Test
	public void slowTransformRoundTripGivesTheSignalBack() {
		double[] x = {1, 2, 3, 4, 5};
		double[][] back = DSPUtil.isft(DSPUtil.sft(x));
		for (int i = 0; i < x.length; i++)
			assertEquals(x[i], back[0][i], 1e-9);
	}

	@Test
	public void fftOf65536PointsKeepsEveryBin() {
		int n = 65536;
		double[] re = new double[n], im = new double[n], outRe = new double[n], outIm = new double[n];
		// A unit sample at index 1 has magnitude 1 in every DFT bin, so each bin stepped by 4099
		// across all 65536 must read 1.
		re[1] = 1;
		DSPUtil.DoFFT(re, im, outRe, outIm, 1);
		for (int k = 0; k < n; k += 4099)
			assertEquals("bin " + k, 1, Math.hypot(outRe[k], outIm[k]), 1e-9);
	}

	@Test
	public void phaseOfANegativeRealBinIsPi() {
		double[] magnitude = new double[2], phase = new double[2];
		DSPUtil.NormalFFT(new double[] {-1, 0, 1, 0}, magnitude, phase);
		assertEquals(2, magnitude[1], 1e-9);
		assertEquals(Math.PI, Math.abs(phase[1]), 1e-9);
	}

	@Test
	public void aMissingLibraryResourceWritesNoFile() {
		File f = new File(System.getProperty("java.io.tmpdir"), "no-such-lib.so");
		// Deleting first means only a file written by this call can make the check fail.
		f.delete();
		JNIUtil.installFile("/no-such-lib.so", f.getPath());
		assertFalse(f.exists());
	}
}
