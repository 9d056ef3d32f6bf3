/*
 * Holds a segment whose every sample equals one constant. The constant is clamped to [-1, 1] when
 * it is set. The segment can render a full sample array, emit one point per step across a visible
 * x window, and split in place.
 */
package zenverex.wf.segment;

import zenverex.wf.Segment;

public class SegmentDC extends Segment
{
	float dc;

	public SegmentDC()
	{
		this( 0f, 2000 );
	}

	public SegmentDC( float dc_, int length_ )
	{
		super( length_ );
		setDC( dc_ );
	}

	public void setDC( float dc_ )
	{
		dc = dc_;
		if ( dc > 1f )
			dc = 1f;
		else if ( dc < -1f )
			dc = -1f;
	}

	public float getDC()
	{
		return dc;
	}

	public float[] getPoints( float[] aa, int start_ )
	{
		if ( aa == null || aa.length < start_ + getLength() )
			aa = new float[ start_ + getLength() ];

		int end_ = start_ + getLength();
		for ( int i=start_; i<end_; i++ )
			aa[i] = dc;

		return aa;
	}

	public synchronized int getPoints( float xx[], float yy[], int xstart_, int offset_, float xscale_, float xrange_[] )
	{
		int slength = getLength();
		int segmentStart_ = 0;
		int segmentEnd_ = slength;
		// Only the part of the segment inside [xrange_[0], xrange_[1]] is emitted; the +1 below
		// keeps xrange_[1] itself included.
		if ( xstart_ < xrange_[0] )
			segmentStart_ = (int) ( xrange_[0] - xstart_ );
		if ( xstart_ + slength > xrange_[1] )
			segmentEnd_ = (int) ( xrange_[1] - xstart_ + 1 );

		int end_ = 0;
		for ( int i=segmentStart_; i < segmentEnd_; i = end_-1 ) // "-1" because end_ is exclusive, so overlap by 1.
		{
			// With xscale_ 0.3, end_ is i+2 and the next i is i+1; with xscale_ 5, end_ is i+6 and
			// the next i is i+5.
			end_ = Math.max( i + 1, Math.round( i + xscale_ ) ) + 1; // a step of at least 1
			xx[offset_] = i + xstart_;
			yy[offset_++] = dc;
		}

		return offset_;
	}

	public Segment[] breakAt( int bp )
	{
		if ( bp <= 0 )
			return new Segment[] { null, this };

		if ( bp >= getLength() )
			return new Segment[] { this, null };

		// This segment is truncated in place and returned as the left piece, so the caller's
		// reference changes length.
		SegmentDC B = new SegmentDC( dc, getLength() - bp );
		setLength( bp );

		return new Segment[] { this, B };
	}

	public Object clone()
	{
		return new SegmentDC( dc, getLength() );
	}

	public String info( String prefix_ )
	{
		return prefix_ + "DCsss: value = " + dc + ", length = " + getLength() + "\n";
	}

	public boolean equals( Object o )
	{
		if ( !(o instanceof SegmentDC) )
			return false;

		return super.equals( o ) &&
					dc == ((SegmentDC) o).dc;
	}
}
