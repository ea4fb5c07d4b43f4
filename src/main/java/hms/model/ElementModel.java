package hms.model;

/**
 * Where an element sits on the basin map: its point (for a reach, the downstream end) and, for a
 * reach, the point of its upstream end. Linking elements moves reach ends onto the points of the
 * elements they join.
 */
public class ElementModel
{
	private double x;
	private double y;
	private double upstreamX;
	private double upstreamY;

	public ElementModel( double x, double y )
	{
		this.x = x;
		this.y = y;
		this.upstreamX = x;
		this.upstreamY = y;
	}

	/** A copy of the other element's points. */
	public ElementModel( ElementModel other )
	{
		this.x = other.x;
		this.y = other.y;
		this.upstreamX = other.upstreamX;
		this.upstreamY = other.upstreamY;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	/** Moves the element's point. */
	public void setPosition( double x, double y )
	{
		this.x = x;
		this.y = y;
	}

	/** Moves the element's point (see setPosition). */
	public void setLocation( double x, double y )
	{
		setPosition( x, y );
	}

	/** Moves the element's point (see setPosition). */
	public void setXY( double x, double y )
	{
		setPosition( x, y );
	}

	public double getUpstreamX()
	{
		return upstreamX;
	}

	public double getUpstreamY()
	{
		return upstreamY;
	}

	/**
	 * Ends a reach at the point: the element's point so far (set by setLocation) becomes the
	 * reach's upstream end, and this point its (downstream) point.
	 */
	public void setEndLocation( double x, double y )
	{
		setUpstreamPoint( this.x, this.y );
		setPosition( x, y );
	}

	/** Moves the upstream end of a reach. */
	public void setUpstreamPoint( double x, double y )
	{
		this.upstreamX = x;
		this.upstreamY = y;
	}
}
