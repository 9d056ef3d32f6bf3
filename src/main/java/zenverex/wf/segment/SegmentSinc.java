/*
 * Produces a sinc pulse, sin(2πn·t)/t scaled so its centre reaches yOffset + amplitude, centred in
 * each cycle, with n set by the zero-crossing count. The getPoints overloads compute the angular
 * factor and the scale into shared fields before delegating to the base class. func shifts the
 * position so the peak falls mid-cycle, and _func evaluates the curve and clamps it to [-1, 1].
 * configure updates the base parameters and the crossing count together.
 */
package zenverex.wf.segment;

public class SegmentSinc extends _SegmentBase {

    /**
     * With n crossings the curve is zero wherever the distance from the centre is a multiple of 1
     * / (2n); n 10 gives zeros every 0.05 of the cycle, the outermost at the cycle's edge.
     */
    int numZeroCrossings = 10;

    public SegmentSinc(int length_, int ncycles_, int nzeroCrossings_, int phase_, float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, 0, amplitude_, yOffset_);
        setNumZeroCrossings(nzeroCrossings_);
    }

    public SegmentSinc(int length_, int ncycles_, int nzeroCrossings_, int phase_, int leftover_,
            float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, leftover_, amplitude_, yOffset_);
        setNumZeroCrossings(nzeroCrossings_);

    }

    public SegmentSinc() {

    }

    public String getName() {
        return "SINC";
    }

    public void configure(int ncycles_, int nzeroCrossings_, int phase_, float amplitude_, float yOffset_) {
        // A changed cycle count passes 0 as leftover, dropping the old value; an unchanged count
        // keeps the current leftover.
        if (ncycles != ncycles_) {
            _configure(ncycles_, phase_, 0, amplitude_, yOffset_);
        }
        else {
            _configure(ncycles_, phase_, leftover, amplitude_, yOffset_);
        }
        setNumZeroCrossings(nzeroCrossings_);
    }

    public void setNumZeroCrossings(int n) {
        numZeroCrossings = n;
    }

    public int getNumZeroCrossings() {
        return numZeroCrossings;
    }

    float twoPiN = 1.0f;
    float multiplier = 1.0f;

    public float[] getPoints(float[] aa, int start_) {
        // The sine argument is x*2πn, and multiplier = amplitude/(2πn), so sin(x·twoPiN)/x approaches
        // twoPiN and the peak equals amplitude.
        twoPiN = (float) (Math.PI * 2.0 * numZeroCrossings);
        multiplier = amplitude / twoPiN;
        return super.getPoints(aa, start_);
    }

    public synchronized int getPoints(float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[]) {
        twoPiN = (float) Math.PI * 2.0f * numZeroCrossings;
        multiplier = amplitude / twoPiN;
        return super.getPoints(xx, yy, xstart_, offset_, xscale_, xrange_);
    }

    protected float func(float x) {
        // Shifting by 0.5 maps the cycle [0, 1) onto [-0.5, 0.5), so the peak sits at the middle
        // of the cycle.
        return _func(x - 0.5f);
    }

    float _func(float x) {
        // The curve is even, so a negative input recurses once with its mirrored value.
        if (x < 0.0f) {
            return _func(-x);
        }
        float y = Float.NaN;

        // At x = 0, sin(x·twoPiN)/x is 0/0, so the limit amplitude + yOffset is used instead.
        if (x == 0.0f) {
            y = amplitude + yOffset;
        }
        else {
            // Example: n 1 and amplitude 1 give twoPiN about 6.28; at x = 0.25 the sine is 1, so y
            // ≈ (1 / 6.28) / 0.25 ≈ 0.64, plus yOffset.
            y = multiplier * (float) Math.sin(x * twoPiN) / x + yOffset;
        }

        if (y > 1.0f) {
            y = 1.0f;
        }
        else
            if (y < -1.0f) {
                y = -1.0f;
            }

        return y;
    }

    public Object clone() {
        // Passes every constructor parameter, leftover included.
        return new SegmentSinc(getLength(), ncycles, numZeroCrossings, phase, leftover, amplitude, yOffset);
    }

    public String info(String prefix_) {
        String p = prefix_ + "   ";
        return prefix_ + "<< SINC >>  length = " + getLength() + "\n"
                + p + "       Num Cycles = " + ncycles + "\n"
                + p + "Num 0's Crossings = " + numZeroCrossings + "\n"
                + p + "            Phase = " + phase + "\n"
                + p + "        Amplitude = " + amplitude + "\n"
                + p + "         Y Offset = " + yOffset + "\n"
                + p + "   Left over npts = " + leftover + "\n"
                + p + " Internal parameters:\n"
                + p + "     period = " + period + "\n"
                + p + "    d_phase = " + d_phase + "\n"
                + p + " d_leftover = " + d_leftover + "\n";
    }

    public boolean equals(Object o) {
        if (!(o instanceof SegmentSinc)) {
            return false;
        }

        // Adds the zero-crossing count to the base-class comparison.
        return super.equals(o)
                && (numZeroCrossings == ((SegmentSinc) o).numZeroCrossings);
    }
}
