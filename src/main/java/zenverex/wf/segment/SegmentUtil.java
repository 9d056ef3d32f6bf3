/*
 * Builds waveform segments from a type name with shared default parameters, and reduces a
 * segment's samples to a small set of (x, y) points for plotting. createSegment reads the mutable
 * default length when it is called, so changing that length affects only segments created
 * afterwards. The two getPoints methods run the same reduction, one reading a float array and one
 * calling valueAt on a _SegmentBase. Both clip the samples to xrange_ and scan windows of about
 * xscale_ samples, keeping each window's minimum and maximum in x order so that peaks survive.
 * They write into caller-supplied xx and yy starting at offset_ and return the next free index.
 */
package zenverex.wf.segment;

import java.lang.reflect.Constructor;

import zenverex.wf.Segment;

public
class SegmentUtil
{
    final static boolean debug = false;

    public final static int DEFAULT_LENGTH = 2000;
    public final static float DEFAULT_AMPLITUDE = 1f;
    public final static float DEFAULT_Y_OFFSET = 0f;
    public final static int DEFAULT_PHASE = 0;
    public final static int DEFAULT_NUM_CYCLES = 1;
    public final static int DEFAULT_DUTY_CYCLE = 50;
    public final static int DEFAULT_SYMMETRY = 0;
    public final static float DEFAULT_DC = 0.5f;
    public final static int DEFAULT_NUM_0_CROSSINGS = 10;
    public final static float DEFAULT_DAMPING = -5f;

    /**
     * Names reported by getSupportedSegmentTypes; Sine, Triangle and Sawtooth have no explicit
     * branch in createSegment and are built through its reflection fallback.
     */
    final static String[] TYPES = {
            "Sine", "Sinc", "DC",
            "Square", "Pulse", "Triangle",
            "Sawtooth", "Ramp",
            "Noise", "ExponentialFall", "ExponentialRise",
            "Point"};

    /**
     * Static and shared by every caller; only createSegment reads it.
     */
    private static int segmentLength = DEFAULT_LENGTH;




    public static int getDefaultSegmentLength()
    {
        return segmentLength;
    }


    public static void setDefaultSegmentLength( int length )
    {
        segmentLength = length;
    }


    public static String[] getSupportedSegmentTypes()
    {
        // Returns the shared array itself, so a caller that writes into it changes the list for
        // everyone.
        return TYPES;
    }


    public static Segment createSegment( String segmentType_ )
    {
        Segment s = null;

        if ("Square".equals( segmentType_ )) {
            s = new SegmentSquare( segmentLength, DEFAULT_NUM_CYCLES, DEFAULT_DUTY_CYCLE, DEFAULT_PHASE,
                                   DEFAULT_AMPLITUDE, DEFAULT_Y_OFFSET );
        }
        else if ("Pulse".equals( segmentType_ )) {
            s = new SegmentPulse( segmentLength );
        }
        else if ("Ramp".equals( segmentType_ )) {
            s = new SegmentRamp( segmentLength, DEFAULT_NUM_CYCLES, DEFAULT_SYMMETRY, DEFAULT_PHASE,
                                 DEFAULT_AMPLITUDE, DEFAULT_Y_OFFSET );
        }
        else if ("Noise".equals( segmentType_ )) {
            s = new SegmentNoise( segmentLength, DEFAULT_AMPLITUDE, DEFAULT_Y_OFFSET );
        }
        else if ("DC".equals( segmentType_ )) {
            s = new SegmentDC( DEFAULT_DC, segmentLength );
        }
        else if ("Sinc".equals( segmentType_ )) {
            s = new SegmentSinc( segmentLength, DEFAULT_NUM_CYCLES, DEFAULT_NUM_0_CROSSINGS, DEFAULT_PHASE,
                                 DEFAULT_AMPLITUDE, DEFAULT_Y_OFFSET );
        }
        else if ("ExponentialFall".equals( segmentType_ )) {
            s = new SegmentExponentialFall( segmentLength, DEFAULT_NUM_CYCLES, DEFAULT_PHASE,
                                            DEFAULT_AMPLITUDE, DEFAULT_Y_OFFSET, DEFAULT_DAMPING );
        }
        else if ("ExponentialRise".equals( segmentType_ )) {
            s = new SegmentExponentialRise( segmentLength, DEFAULT_NUM_CYCLES, DEFAULT_PHASE,
                                            DEFAULT_AMPLITUDE, DEFAULT_Y_OFFSET, DEFAULT_DAMPING );
        }
        else if ("Point".equals( segmentType_ )) {
            s = new SegmentPoint( segmentLength );
        }
        else {
            // Any other name is resolved by reflection as zenverex.wf.segment.Segment<name> with
            // an (int, int, int, float, float) constructor. On failure, the trace is printed and
            // null is returned.
            try {
                Class c = Class.forName( "zenverex.wf.segment.Segment" + segmentType_ );
                Constructor cr =
                    c.getConstructor( new Class[]{ Integer.TYPE, Integer.TYPE, Integer.TYPE,
                                                   Float.TYPE, Float.TYPE } );
                s = (Segment)cr.newInstance( new Object[]{ new Integer( segmentLength ),
                                                           new Integer( DEFAULT_NUM_CYCLES ),
                                                           new Integer( DEFAULT_PHASE ),
                                                           new Float( DEFAULT_AMPLITUDE ),
                                                           new Float( DEFAULT_Y_OFFSET ) } );
            }
            catch (Exception excp) {
                excp.printStackTrace();
            }
        }
        return s;
    }


    public static Segment toSegmentPoint( Segment s )
    {
        // Passing null and 0 asks getPoints for a newly allocated array whose samples start at
        // index 0.
        SegmentPoint sp = new SegmentPoint( s.getPoints( null, 0 ) );
        return sp;
    }


    /// @param xrange_[2] {xmin, xmax}
    public static int getPoints( float[] pp,
                                 final float[] xx,
                                 final float[] yy,
                                 int xstart_,
                                 int offset_,
                                 float xscale_,
                                 float[] xrange_ )
    {
        // segmentStart_ is the first sample whose x (xstart_ + i) reaches xrange_[0], and
        // segmentEnd_ is exclusive, one past the sample at xrange_[1]; e.g. xstart_=100, length
        // 50, xrange_ {120,130} gives 20 and 31, so x values 120..130 are visible.
        int segmentStart_ = 0;
        int segmentEnd_ = pp.length;
        if (xstart_ < xrange_[0]) {
            segmentStart_ = (int)(xrange_[0] - xstart_);
        }
        if (xstart_ + pp.length > xrange_[1]) {
            segmentEnd_ = (int)(xrange_[1] - xstart_ + 1);
        }

        // The first visible sample is always written, which makes offset_ - 1 valid for the
        // duplicate checks below.
        xx[offset_] = xstart_ + segmentStart_;
        yy[offset_++] = pp[segmentStart_];

        int end_ = 0;
        int ixscale_ = Math.round( xscale_ );
        // Each window is [i, end_) and the next one starts at end_ - 1, so neighbouring windows
        // share a boundary sample; with xscale_ 4 the windows are 0..4, 4..8, and so on.
        for (int i = segmentStart_;; i = end_ - 1) {
            end_ = i + ixscale_ + 1;
            if (end_ > segmentEnd_)
                end_ = segmentEnd_;

            int imax_ = i;
            int imin_ = i;
            float ymax_ = pp[i];
            float ymin_ = ymax_;
            for (int j = i + 1; j < end_; j ++) {
                // Using >= lets a later equal maximum move imax_, and the else-if stops one sample
                // from updating both extremes.
                if (pp[j] >= ymax_) {
                    imax_ = j;
                    ymax_ = pp[j];
                }
                else if (pp[j] <= ymin_) {
                    imin_ = j;
                    ymin_ = pp[j];
                }
            }

            // When an extreme only ties the window's first sample, the first sample is preferred,
            // so a flat window counts as having its extremes at i.
            if (imax_ > i && ymax_ == pp[i]) imax_ = i;
            if (imin_ > i && ymin_ == pp[i]) imin_ = i;

            // With both extremes at the window's ends the run is monotonic or flat, so only its
            // start is emitted; its end becomes the next window's start.
            if ((imax_ == i || imax_ == end_ - 1) &&
                (imin_ == i || imin_ == end_ - 1)) {
                if (xx[offset_ - 1] != i + xstart_ || yy[offset_ - 1] != pp[i]) {
                    xx[offset_] = i + xstart_;
                    yy[offset_++] = pp[i];
                }
            }
            else if (imax_ > imin_) {
                if (xx[offset_ - 1] != imin_ + xstart_ || yy[offset_ - 1] != pp[imin_]) {
                    xx[offset_] = imin_ + xstart_;
                    yy[offset_++] = pp[imin_];
                }
                xx[offset_] = imax_ + xstart_;
                yy[offset_++] = pp[imax_];
            }
            else {
                if (xx[offset_ - 1] != imax_ + xstart_ || yy[offset_ - 1] != pp[imax_]) {
                    xx[offset_] = imax_ + xstart_;
                    yy[offset_++] = pp[imax_];
                }
                xx[offset_] = imin_ + xstart_;
                yy[offset_++] = pp[imin_];
            }

            // Monotonic windows emit only their start, so when the segment is not clipped on the
            // right, the final sample is appended unless it is already the last point.
            if (end_ == segmentEnd_) {
                if (segmentEnd_ == pp.length &&
                    (xx[offset_ - 1] != xstart_ + pp.length - 1 ||
                     yy[offset_ - 1] != pp[pp.length - 1])) {
                    xx[offset_] = xstart_ + pp.length - 1;
                    yy[offset_++] = pp[pp.length - 1];
                }

                // offset_ is now one past the last written entry, ready for the next segment's
                // output.
                return offset_;
            }
        }
    }


    /**
     * Same reduction as the array version, but it evaluates s.valueAt on demand instead of reading a
     * stored array.
     */
    static int getPoints( _SegmentBase s,
                          final float[] xx,
                          final float[] yy,
                          int xstart_,
                          int offset_,
                          float xscale_,
                          float[] xrange_ )
    {
        // Called from _SegmentBase.getPoints while that method holds the segment's lock; each
        // value is recomputed through valueAt instead of being read from storage.
        int slength = s.getLength();

        int segmentStart_ = 0;
        int segmentEnd_ = slength;
        if (xstart_ < xrange_[0]) {
            segmentStart_ = (int)(xrange_[0] - xstart_);
        }
        if (xstart_ + slength > xrange_[1]) {
            segmentEnd_ = (int)(xrange_[1] - xstart_ + 1);
        }

        int end_ = 0;
        int i = segmentStart_;

        xx[offset_] = xstart_ + segmentStart_;
        // Same as the array version: this unconditional first point makes offset_ - 1 valid for
        // the comparisons below.
        yy[offset_++] = s.valueAt( i );

        for (int ixscale_ = Math.round( xscale_ );;) {
            end_ = i + ixscale_ + 1;
            if (end_ > segmentEnd_)
                end_ = segmentEnd_;

            int imax_ = i;
            int imin_ = i;

            // The shared boundary sample is evaluated twice, once as the previous window's last j
            // and once here as yi.
            float yi = s.valueAt( i );
            float ymax_ = yi;
            float ymin_ = ymax_;
            for (int j = i + 1; j < end_; j ++) {
                float yj = s.valueAt( j );

                if (yj >= ymax_) {
                    imax_ = j;
                    ymax_ = yj;
                }
                else if (yj <= ymin_) {
                    imin_ = j;
                    ymin_ = yj;
                }
            }

            if (imax_ > i && ymax_ == yi) imax_ = i;
            if (imin_ > i && ymin_ == yi) imin_ = i;

            if ((imax_ == i || imax_ == end_ - 1) &&
                (imin_ == i || imin_ == end_ - 1)) {
                if (xx[offset_ - 1] != i + xstart_ || yy[offset_ - 1] != yi) {
                    xx[offset_] = i + xstart_;
                    yy[offset_++] = yi;
                }
            }
            else if (imax_ > imin_) {
                // ymin_ equals valueAt(imin_), so it is compared directly and valueAt is not
                // called again.
                if (xx[offset_ - 1] != imin_ + xstart_ || yy[offset_ - 1] != ymin_) {
                    xx[offset_] = imin_ + xstart_;
                    yy[offset_++] = ymin_;
                }
                xx[offset_] = imax_ + xstart_;
                yy[offset_++] = ymax_;
            }
            else {
                if (xx[offset_ - 1] != imax_ + xstart_ || yy[offset_ - 1] != ymax_) {
                    xx[offset_] = imax_ + xstart_;
                    yy[offset_++] = ymax_;
                }
                xx[offset_] = imin_ + xstart_;
                yy[offset_++] = ymin_;
            }

            if (end_ == segmentEnd_) {
                // The closing sample is appended only while xx still has room; assertions, when
                // enabled, check that a full buffer arises only with an xscale_ of 1.
                if (offset_ < xx.length) {
                    float lasty_ = s.valueAt( slength - 1 );
                    if (segmentEnd_ == slength &&
                        (xx[offset_ - 1] != xstart_ + slength - 1 || yy[offset_ - 1] != lasty_)) {
                        xx[offset_] = xstart_ + slength - 1;
                        yy[offset_++] = lasty_;
                    }
                }
                else {
                    assert( xscale_ == 1.d );
                }

                return offset_;
            }

            // Unlike the array version, the loop advances here at the bottom, so the first window
            // starts at segmentStart_.
            i = end_ - 1;
        }
    }
}
