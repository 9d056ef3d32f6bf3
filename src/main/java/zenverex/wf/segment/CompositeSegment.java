/*
 * Combines two segments sample by sample. The second segment is placed at an offset from the
 * first, overlapping samples are merged by the chosen operation, and the result is rescaled or
 * clamped to [-1, 1]. Both constituents are cloned on entry. A negative offset is stored as its
 * magnitude with the two segments swapped and reverse set, so s1 always starts at sample 0. Length
 * is recomputed whenever the constituents or the offset change. breakAt splits both constituents
 * at the same point and rebuilds composites from the pieces.
 */
package zenverex.wf.segment;

import zenverex.wf.Segment;

public class CompositeSegment extends Segment
{
	static final int OP_NONE = 0;
	static final int OP_ADD = 1;
	static final int OP_SUBSTRACT = 2;
	static final int OP_MULTIPLY = 3;
	static final int OP_MAX = 4;
	static final int OP_MIN = 5;

	/**
	 * s1 starts at sample 0 and s2 starts offset samples later; while reverse is true they hold
	 * the caller's second and first segments.
	 */
	Segment s1, s2;
	boolean scale2Fit = true;
	int op;
	int offset;
	/**
	 * True while the caller's segments are stored swapped; subtraction, info and breakAt use it to
	 * restore the caller's order.
	 */
	boolean reverse = false;

	public CompositeSegment( Segment s1_, Segment s2_, String op_ )
	{
		super();
		setConstituentSegments( s1_, s2_ );
		setOperation( op_ );
		setOffset( 0 );
	}

	public CompositeSegment( Segment s1_, Segment s2_, String op_, int offset_ )
	{
		super();
		setConstituentSegments( s1_, s2_ );
		setOperation( op_ );
		setOffset( offset_ );
	}

	public Segment[] getConstituentSegments()
	{
		return new Segment[] { s1, s2 };
	}

	public void setConstituentSegments( Segment s1_, Segment s2_ )
	{
		if ( s1_ == null || s2_ == null )
			throw new Error( "Cannot merge null segment!" );
		s1 = (Segment) s1_.clone();
		s2 = (Segment) s2_.clone();

		// In the constructors reverse is still false here and setOffset swaps afterwards; on a
		// composite that is already reversed, the new pair is swapped at once to keep the stored
		// order consistent.
		if ( reverse )
		{
			Segment tmp = s1;
			s1 = s2;
			s2 = tmp;
		}
		// For example, s1 of 100 samples, s2 of 50 and offset 80 give max(100, 130) = 130.
		setLength( Math.max( s1.getLength(), offset + s2.getLength() ) );
	}

	/**
	 * Matching ignores case, and any other string selects OP_NONE, which makes s2 overwrite the
	 * overlap; a null op_ throws from toLowerCase.
	 */
	public void setOperation( String op_ )
	{
		String o = op_.toLowerCase();

		if ( o.equals( "add" ) )
			op = OP_ADD;
		else if ( o.equals( "+" ) )
			op = OP_ADD;
		else if ( o.equals( "substract" ) )
			op = OP_SUBSTRACT;
		else if ( o.equals( "-" ) )
			op = OP_SUBSTRACT;
		else if ( o.equals( "multiply" ) )
			op = OP_MULTIPLY;
		else if ( o.equals( "*" ) )
			op = OP_MULTIPLY;
		else if ( o.equals( "max" ) )
			op = OP_MAX;
		else if ( o.equals( "min" ) )
			op = OP_MIN;
		else
			op = OP_NONE;
	}

	/**
	 * The returned names map back to the same op through setOperation because it lowercases, which
	 * clone and breakAt rely on.
	 */
	public String getOperation()
	{
		switch ( op )
		{
			case OP_ADD:
				return "Add";

			case OP_SUBSTRACT:
				return "Substract";

			case OP_MULTIPLY:
				return "Multiply";

			case OP_MAX:
				return "Max";

			case OP_MIN:
				return "Min";

			default:
				return "None";
		}
	}

	/**
	 * The swap happens only when the sign changes, so repeated calls with the same sign never undo
	 * it; setOffset(-20) with a 100-sample first and 50-sample second segment stores offset 20,
	 * puts the 50-sample one in s1, and gives length max(50, 120) = 120.
	 */
	public void setOffset( int o )
	{
		offset = o;
		if ( offset < 0 )
		{
			offset = -offset;
			if ( !reverse )
			{
				Segment tmp = s1;
				s1 = s2;
				s2 = tmp;
				reverse = true;
			}
		}
		else
		{
			if ( reverse )
			{
				Segment tmp = s1;
				s1 = s2;
				s2 = tmp;
				reverse = false;
			}
		}

		setLength( Math.max( s1.getLength(), offset + s2.getLength() ) );
	}

	public int getOffset()
	{
		return offset;
	}

	public void setScaleToFitEnabled( boolean enabled_ )
	{
		scale2Fit = enabled_;
	}

	public boolean isScaleToFitEnabled()
	{
		return scale2Fit;
	}

	public float[] getPoints( float[] aa, int start_ )
	{
		if ( s1 == null || s2 == null )
			throw new Error( "Cannot merge null segment!" );

		if ( aa == null || aa.length < start_ + getLength() )
			aa = new float[ start_ + getLength() ];

		try
		{
			aa = s1.getPoints( aa, start_ );
			float pp[];
			// s2 is rendered into its own array indexed from 0, so pp[i - offset] lines up with
			// aa[i + start_].
			pp = s2.getPoints( null, 0 );

			int len1_ = s1.getLength();
			int len2_ = s2.getLength();

			// apply offset & operation
			int end_ = offset + len2_;
			// When s2 runs past s1's end, its tail is copied directly and end_ limits the overlap
			// to len1_; with len1_ 10, offset 6 and len2_ 8, pp[4..7] goes to aa[start_+10..13]
			// and samples 6..9 are combined below.
			if ( offset + len2_ > len1_ )
			{
				end_ = len1_;

				// With a gap, for example len1_ 10, offset 15 and len2_ 5, s2 fills
				// aa[start_+15..19] and aa[start_+10..14] become NaN.
				if ( offset >= len1_ )
				{
					System.arraycopy( pp, 0, aa, start_ + offset, len2_ );

					for ( int i=len1_; i<offset; i++ )
						aa[ i + start_ ] = Float.NaN;
				}
				else
					System.arraycopy( pp, len1_ - offset, aa, start_ + len1_, len2_ + offset - len1_ );
			}

			// An overlap exists only when s2 starts inside s1; the loops combine aa[offset..end_)
			// with the matching samples of pp.
			if ( offset < len1_ )
			{
				int i;
				switch ( op )
				{
					case OP_MAX:
						for ( i=offset; i<end_; i++ )
							aa[ i + start_ ] = Math.max( aa[ i + start_ ], pp[ i - offset ] );
						break;

					case OP_MIN:
						for ( i=offset; i<end_; i++ )
							aa[ i + start_ ] = Math.min( aa[ i + start_ ], pp[ i - offset ] );
						break;

					case OP_ADD:
						for ( i=offset; i<end_; i++ )
							aa[ i + start_ ] += pp[ i - offset ];
						break;

					case OP_SUBSTRACT:
						// When reversed, aa holds the caller's second segment, so pp - aa keeps
						// the result as the caller's first minus the caller's second.
						if ( !reverse )
						{
							for ( i=offset; i<end_; i++ )
								aa[ i + start_ ] -= pp[ i - offset ];
						}
						else
						{
							for ( i=offset; i<end_; i++ )
								aa[ i + start_ ] = pp[ i - offset ] - aa[ i + start_ ];
						}
						break;

					case OP_MULTIPLY:
						for ( i=offset; i<end_; i++ )
							aa[ i + start_ ] *= pp[ i - offset ];
						break;

					default:
						for ( i=offset; i<end_; i++ )
							aa[ i + start_ ] = pp[ i - offset ];
						break;
				}
			}

			// cut edges
			end_ = start_ + getLength();

			// scale to fit
			if ( scale2Fit )
			{
				// NaN gap samples fail every comparison, so they neither move min or max nor get
				// clamped, and they stay NaN.
				float max_, min_;
				max_ = min_ = aa[start_];

				for ( int i=start_+1; i<end_; i++ )
				{
					if ( max_ < aa[i] )
						max_ = aa[i];
					else if ( min_ > aa[i] )
						min_ = aa[i];
				}

				// A non-constant signal is mapped linearly onto [-1, 1]; with min -0.5 and max
				// 1.5, range_ is 1 and a sample of 0.5 maps to 0. A constant signal becomes 1 if
				// positive, -1 if negative, and is left at 0 if zero.
				if ( max_ > min_ )
				{
					float range_ = 2F / ( max_ - min_ );
					for ( int i=start_; i<end_; i++ )
					{
						float newValue_ = (aa[i] - min_) * range_ - 1F;

						if ( newValue_ > 1F )
							newValue_ = 1F;

						aa[i] = newValue_;
					}
				}
				else if ( max_ > 0 )
				{
					for ( int i=start_; i<end_; i++ )
						aa[i] = 1F;
				}
				else if ( max_ < 0 )
				{
					for ( int i=start_; i<end_; i++ )
						aa[i] = -1F;
				}
			}
			else
			{
				// Without scaling, samples are only clamped to [-1, 1].
				for ( int i=start_; i<end_; i++ )
				{
					if ( aa[i] > 1F )
						aa[i] = 1F;
					else if ( aa[i] < -1F )
						aa[i] = -1F;
				}
			}

			return aa;
		}
		catch ( Exception e )
		{
			// On any exception the segment description and stack trace go to stderr and the method
			// returns null, which callers must handle.
			System.err.println( info() );
			e.printStackTrace();
		}

		return null;
	}

	public synchronized int getPoints( float xx[], float yy[], int xstart_, int offset_, float xscale_, float xrange_[] )
	{
		// Renders the whole composite into a fresh array and hands it to SegmentUtil.
		return SegmentUtil.getPoints( getPoints( null, 0 ), xx, yy, xstart_, offset_, xscale_, xrange_ );
	}

	public Segment[] breakAt( int bp )
	{
		Segment A, B;
		Segment []PP, QQ;

		if ( bp <= 0 )
			return new Segment[] { null, this };

		if ( bp >= getLength() )
			return new Segment[] { this, null };

		// s1 is split on a clone, so this composite keeps its own constituents; when bp is past
		// s1's end, all of s1 goes to the left part.
		if ( bp < s1.getLength() )
			PP = ((Segment) s1.clone()).breakAt( bp );
		else
			PP = new Segment[] { s1, null };

		// s2 is split at a position relative to its own start; when bp is at or before offset, all
		// of s2 goes to the right part.
		if ( bp > offset )
		{
			if ( bp < offset + s2.getLength() )
				QQ = ((Segment) s2.clone()).breakAt( bp - offset );
			else
				QQ = new Segment[] { s2, null };
		}
		else
			QQ = new Segment[] { null, s2 };

		if ( QQ[0] == null )
			A = PP[0];
		else
		{
			// Pieces are passed back in the caller's order with a negated offset, so the
			// constructor redoes the swap.
			if ( !reverse )
				A = new CompositeSegment( PP[0], QQ[0], getOperation(), offset );
			else
				A = new CompositeSegment( QQ[0], PP[0], getOperation(), -offset );
		}

		if ( PP[1] == null )
			B = QQ[1];
		else if ( QQ[1] == null )
			B = PP[1];
		else
		{
			// In the right part, s2 starts offset - bp samples in when the break falls before it;
			// for example, offset 30 and bp 10 give 20. Otherwise both pieces start at 0.
			int offset_ = ( bp < offset ) ? offset - bp : 0;
			if ( !reverse )
				B = new CompositeSegment( PP[1], QQ[1], getOperation(), offset_ );
			else
				B = new CompositeSegment( QQ[1], PP[1], getOperation(), -offset_ );
		}

		return new Segment[] { A, B };
	}

	/**
	 * The constructor clones s1_ and s2_ again; because offset is non-negative no swap occurs
	 * there, so setting reverse afterwards reproduces the stored order and flag.
	 */
	public Object clone()
	{
		Segment s1_ = (Segment) s1.clone();
		Segment s2_ = (Segment) s2.clone();
		CompositeSegment that_ = new CompositeSegment( s1_, s2_, getOperation(), offset );
		that_.scale2Fit = scale2Fit;
		that_.reverse = reverse;
		return that_;
	}

	/**
	 * A reversed composite prints the negated offset and the segments in the caller's order.
	 */
	public String info( String prefix_ )
	{
		String p = prefix_ + " ";
		if ( !reverse )
		{
			return prefix_ + "CompositeSegment: length = " + getLength() +
							"\n" +
							p + "      Offset = " + offset +
							"\n" +
							p + "   Operation = " + getOperation() +
							"\n" +
							p + "Scale-to-fit = " + scale2Fit +
							"\n" +
							p + "Segment1:" + s1.info( p + "   " ) +
							p + "Segment2:" + s2.info( p + "   " );
		}

		return prefix_ + "CompositeSegment: length = " + getLength() + ", (reversed)" +
						"\n" +
						p + "      Offset = " + -offset +
						"\n" +
						p + "   Operation = " + getOperation() +
						"\n" +
						p + "Scale-to-fit = " + scale2Fit +
						"\n" +
						p + "Segment1:" + s2.info( p + "   " ) +
						p + "Segment2:" + s1.info( p + "   " );
	}

	/**
	 * Segments are compared in stored order together with reverse; scale2Fit is not compared.
	 */
	public boolean equals( Object o )
	{
		if ( !( o instanceof CompositeSegment ) )
			return false;

		CompositeSegment that_ = (CompositeSegment) o;

		return super.equals( o ) &&
					op == that_.op && offset == that_.offset && reverse == that_.reverse &&
					( (s1 == null && that_.s1 == null) || (s1 != null && s1.equals( that_.s1 )) ) &&
					( (s2 == null && that_.s2 == null) || (s2 != null && s2.equals( that_.s2 )) );
	}
}
