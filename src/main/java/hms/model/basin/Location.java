package hms.model.basin;

import java.util.Objects;

/**
 * A place in the basin network where flow meets an element: the element and the map point there
 * (a reach's upstream end where a link brings flow in, the downstream end where it leaves, the
 * point of a junction or reservoir). Two locations are the same when they are at the same element
 * and point.
 */
public class Location
{
	private final BasinElement element;
	private final double x;
	private final double y;
	/** Whether a reservoir's auxiliary flow goes to the location. */
	private boolean target;

	public Location( BasinElement element, double x, double y )
	{
		this.element = element;
		this.x = x;
		this.y = y;
	}

	public BasinElement getElement()
	{
		return element;
	}

	/** The element at the location, as a compute element; null for another kind. */
	public BasinElement2 getReach()
	{
		return element instanceof BasinElement2 computed ? computed : null;
	}

	/** The name of the element at the location. */
	public String getName()
	{
		return element.getName();
	}

	/**
	 * Whether the location can take the auxiliary flow of the source: it is at another element,
	 * one the source's flow does not already reach through its downstream link.
	 */
	public boolean isValidTarget( BasinElement2 source )
	{
		if ( element == null || element == source )
		{
			return false;
		}
		return source.getDownstreamLink() == null || source.getDownstreamLink().getTo() != element;
	}

	public void setTarget( boolean target )
	{
		this.target = target;
	}

	/** Whether an auxiliary flow goes to the location. */
	public boolean getTargetValue()
	{
		return target;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public boolean equals( Location other )
	{
		return other != null && other.element == element && Double.compare( other.x, x ) == 0
			&& Double.compare( other.y, y ) == 0;
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof Location location && equals( location );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( System.identityHashCode( element ), x, y );
	}

	@Override
	public String toString()
	{
		return getName() + " (" + x + ", " + y + ")";
	}
}
