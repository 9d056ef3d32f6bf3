/*
 * Produces a ramp that climbs linearly from yOffset - amplitude to yOffset + amplitude and falls
 * back, with the peak at symmetry percent of each cycle. Both getPoints overloads recompute the
 * two lines' slopes, intercepts and the peak position into shared fields before delegating to the
 * base class. func reads those fields to evaluate one point and clamps it to [-1, 1]. A change
 * made through setSymmetry takes effect at the next getPoints call.
 */
package zenverex.wf.segment;

public class SegmentRamp extends _SegmentBase {

    /**
     * Peak position as a percentage of the cycle: 0 gives a pure falling ramp and 100 a pure
     * rising one.
     */
    int symmetry = 0;

    public SegmentRamp(int length_, int ncycles_, int symmetry_, int phase_, float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, 0, amplitude_, yOffset_);
        setSymmetry(symmetry_);
    }

    public SegmentRamp(int length_, int ncycles_, int symmetry_, int phase_, int leftover_,
            float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, leftover_, amplitude_, yOffset_);
        setSymmetry(symmetry_);
    }

    public SegmentRamp() {

    }

    public String getName() {
        return "RAMP";
    }

    public void setSymmetry(int v) {
        symmetry = v;
    }

    public int getSymmetry() {
        return symmetry;
    }

    float peakPosition = 1.0f;
    float risingSlope = 1.0f;
    float fallingSlope = 1.0f;
    float risingIntercept = 1.0f;
    float fallingIntercept = 1.0f;

    public float[] getPoints(float[] aa, int start_) {
        // risingSlope is 2·amplitude divided by the rise's share of the cycle. Symmetry 0 would
        // divide by zero, so infinity is used, and func never reads it because no x lies below a
        // peak at 0. Likewise, symmetry 100 makes the falling line infinite, and it goes unused
        // for x below 1.
        risingSlope = (symmetry == 0 ? Float.POSITIVE_INFINITY : (200.0f / symmetry) * amplitude);
        fallingSlope = symmetry == 100 ? Float.NEGATIVE_INFINITY : (-200.0f / (100 - symmetry)) * amplitude;
        // Example: symmetry 25, amplitude 1, yOffset 0 give a rising slope of 8 from -1, reaching
        // 1 at x = 0.25. The falling slope is about -2.67 with intercept about 1.67, which is 1 at
        // x = 0.25 and -1 at x = 1, so the legs meet at the peak.
        peakPosition = symmetry / 100.0f;
        risingIntercept = yOffset - amplitude;
        // fallingIntercept makes the falling line pass through yOffset - amplitude at x = 1:
        // fallingSlope*1 + fallingIntercept = yOffset - amplitude.
        fallingIntercept = (yOffset - fallingSlope) - amplitude;

        return super.getPoints(aa, start_);
    }

    /**
     * Sets the same coefficients as the array overload, under this object's lock, before the base
     * class produces the plotted points.
     */
    public synchronized int getPoints(float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[]) {
        risingSlope = (symmetry == 0 ? Float.POSITIVE_INFINITY : (200.0f / symmetry) * amplitude);
        fallingSlope = symmetry == 100 ? Float.NEGATIVE_INFINITY : (-200.0f / (100 - symmetry)) * amplitude;
        peakPosition = symmetry / 100.0f;
        risingIntercept = yOffset - amplitude;
        fallingIntercept = (yOffset - fallingSlope) - amplitude;

        return super.getPoints(xx, yy, xstart_, offset_, xscale_, xrange_);
    }

    protected float func(float x) {
        float y = Float.NaN;

        // x equal to peakPosition already takes the falling line, which gives the same peak value
        // there.
        if (x < peakPosition) {
            y = (risingSlope * x) + risingIntercept;
        }
        else {
            y = fallingSlope * x + fallingIntercept;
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
        System.out.println("CLONE RAMP");
        // Passes every constructor parameter, leftover included, so the copy has this ramp's
        // configuration.
        return new SegmentRamp(getLength(), ncycles, symmetry, phase, leftover, amplitude, yOffset);
    }

    public String info(String prefix_) {
        String p = prefix_ + "   ";
        return prefix_ + "<< RAMP >>  length = " + getLength() + "\n"
                + p + "     Num Cycles = " + ncycles + "\n"
                + p + "       Symmetry = " + symmetry + "%\n"
                + p + "          Phase = " + phase + "\n"
                + p + "      Amplitude = " + amplitude + "\n"
                + p + "       Y Offset = " + yOffset + "\n"
                + p + " Left over npts = " + leftover + "\n"
                + p + " Internal parameters:\n"
                + p + "     period = " + period + "\n"
                + p + "    d_phase = " + d_phase + "\n"
                + p + " d_leftover = " + d_leftover + "\n";
    }

    public boolean equals(Object o) {
        if (!(o instanceof SegmentRamp)) {
            return false;
        }

        // Adds symmetry to the base-class comparison.
        return super.equals(o)
                && (symmetry == ((SegmentRamp) o).symmetry);
    }
}
