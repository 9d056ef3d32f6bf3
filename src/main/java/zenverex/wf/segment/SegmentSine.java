/*
 * Produces amplitude·sin(2πx) + yOffset at each cycle position x, clamped to [-1, 1]. It keeps no
 * derived state, so func depends only on the base-class amplitude and offset.
 */
package zenverex.wf.segment;

public class SegmentSine extends _SegmentBase {

    public SegmentSine(int length_, int ncycles_, int phase_, float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, 0, amplitude_, yOffset_);
    }

    public SegmentSine(int length_, int ncycles_, int phase_, int leftover_,
            float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, leftover_, amplitude_, yOffset_);
    }

    public SegmentSine() {

    }

    public String getName() {
        return "SINE";
    }

    final static float PI2 = (float) Math.PI * 2.0f;

    protected float func(float x) {
        // Example: amplitude 0.8 and yOffset 0.5 give 1.3 at x = 0.25, clamped to 1, and -0.3 at x
        // = 0.75.
        float y = amplitude * (float) Math.sin(x * PI2) + yOffset;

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
        if (!(o instanceof SegmentSine)) {
            return false;
        }
        return super.equals(o);
    }
}
