/*
 * Produces uniform random noise around yOffset, clamped to [-1, 1]. Samples are cached in pp and
 * regenerated from seed, so a given seed, amplitude and length always yield the same samples. The
 * setters, setSeed and setLength clear the cache so the next getPoints rebuilds it.
 */
package zenverex.wf.segment;

import java.util.Random;

import zenverex.wf.Segment;

public class SegmentNoise extends Segment
{
	float amplitude = 1.0f;
	float yOffset = 0.0f;
	/**
	 * Defaults to the clock time, so two segments built at different moments usually differ.
	 */
	long seed = System.currentTimeMillis();
	Random rand = new Random( seed );
	float[] pp;

	public SegmentNoise( int length_, float amplitude_, float yOffset_ )
	{
		super( length_ );
		configure( amplitude_, yOffset_ );
	}

	public SegmentNoise()
	{
		super();
	}

	public void configure( float amplitude_, float yOffset_ )
	{
		amplitude = amplitude_;
		yOffset = yOffset_;
		pp = null;
	}

	public void setSeed( long seed_ )
	{
		seed = seed_;
		rand = new Random( seed );
		pp = null;
	}

	public long getSeed()
	{
		return seed;
	}

	/**
	 * Draws the next seed from the current generator and reseeds with it.
	 */
	public long nextSeed()
	{
		seed = rand.nextLong();
		setSeed( seed );
		return seed;
	}

	public void setAmplitude( float am )
	{
		amplitude = am;
		pp = null;
	}

	public float getAmplitude()
	{
		return amplitude;
	}

	public void setYOffset( float yo )
	{
		yOffset = yo;
		pp = null;
	}

	public float getYOffset()
	{
		return yOffset;
	}

	void _pp()
	{
		// Reseeding first makes every regeneration reproduce the same values, regardless of
		// earlier draws.
		setSeed( seed );

		int len_ = getLength();

		pp = new float[len_];
		for ( int i=0; i<len_; i++ )
		{
			// nextFloat in [0, 1) maps to [-amplitude, amplitude) plus yOffset; with amplitude 0.5
			// and yOffset 0.2, a draw of 0.9 gives 0.6.
			float y = ( rand.nextFloat() - 0.5f ) * 2f * amplitude + yOffset;

			if ( y > 1f )
				y = 1f;
			else if ( y < -1f )
				y = -1f;

			pp[i] = y;
		}
	}

	public float[] getPoints( float[] aa, int start_ )
	{
		if ( pp == null )
			_pp();

		if ( aa == null || aa.length < start_ + getLength() )
			aa = new float[ start_ + getLength() ];

		System.arraycopy( pp, 0, aa, start_, getLength() );

		return aa;
	}

	public synchronized int getPoints( float xx[], float yy[], int xstart_, int offset_, float xscale_, float xrange_[] )
	{
		if ( pp == null )
			_pp();

		return SegmentUtil.getPoints( pp, xx, yy, xstart_, offset_, xscale_, xrange_ );
	}

	public Segment[] breakAt( int bp )
	{
		if ( bp <= 0 )
			return new Segment[] { null, this };

		if ( bp >= getLength() )
			return new Segment[] { this, null };

		// The right piece gets a fresh seed from this generator, so its samples differ from the
		// original's tail. The left piece keeps its seed and regenerates its first bp samples
		// unchanged.
		SegmentNoise B = (SegmentNoise) clone();
		B.setLength( getLength() - bp );
		B.setSeed( rand.nextLong() );
		setLength( bp );
		pp = null;

		return new Segment[] { this, B };
	}

	/**
	 * Any length change clears the cache so the sample count matches.
	 */
	public void setLength( int l )
	{
		pp = null;
		super.setLength( l );
	}

	public Object clone()
	{
		// Copying the seed makes the clone produce identical samples.
		SegmentNoise s = new SegmentNoise( getLength(), amplitude, yOffset );
		s.setSeed( seed );
		return s;
	}

	public String info( String prefix_ )
	{
		String p = prefix_ + "   ";

		return prefix_ + "<< NOISE >>  length = " + getLength() +
						"\n" +
						p + "  Amplitude = " + amplitude +
						"\n" +
						p + "   Y Offset = " + yOffset +
						"\n" +
						p + "       seed = " + seed +
						"\n";
	}

	public boolean equals( Object o )
	{
		if ( !(o instanceof SegmentNoise) )
			return false;

		SegmentNoise that_ = (SegmentNoise) o;

		return super.equals( o ) &&
					amplitude == that_.amplitude &&
					yOffset == that_.yOffset &&
					seed == that_.seed;
	}
}
