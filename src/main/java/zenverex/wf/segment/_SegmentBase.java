package zenverex.wf.segment;

import zenverex.wf.Segment;

abstract public
class _SegmentBase extends Segment
{
    protected float amplitude = 1f;
    protected float yOffset = 0f;
    protected int phase = 0;

    protected int ncycles = 1;
    protected int leftover = 0;

    protected float period;
    protected float d_phase;
    protected float d_leftover;

    final static protected float quarPeriod = 0.25f;
    final static protected float halfPeriod = 0.5f;
    final static protected float quar3Period = 0.75f;


    _SegmentBase( int length_,
                  int ncycles_,
                  int phase_,
                  float amplitude_,
                  float yOffset_ )
    {
        super( length_ );
        _configure( ncycles_, phase_, 0, amplitude_, yOffset_ );
    }


    _SegmentBase( int length_,
                  int ncycles_,
                  int phase_,
                  int leftover_,
                  float amplitude_,
                  float yOffset_ )
    {
        super( length_ );
        _configure( ncycles_, phase_, leftover_, amplitude_, yOffset_ );
    }


    public
    _SegmentBase() {}


    public void configure( int ncycles_,
                           int phase_,
                           float amplitude_,
                           float yOffset_ )
    {
        // configure drops the leftover only when the cycle count changes.
        if (ncycles != ncycles_) /// a changed cycle count drops the left over points
            _configure( ncycles_, phase_, 0, amplitude_, yOffset_ );
        else
            _configure( ncycles_, phase_, leftover, amplitude_, yOffset_ );
    }


    /**
     * Configure parameters
     *
     * @param ncycles_ Total number of cycles to completely cover the length
     * @param phase_ Phase shift in degrees.
     * @param leftover_ Number of left over sample points that do not form a complete wave form
     * @param amplitude_ Amplitude of the wave forms
     * @param yOffset_ Vertical offset
     */
    protected void _configure( int ncycles_,
                               int phase_,
                               int leftover_,
                               float amplitude_,
                               float yOffset_ )
    {
        ncycles = ncycles_;
        phase = phase_;
        leftover = leftover_;

        amplitude = amplitude_;
        yOffset = yOffset_;

        _calculate();
    }


    /**
     * Updates internal parameters
     */
    private void _calculate()
    {
        int len_ = getLength();

        // Period is measured in samples and excludes the leftover tail. For example, length 1000,
        // leftover 100 and 3 cycles give a period of 300. ncycles must not be zero.
        period = (float)(len_ - leftover)/ncycles;

        // Degrees become a fraction of a cycle in [0,1). For example, -90 becomes 0.75.
        d_phase = phase/360.f;
        while (d_phase < 0f) d_phase += 1f;
        while (d_phase >= 1f) d_phase -= 1f;

        d_leftover = leftover/period;
        // A leftover of a whole period or more becomes extra full cycles, so d_leftover stays in
        // [0,1) and leftover keeps only the part of a period left.
        while (d_leftover >= 1f) {
            d_leftover -= 1f;
            ncycles ++;
        }
        leftover = Math.round( d_leftover*period );
    }


    @Override
    public
    void setLength( int l )
    {
        super.setLength( l );

        // Keeps the same cycle count, fractional tail included, and stretches the period. For
        // example, length 1200 with 3 cycles and d_leftover 0.5 gives a period of 342.86 and a
        // leftover of 171.
        period = l/(ncycles + d_leftover);
        leftover = (int)(d_leftover*period);
    }


    /**
     * Sets the number of wave forms in this segment.
     *
     * @param nc Number of wave forms
     */
    public
    void setNumCycles( int nc )
    {
        ncycles = nc;
        leftover = 0;
        _calculate();
    }


    /**
     * Returns the number of wave forms in this segment.
     *
     * @return Number of wave forms
     */
    public
    int getNumCycles()
    {
        return ncycles;
    }


    /**
     * Sets phase shift in degrees
     *
     * @param p Phase shift in degrees.
     */
    public
    void setPhase( int p )
    {
        phase = p;
        _calculate();
    }


    /**
     * Gets phase shift in degrees.
     *
     * @return Phase shift in degrees.
     */
    public
    int getPhase()
    {
        return phase;
    }


    /**
     * Sets vertical amplitude of this segment.
     */
    public
    void setAmplitude( float am )
    {
        amplitude = am;
    }


    /**
     * Returns vertical amplitude of this segment.
     *
     * @return Amplitude.
     */
    public
    float getAmplitude()
    {
        return amplitude;
    }



    /**
     * Sets y-axis offset of this segment.
     */
    public
    void setYOffset( float yo )
    {
        yOffset = yo;
    }


    /**
     * Returns y-axis offset of this segment.
     *
     * @return y-axis offset of this segment.
     */
    public
    float getYOffset()
    {
        return yOffset;
    }


    public
    Segment[] breakAt( int bp )
    {
        // A split point at or beyond either end returns this segment whole, with null on the empty
        // side.
        if (bp <= 0) return new Segment[]{ null, this };
        if (bp >= getLength()) return new Segment[]{ this, null };

        int len1_ = bp;
        int len2_ = getLength() - bp;

        // Each part is counted in whole periods, and the rest becomes its leftover. The period
        // itself is left unchanged.
        int ncycles1_ = (int)(len1_/period);
        int leftover1_ = len1_ - Math.round( ncycles1_*period );
        assert( leftover1_ >= 0 );

        int ncycles2_ = (int)(len2_/period);
        int leftover2_ = len2_ - Math.round( ncycles2_*period );
        assert( leftover2_ >= 0 );

        ncycles = ncycles1_;
        leftover = leftover1_;
        d_leftover = leftover/period;

        // super.setLength is used here because the overridden setLength would recompute the period
        // from the new cycle counts.
        super.setLength( len1_ );

        // The clone must exist before B's fields are overwritten. The clone is rebuilt through
        // _configure, so its derived fields are reset below.
        _SegmentBase B = (_SegmentBase)clone();

        B.ncycles = ncycles2_;
        B.leftover = leftover2_;
        B.d_leftover = leftover2_/period;
        B.period = period;
        // The second part starts where the first part's tail ended in the cycle. This is wrapped
        // into [0,1) and converted back to degrees, truncated.
        B.d_phase = d_leftover + d_phase;
        while (B.d_phase >= 1f) B.d_phase -= 1f;
        B.phase = (int)(B.d_phase*360f);

        B._setLength( len2_ );
        return new Segment[]{ this, B };
    }


    @Override
    public
    float[] getPoints( float[] aa,
                       int start_ )
    {
        // Allocates a new array when none is given or it is too short. Callers must use the
        // returned array.
        if (aa == null || aa.length < start_ + getLength()) {
            aa = new float[start_ + getLength()];
        }

        int len_ = getLength();
        for (int i = 0; i < len_; i ++) {
            // Maps a sample index to a position within the cycle in [0,1), shifted by the phase.
            // func then gives the shape value for that position.
            float x = i/period + d_phase;

            while (x < 0f) x += 1f;

            x = x - (float)Math.floor( x );

            aa[i + start_] = func( x );
        }

        return aa;
    }


    @Override
    synchronized
    public int getPoints( final float[] xx,
                          final float[] yy,
                          int xstart_,
                          int offset_,
                          float xscale_,
                          float[] xrange_ )
    {
        return SegmentUtil.getPoints( this, xx, yy, xstart_, offset_, xscale_, xrange_ );
    }


    /**
     * Returns the value at a given integral index.
     *
     * @param ix index of the point, [0, segment.getLength())
     *
     * @return value at the give index of this segment
     *
     */
    protected final
    float valueAt( int ix )
    {
        float x = ix/period + d_phase;

        while (x < 0f) x += 1f;
        x = x - (float)Math.floor( x );

        return func( x );
    }


    /**
     * Subclasses override this to give the value at cycle position x in [0,1).
     */
    protected
    float func( float x )
    {
        return 0;
    }


    void
    _setLength( int l )
    {
        super.setLength( l );
    }


    public
    Object clone()
    {
        try {
            // Needs a public no-argument constructor in the subclass. Otherwise null is returned.
            _SegmentBase that_ = (_SegmentBase)getClass().newInstance();

            // Length is set before _configure so that _calculate sees the right length.
            that_.setLength( getLength() );
            that_._configure( ncycles, phase, leftover, amplitude, yOffset );

            return that_;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public abstract
    String getName();


    public
    String info( String prefix_ )
    {
        String p = prefix_ + "   ";

        return
            prefix_ + "<< " + getName() + " >>  length = " + getLength() + "\n" +
            p + "     Num Cycles = " + ncycles + "\n" +
            p + "          Phase = " + phase + "\n" +
            p + "      Amplitude = " + amplitude + "\n" +
            p + "       Y Offset = " + yOffset + "\n" +
            p + " Left over npts = " + leftover + "\n" +
            p + " Internal parameters:\n" +
            p + "     period = " + period + "\n" +
            p + "    d_phase = " + d_phase + "\n" +
            p + " d_leftover = " + d_leftover + "\n"
            ;
    }


    public
    boolean equals( Object o )
    {
        if (!(o instanceof _SegmentBase))
            return false;

        _SegmentBase that_ = (_SegmentBase)o;
        return
            super.equals( o ) &&
            amplitude == that_.amplitude &&
            yOffset == that_.yOffset &&
            phase == that_.phase &&
            ncycles == that_.ncycles &&
            leftover == that_.leftover
            ;
    }
}
