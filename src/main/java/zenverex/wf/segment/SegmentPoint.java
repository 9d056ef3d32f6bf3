/*
 * Stores explicit per-sample values whose count is the segment's length. Resizing resamples the
 * values by linear interpolation. Values are clamped to [-1, 1] only on output, not when stored.
 * Serialization writes the length, then the array.
 */
package zenverex.wf.segment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;

import zenverex.wf.Segment;

public class SegmentPoint extends Segment
{
	float[] pp;

	public SegmentPoint()
	{
		this( 2000 );
	}

	public SegmentPoint( int length_ )
	{
		super( length_ );

		// A negative length leaves pp null.
		if ( length_ >= 0 )
			pp = new float[ length_ ];
	}

	public SegmentPoint( float[] values_ )
	{
		if ( values_ == null )
			throw new NullPointerException();

		setPointArray( values_ );
	}

	public void setPoint( int i, float y )
	{
		pp[i] = y;
	}

	public float getPoint( int i )
	{
		return pp[i];
	}

	public void setPointArray( float[] aa )
	{
		if ( aa == null )
			throw new NullPointerException();

		// The array is kept by reference, so later changes to the caller's array show in this
		// segment.
		pp = aa;
		super.setLength( aa.length );
	}

	public float[] getPointArray()
	{
		return pp;
	}

	public void setLength( int newLength_ )
	{
		// can't use getLength() here, which is virtual
		int oldLength_ = ( pp == null ) ? 0 : pp.length;

		// A negative or unchanged length is ignored.
		if ( newLength_ == oldLength_ || newLength_ < 0 )
			return;

		super.setLength( newLength_ );

		float[] newpp = new float[ newLength_ ];
		// A single old value is repeated; growing from an empty array leaves zeros.
		if ( newLength_ > 0 && oldLength_ == 1 )
			java.util.Arrays.fill( newpp, pp[0] );
		else if ( newLength_ > 0 && oldLength_ > 1 )
		{
			// Shrinking 8 to 4 gives step 2, so x = 0, 2, 4, 6 picks old samples exactly; growing
			// 4 to 8 gives step 0.5, and near the end l is held at the last pair of old points.
			float step_ = (float) oldLength_ / newLength_;
			float x = 0f;
			for ( int i=0, l=0; i<newLength_; i++ )
			{
				// linear interpolation between neighbouring old points
				l = (int) Math.floor( x );

				if ( l+1 >= oldLength_ )
					l = oldLength_ - 2;

				newpp[i] = (pp[l+1] - pp[l]) * (x - l) + pp[l];

				x += step_;
			}
		}

		pp = newpp;
	}

	public float[] getPoints( float[] aa, int start_ )
	{
		if ( aa == null || aa.length < start_ + getLength() )
			aa = new float[ start_ + getLength() ];

		int end_ = start_ + getLength();
		for ( int i=start_; i<end_; i++ )
		{
			// Stored values may lie outside [-1, 1]; only the copy is clamped.
			float y = pp[i - start_];

			if ( y > 1f )
				y = 1f;
			else if ( y < -1f )
				y = -1f;

			aa[i] = y;
		}

		return aa;
	}

	public synchronized int getPoints( float xx[], float yy[], int xstart_, int offset_, float xscale_, float xrange_[] )
	{
		return SegmentUtil.getPoints( pp, xx, yy, xstart_, offset_, xscale_, xrange_ );
	}

	public Segment[] breakAt( int bp )
	{
		if ( bp <= 0 )
			return new Segment[] { null, this };

		if ( bp >= getLength() )
			return new Segment[] { this, null };

		// Both halves are new segments holding copies, and this segment is left unchanged.
		float[] pp1 = new float[ bp ];
		float[] pp2 = new float[ getLength() - bp ];

		System.arraycopy( pp, 0, pp1, 0, bp );
		System.arraycopy( pp, bp, pp2, 0, pp2.length );

		return new Segment[] { new SegmentPoint( pp1 ), new SegmentPoint( pp2 ) };
	}

	public Object clone()
	{
		return new SegmentPoint( pp.clone() );
	}

	public String info( String prefix_ )
	{
		return prefix_ + "<< POINTWISE >>  length = " + getLength() +
						"\n";
	}

	public boolean equals( Object o )
	{
		if ( !(o instanceof SegmentPoint) )
			return false;

		SegmentPoint that_ = (SegmentPoint) o;

		if ( super.equals( o ) )
		{
			// Loops over this array's length against the other's values.
			for ( int i=0; i<pp.length; i++ )
				if ( pp[i] != that_.pp[i] )
					return false;

			return true;
		}

		return false;
	}

	private void writeObject( ObjectOutputStream out )
		throws IOException
	{
		// Writes only the length, and the array when it is non-empty.
		out.writeInt( getLength() );
		if ( getLength() > 0 )
			out.writeObject( pp );
	}

	private void readObject( ObjectInputStream in )
		throws IOException, ClassNotFoundException
	{
		int len_ = in.readInt();
		// A positive length restores the array and length through setPointArray; otherwise
		// setLength(0) is called.
		if ( len_ > 0 )
		{
			pp = (float[]) in.readObject();
			setPointArray( pp );
		}
		else
			setLength( 0 );
	}

	/**
	 * Leaves the fields at their defaults when the stream has no data for this class.
	 */
	private void readObjectNoData()
		throws ObjectStreamException
	{
	}
}
