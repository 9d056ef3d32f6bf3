/*
 * Produces a square wave that sits at yOffset + amplitude for the first dutyCycle percent of each
 * cycle and at yOffset - amplitude for the rest. Both getPoints overloads compute and clamp the
 * two levels and the duty fraction into shared fields before delegating to the base class, so func
 * picks a level per point with one comparison. configure updates the base parameters and the duty
 * cycle in one call.
 */
package zenverex.wf.segment;

public class SegmentSquare extends _SegmentBase {

    /**
     * Percentage of each cycle spent at the high level; it is divided by 100, so 30 means the
     * first 0.3 of the cycle.
     */
    int dutyCycle = 50;

    public SegmentSquare(int length_, int ncycles_, int dutyCycle_, int phase_, float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, 0, amplitude_, yOffset_);
        setDutyCycle(dutyCycle_);
    }

    public SegmentSquare(int length_, int ncycles_, int dutyCycle_, int phase_, int leftover_,
            float amplitude_, float yOffset_) {
        super(length_, ncycles_, phase_, leftover_, amplitude_, yOffset_);
        setDutyCycle(dutyCycle_);
    }

    public SegmentSquare() {

    }

    public void configure(int ncycles_, int dutyCycle_, int phase_, float amplitude_, float yOffset_) {
        // A changed cycle count passes 0 as leftover, dropping the old value; an unchanged count
        // keeps the current leftover.
        if (ncycles != ncycles_) {
            _configure(ncycles_, phase_, 0, amplitude_, yOffset_);
        }
        else {
            _configure(ncycles_, phase_, leftover, amplitude_, yOffset_);
        }
        setDutyCycle(dutyCycle_);
    }
    public String getName() {
        return "SQUARE";
    }
    public void setDutyCycle(int dc) {
        dutyCycle = dc;
    }

    public int getDutyCycle() {
        return dutyCycle;
    }
    
    /**
     * Set only by getPoints; before the first call both levels read -1, so func returns -1 for
     * every x.
     */
    float lowLevel = -1.0f;
    float highLevel = -1.0f;
    float dutyFraction = 0.5f;
    
    public float[] getPoints(float[] aa, int start_) {
        // The levels are clamped here, once per fill, because func returns them without clamping.
        // Example: amplitude 0.8 and yOffset 0.5 give high 1.3, clamped to 1, and low -0.3.
        lowLevel = -amplitude + yOffset;
        highLevel = amplitude + yOffset;

        if (lowLevel > 1.0f) {
            lowLevel = 1.0f;
        }
        else 
            if (lowLevel < -1.0f) {
                lowLevel = -1.0f;
            }
        
        if (highLevel > 1.0f) {
            highLevel = 1.0f;
        }
        else 
            if (highLevel < -1.0f) {
                highLevel = -1.0f;
            }
        
        dutyFraction = dutyCycle / 100.0f;

        return super.getPoints(aa, start_);
    }
    
    
    /**
     * Computes the same levels as the array overload, under this object's lock, before the base
     * class produces the plotted points.
     */
    public synchronized int getPoints(float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[]) {
        lowLevel = -amplitude + yOffset;
        highLevel = amplitude + yOffset;

        if (lowLevel > 1.0f) {
            lowLevel = 1.0f;
        }
        else 
            if (lowLevel < -1.0f) {
                lowLevel = -1.0f;
            }
        
        if (highLevel > 1.0f) {
            highLevel = 1.0f;
        }
        else 
            if (highLevel < -1.0f) {
                highLevel = -1.0f;
            }
        
        dutyFraction = dutyCycle / 100.0f;

        return super.getPoints(xx, yy, xstart_, offset_, xscale_, xrange_);
    }
    

    protected float func(float x) {
        // x equal to dutyFraction already counts as low; dutyCycle 0 gives all low and 100 all
        // high for x in [0, 1).
        return x < dutyFraction ? highLevel : lowLevel;
    }

    public Object clone() {
        // Passes every constructor parameter, leftover included.
        return new SegmentSquare(getLength(), ncycles, dutyCycle, phase, leftover, amplitude, yOffset);
    }

    public String info(String prefix_) {
        String p = prefix_ + "   ";
        return prefix_ + "<< SQUARE >>  length = " + getLength() + "\n"
                + p + "     Num Cycles = " + ncycles + "\n"
                + p + "     Duty cycle = " + dutyCycle + "%\n"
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
        if (!(o instanceof SegmentSquare)) {
            return false;
        }

        // Adds dutyCycle to the base-class comparison.
        return super.equals(o)
                && (dutyCycle == ((SegmentSquare) o).dutyCycle);
    }
}
