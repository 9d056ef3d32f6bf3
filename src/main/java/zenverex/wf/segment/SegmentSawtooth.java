/*
 * Produces a sawtooth that rises linearly across each cycle from yOffset - amplitude towards
 * yOffset + amplitude, clamped to [-1, 1]. Each getPoints overload stores the line's multiplier
 * and constant before delegating to the base class, and func evaluates that line at one position.
 */
package zenverex.wf.segment;

public class SegmentSawtooth extends _SegmentBase {

    public SegmentSawtooth(int length_, int ncycles_, int phase_, float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, 0, amplitude_, yOffset_);
    }

    public SegmentSawtooth(int length_, int ncycles_, int phase_, int leftover_,
            float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, leftover_, amplitude_, yOffset_);

    }

    public SegmentSawtooth() {

    }

    public String getName() {
        return "SAWTOOTH";
    }

    float multiplier = 1.0f;
    float constant = -1.0f;

    public float[] getPoints(float[] aa, int start_) {
        // Example: amplitude 0.5 and yOffset 0.2 give multiplier 1 and constant -0.3, so x = 0
        // yields -0.3 and x = 0.5 yields 0.2.
        multiplier = amplitude * 2.0f;
        constant = -amplitude + yOffset;
        return super.getPoints(aa, start_);
    }

    public synchronized int getPoints(float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[]) {
        multiplier = amplitude * 2.0f;
        constant = -amplitude + yOffset;
        return super.getPoints(xx, yy, xstart_, offset_, xscale_, xrange_);
    }

    protected float func(float x) {
        float y = multiplier * x + constant;

        if (y > 1.0f) {
            y = 1.0f;
        }
        else
            if (y < -1.0f) {
                y = -1.0f;
            }

        return y;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SegmentSawtooth)) {
            return false;
        }
        // No parameters beyond the base-class state are compared, since the shape depends on
        // nothing else.
        return super.equals(o);
    }
}
