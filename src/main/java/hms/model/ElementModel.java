package hms.model;

/**
 * Where an element sits on the basin map: its point (for a reach, the downstream end) and, for a
 * reach, the point of its upstream end. Linking elements moves reach ends onto the points of the
 * elements they join. As the element's editable geometry it also keeps the bounding box its
 * properties set.
 */
public class ElementModel implements ElementGeometry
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
		this.minX = x;
		this.minY = y;
		this.maxX = x;
		this.maxY = y;
	}

	/** A copy of the other element's points. */
	public ElementModel( ElementModel other )
	{
		this.x = other.x;
		this.y = other.y;
		this.upstreamX = other.upstreamX;
		this.upstreamY = other.upstreamY;
		this.minX = other.minX;
		this.minY = other.minY;
		this.maxX = other.maxX;
		this.maxY = other.maxY;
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

	/** The bounding box of the element as its properties last set it (at first its point). */
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;

	@Override
	public void setMinCorner( double x, double y )
	{
		minX = x;
		minY = y;
	}

	@Override
	public void setMinX( double x )
	{
		minX = x;
	}

	@Override
	public void setMinY( double y )
	{
		minY = y;
	}

	@Override
	public void setMaxCorner( double x, double y )
	{
		maxX = x;
		maxY = y;
	}

	@Override
	public void setMaxX( double x )
	{
		maxX = x;
	}

	@Override
	public void setMaxY( double y )
	{
		maxY = y;
	}

	/** Moves the element's point across only. */
	@Override
	public void setPositionX( double x )
	{
		setPosition( x, y );
	}

	/** Moves the element's point up or down only. */
	@Override
	public void setPositionY( double y )
	{
		setPosition( x, y );
	}
}
