/*
 * Generates a single trapezoidal pulse over the segment's length: a linear rise from 0 to
 * amplitude, then a flat top, then a linear fall back to 0, then 0 for the rest. The three
 * durations are fractions of the segment. Both getPoints overloads first recompute the rise and
 * fall line coefficients from the current amplitude and timings into shared fields, then sample
 * func once per point, and func reads those fields. One overload fills a flat array; the other
 * writes clipped, step-sampled (x, y) pairs for drawing. breakAt splits the segment into two
 * pulses built from the same parameters.
 */
package zenverex.wf.segment;

import zenverex.wf.Segment;

public class SegmentPulse extends Segment {

    int dutyCycle = 50;

    /**
     * Defaults used by the length-only constructor; instance field initializers run after super()
     * and before the constructor body, so these values are already set when that body reads them.
     */
    float DEFAULT_TR = 0.1f;
    float DEFAULT_TF = 0.1f;
    float DEFAULT_PW = 0.5f;
    float DEFAULT_AMPL = 1.0f;

    /**
     * tr_, tf_ and pw_ are fractions of the segment's length, since func compares them against x
     * in [0, 1); e.g. tr_ 0.1 on a 200-point segment rises over the first 20 points.
     */
    public SegmentPulse(int length_, float ampl_, double tr_, double tf_,
            double pw_) {
        super(length_);

        setTr(tr_);
        setTf(tf_);
        setPw(pw_);
        setAmplitude(ampl_);

    }

    public SegmentPulse(int length_) {
        super(length_);

        setTr(DEFAULT_TR);
        setTf(DEFAULT_TF);
        setPw(DEFAULT_PW);
        setAmplitude(DEFAULT_AMPL);
    }

    /**
     * Leaves each parameter at its field initializer: rise, fall and width 0.5 each, amplitude 1,
     * so only the rise and the flat top fall inside [0, 1).
     */
    public SegmentPulse() {

    }

    public String getName() {
        return "SQUARE";
    }

    float risingIntercept = -1.0f;
    float fallingIntercept = -1.0f;
    float dutyFraction = 0.5f;

    double risingTime = 0.5;
    double fallingTime = 0.5;
    double pulseWidth = 0.5;

    float slopeRising = 1.0f;
    float slopeFalling = -1.0f;
    float amplitude = 1.0f;

    public double getTr() {
        return risingTime;
    }

    public void setTr(double tr) {
        risingTime = tr;
    }

    public double getTf() {
        return fallingTime;
    }

    public void setTf(double tf) {
        fallingTime = tf;
    }

    public double getPw() {
        return pulseWidth;
    }

    public void setPw(double pw) {
        pulseWidth = pw;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(float ampl) {
        amplitude = ampl;
    }

    public float[] getPoints(float[] aa, int start_) {

        // With no intercept the rise is the line through (0, 0) that reaches amplitude at x =
        // risingTime; with risingTime 0 the rising branch of func is never taken, so the infinite
        // slope is never returned.
        slopeRising = amplitude / (float) risingTime;
        risingIntercept = 0;

        System.out.println("***********2  amplitude = " + amplitude + " slopeRising =  " + slopeRising + " constant = " + risingIntercept);

        // The falling line runs from amplitude at risingTime + pulseWidth down to 0 at the end of
        // the fall: amplitude 1, tr 0.1, pw 0.5, tf 0.1 give slope -10 and intercept 7, so x =
        // 0.65 yields 0.5 and x = 0.7 yields 0.
        slopeFalling = (amplitude / (float) fallingTime) * -1.0f;
        fallingIntercept = slopeFalling * (float) (risingTime + pulseWidth + fallingTime) * -1.0f;

        System.out.println("***********2  amplitude = " + amplitude + " slopeFalling =  " + slopeFalling + " constant = " + fallingIntercept);

        dutyFraction = dutyCycle / 100.0f;

        // The array is replaced only when it is null or shorter than start_ + length; callers must
        // use the returned array, and a new one holds zeros before start_.
        if ((aa == null) || (aa.length < (start_ + getLength()))) {
            aa = new float[start_ + getLength()];
        }

        int len_ = getLength();
        for (int i = 0; i < len_; i++) {

            // i / len_ runs over [0, 1): a length of 4 gives 0, 0.25, 0.5, 0.75, so the whole
            // pulse spans the segment once.
            float x = (float) i / len_;

            while (x < 0.0f) {
                x += 1.0f;
            }

            // normalize x to [0, 1]
            x -= Math.floor(x);

            aa[i + start_] = func(x);
        }

        return aa;
    }

    /**
     * Writes one (x, y) pair per visited sample into xx and yy from offset_ on and returns the
     * next free offset. Unlike the other overload it never grows the arrays, so they must already
     * hold every pair written. xrange_ holds the inclusive first and last x to draw.
     */
    public synchronized int getPoints(float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[]) {

        slopeRising = amplitude / (float) risingTime;
        risingIntercept = 0;

        System.out.println("***********2  amplitude = " + amplitude + " slopeRising =  " + slopeRising + " constant = " + risingIntercept);

        slopeFalling = (amplitude / (float) fallingTime) * -1.0f;
        fallingIntercept = slopeFalling * (float) (risingTime + pulseWidth + fallingTime) * -1.0f;

        System.out.println("***********2  amplitude = " + amplitude + " slopeFalling =  " + slopeFalling + " constant = " + fallingIntercept);

        dutyFraction = dutyCycle / 100.0f;

        int slength = getLength();

        // Clipping example: xstart_ 100, length 100 and xrange_ [110, 150] give ixs 10 and ixe 51,
        // so samples 10 to 50 are drawn at x 110 to 150.
        int ixs = 0;
        int ixe = slength;
        // clipping
        if (xstart_ < xrange_[0]) {
            ixs = (int) (xrange_[0] - xstart_);
        }
        if (xstart_ + slength > xrange_[1]) {
            ixe = (int) (xrange_[1] - xstart_ + 1);
        }

        int ier = 0;
        // The step is round(i + xscale_) - i, but at least 1, so xscale_ below 0.5 still advances.
        for (int i = ixs; i < ixe; i = (ier - 1)) {
            // ier holds the next index plus one because the loop update subtracts one: xscale_ 2.5
            // from i = 0 gives round(2.5) = 3, ier 4, next i 3.
            ier = Math.max(i + 1, Math.round(i + xscale_)) + 1;

            // xx gets the absolute sample position, while func gets the position within this
            // segment.
            xx[offset_] = i + xstart_;

            float x = (float) i / slength;

            while (x < 0.0f) {
                x += 1.0f;
            }

            // normalize x to [0, 1]
            x -= Math.floor(x);

            yy[offset_++] = func(x);
        }

        return offset_;
    }

    /**
     * Normalized function, x is in the interval [0, 1)
     */
    protected float func(float x) {

        // Both lines are computed and clamped to [-1, 1] before the branch picks one; the flat top
        // returns amplitude unclamped, and anything after risingTime + pulseWidth + fallingTime
        // returns 0.
        float y = slopeRising * x + risingIntercept;
        float y2 = slopeFalling * x + fallingIntercept;

        if (y > 1.0f) {
            y = 1.0f;
        }
        else
            if (y < -1.0f) {
                y = -1.0f;
            }

        if (y2 > 1.0f) {
            y2 = 1.0f;
        }
        else
            if (y2 < -1.0f) {
                y2 = -1.0f;
            }

        // The boundaries belong to the flat top: x exactly risingTime or risingTime + pulseWidth
        // returns amplitude.
        if (x < risingTime) {
            return y;
        }
        else
            if ((x >= risingTime) && (x <= (risingTime + pulseWidth))) {
                return amplitude;
            }
            else
                if ((x > risingTime + pulseWidth) && (x <= (risingTime + pulseWidth + fallingTime))) {
                    return y2;
                }

        return 0;
    }

    public Object clone() {
        return new SegmentPulse(getLength(), amplitude, risingTime, fallingTime, pulseWidth);
    }

    public String info(String prefix_) {
        String p = prefix_ + "   ";
        return prefix_ + "<< PULSE >>  length = " + getLength() + "\n"
                + p + "    Rising Time = " + risingTime + "\n"
                + p + "    Falling Time = " + fallingTime + "%\n"
                + p + "    Pulse Width = " + pulseWidth + "\n";
    }

    /**
     * Besides the base-class comparison, only dutyCycle is compared here.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SegmentPulse)) {
            return false;
        }
        return super.equals(o)
                && (dutyCycle == ((SegmentPulse) o).dutyCycle);
    }

    @Override
    public Segment[] breakAt(int bp) {
        // A break point at or before the start puts everything in the second piece, and one at or
        // past the end keeps everything in the first; no copy is made in either case.
        if (bp <= 0) {
            return new Segment[] {null, this};
        }

        if (bp >= getLength()) {
            return new Segment[] {this, null};
        }

        // The clone repeats all of this pulse's parameters; the two pieces share this length.
        SegmentPulse B = (SegmentPulse) clone();
        // Example: length 100 split at 30 leaves this piece 30 points and the copy 70; because
        // func maps each piece's own length onto [0, 1), each piece then draws the full pulse
        // shape.
        B.setLength(getLength() - bp);
        setLength(bp);

        return new Segment[] {this, B};
    }
}
