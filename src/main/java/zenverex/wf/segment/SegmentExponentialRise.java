/*
 * Mirrors the exponential fall as constant - amplitude * exp(dampingFactor * x). Here constant =
 * amplitude + yOffset, so the curve starts at yOffset at x = 0 and approaches amplitude + yOffset.
 * Values are clamped to [-1, 1].
 */
package zenverex.wf.segment;

public class SegmentExponentialRise extends SegmentExponentialFall
{
	public SegmentExponentialRise( int length_, int ncycles_, int phase_, float amplitude_, float yOffset_, float dampingFactor_ )
	{
		super( length_, ncycles_, phase_, 0, amplitude_, yOffset_, dampingFactor_ );
	}

	public SegmentExponentialRise( int length_, int ncycles_, int phase_, int leftover_, float amplitude_, float yOffset_, float dampingFactor_ )
	{
		super( length_, ncycles_, phase_, leftover_, amplitude_, yOffset_, dampingFactor_ );
	}

	public SegmentExponentialRise()
	{
		super();
	}

	public String getName()
	{
		return "EXPONENTIAL RISE";
	}

	/**
	 * Refreshed at the start of each getPoints call before the parent renders, because amplitude
	 * and yOffset can change through configure.
	 */
	float constant = 1.0f;

	public float[] getPoints( float[] aa, int start_ )
	{
		constant = amplitude + yOffset;
		return super.getPoints( aa, start_ );
	}

	public synchronized int getPoints( float[] xx, float[] yy, int xstart_, int offset_, float xscale_, float xrange_[] )
	{
		constant = amplitude + yOffset;
		return super.getPoints( xx, yy, xstart_, offset_, xscale_, xrange_ );
	}

	protected float func( float x )
	{
		// With amplitude 1, yOffset -1 and factor -5, constant is 0, so x = 0 gives -1 and large x
		// approaches 0.
		float y = constant - amplitude * (float) Math.exp( dampingFactor * x );

		if ( y > 1f )
			y = 1f;
		else if ( y < -1f )
			y = -1f;

		return y;
	}

	public Object clone()
	{
		return new SegmentExponentialRise( getLength(), ncycles, phase, leftover, amplitude, yOffset, dampingFactor );
	}

	public boolean equals( Object o )
	{
		// Requires a rise on this side; the parent's equals then checks dampingFactor.
		if ( !(o instanceof SegmentExponentialRise) )
			return false;

		return super.equals( o );
	}
}
