/*
 * Produces a triangle wave clamped to [-1, 1]. Each cycle starts at yOffset, rises to yOffset +
 * amplitude at a quarter cycle, falls to yOffset - amplitude at three quarters and returns to
 * yOffset at the end. Both getPoints overloads store the slope and the two leg intercepts before
 * delegating to the base class, and func chooses the leg by position.
 */
package zenverex.wf.segment;

public class SegmentTriangle extends _SegmentBase {

    public SegmentTriangle(int length_, int ncycles_, int phase_, float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, 0, amplitude_, yOffset_);
    }

    public SegmentTriangle(int length_, int ncycles_, int phase_, int leftover_,
            float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, leftover_, amplitude_, yOffset_);
    }

    public SegmentTriangle() {

    }

    public String getName() {
        return "TRIANGLE";
    }
    
    float slope = 1.0f;
    float lastLegIntercept = 1.0f;
    float middleLegIntercept = 1.0f;
    
    public float[] getPoints(float[] aa, int start_) {
        // A slope of 4·amplitude covers amplitude in each quarter cycle. lastLegIntercept puts the
        // last leg at yOffset when x = 1, and middleLegIntercept puts the middle leg at
        // yOffset + amplitude when x = 0.25.
        slope = 4.0f * amplitude;
        lastLegIntercept = yOffset - slope;
        middleLegIntercept = yOffset + slope * 0.5f;
        return super.getPoints(aa, start_);
    }

    
    public synchronized int getPoints(float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[]) {
        slope = 4.0f * amplitude;
        lastLegIntercept = yOffset - slope;
        middleLegIntercept = yOffset + slope * 0.5f;
        return super.getPoints(xx, yy, xstart_, offset_, xscale_, xrange_);
    }
    
    
    protected float func(float x) {
        float y = Float.NaN;

        // x exactly 0.25 or 0.75 takes the middle leg, which gives the same value there as the
        // neighbouring leg. Example: amplitude 0.5 and yOffset 0 give slope 2; x = 0.5 yields -1 +
        // 1 = 0 and x = 0.9 yields 1.8 - 2 = -0.2.
        if (x < 0.25f) {
            y = slope * x + yOffset;
        }
        else 
            if (x > 0.75f) {
                y = slope * x + lastLegIntercept;
            }
            else {
                y = -slope * x + middleLegIntercept;
            }

        if (y > 1.0f) {
            y = 1.0f;
        }
        else if (y < -1.0f) {
            y = -1.0f;
        }

        return y;
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof SegmentTriangle)) {
            return false;
        }
        // Nothing beyond the base-class state is compared, since the shape has no other
        // parameters.
        return super.equals(o);    
    }
}
