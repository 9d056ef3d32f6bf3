/*
 * Produces an exponential curve, amplitude * exp(dampingFactor * x) + yOffset, with each value
 * clamped to [-1, 1]. func supplies the value at each point. The cycle, phase and leftover fields
 * and the rendering come from _SegmentBase.
 */
package zenverex.wf.segment;

public class SegmentExponentialFall extends _SegmentBase
{
	/**
	 * With a negative factor and positive amplitude, the curve falls toward yOffset as x grows.
	 */
	float dampingFactor = -5.0f;

	public SegmentExponentialFall( int length_, int ncycles_, int phase_, float amplitude_, float yOffset_, float dampingFactor_ )
	{
		super( length_, ncycles_, phase_, 0, amplitude_, yOffset_ );
		setDampingFactor( dampingFactor_ );
	}

	public SegmentExponentialFall( int length_, int ncycles_, int phase_, int leftover_, float amplitude_, float yOffset_, float dampingFactor_ )
	{
		super( length_, ncycles_, phase_, leftover_, amplitude_, yOffset_ );
		setDampingFactor( dampingFactor_ );
	}

	public SegmentExponentialFall()
	{
		super();
	}

	public String getName()
	{
		return "EXPONENTIAL FALL";
	}

	/**
	 * Changing the cycle count resets leftover to 0; otherwise the current leftover is kept.
	 */
	public void configure( int ncycles_, int phase_, float amplitude_, float yOffset_, float dampingFactor_ )
	{
		if ( this.ncycles != ncycles_ )
			_configure( ncycles_, phase_, 0, amplitude_, yOffset_ );
		else
			_configure( ncycles_, phase_, leftover, amplitude_, yOffset_ );
		setDampingFactor( dampingFactor_ );
	}

	public void setDampingFactor( float df )
	{
		dampingFactor = df;
	}

	public float getDampingFactor()
	{
		return dampingFactor;
	}

	protected float func( float x )
	{
		// With amplitude 1, yOffset 0 and factor -5, x = 0 gives 1 and x = 1 gives about 0.0067.
		float y = amplitude * (float) Math.exp( dampingFactor * x ) + yOffset;

		if ( y > 1f )
			y = 1f;
		else if ( y < -1f )
			y = -1f;

		return y;
	}

	/**
	 * Carries leftover and dampingFactor, so the clone renders the same curve.
	 */
	public Object clone()
	{
		return new SegmentExponentialFall( getLength(), ncycles, phase, leftover, amplitude, yOffset, dampingFactor );
	}

	public String info( String prefix_ )
	{
		String p = prefix_ + "   ";

		return prefix_ + "<< " + getName() + " >>  length = " + getLength() +
						"\n" +
						p + "    Num Cycles = " + ncycles +
						"\n" +
						p + "         Phase = " + phase +
						"\n" +
						p + "     Amplitude = " + amplitude +
						"\n" +
						p + "      Y Offset = " + yOffset +
						"\n" +
						p + "Damping Factor = " + dampingFactor +
						"\n" +
						p + "Left over npts = " + leftover +
						"\n" +
						p + " Internal parameters:" +
						"\n" +
						p + "     period = " + period +
						"\n" +
						p + "    d_phase = " + d_phase +
						"\n" +
						p + " d_leftover = " + d_leftover +
						"\n";
	}

	public boolean equals( Object o )
	{
		if ( !(o instanceof SegmentExponentialFall) )
			return false;

		return super.equals( o ) &&
					dampingFactor == ((SegmentExponentialFall) o).dampingFactor;
	}
}
