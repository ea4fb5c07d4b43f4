package hms.model.basin;

import hms.model.ElementModel;
import hms.model.element.ElementType;

/**
 * A network element seen as one end of a link (LinkBase): its kind and its place on the map. The
 * place of a reach runs from its start (the upstream end) to its end (the downstream end); any
 * other element has a single point, which is both its start and its end. Two nodes are equal when
 * they stand for the same element.
 */
public final class ElementNode
{
	private final BasinElement element;

	public ElementNode( BasinElement element )
	{
		this.element = element;
	}

	public BasinElement getElement()
	{
		return element;
	}

	public ElementType getElementType()
	{
		return element.getElementType();
	}

	/** The element's place on the map; moving it moves the element. */
	public Position getLocation()
	{
		return new Position( element.getModel(), ElementType.REACH.equals( element.getElementType() ) );
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof ElementNode node && node.element == element;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( element );
	}

	/**
	 * The place of an element over its ElementModel, whose point is a reach's downstream end and
	 * whose upstream point is the reach's start.
	 */
	public static final class Position
	{
		private final ElementModel model;
		private final boolean reach;

		Position( ElementModel model, boolean reach )
		{
			this.model = model;
			this.reach = reach;
		}

		/** The start: a reach's upstream end, the point of any other element. */
		public double getX()
		{
			return reach ? model.getUpstreamX() : model.getX();
		}

		public double getY()
		{
			return reach ? model.getUpstreamY() : model.getY();
		}

		/** The end: a reach's downstream end, the point of any other element. */
		public double getEndX()
		{
			return model.getX();
		}

		public double getEndY()
		{
			return model.getY();
		}

		/** Moves the start: a reach's upstream end, the point of any other element. */
		public void setLocation( double x, double y )
		{
			if ( reach )
				model.setUpstreamPoint( x, y );
			else
				model.setPosition( x, y );
		}

		/** Moves the end: a reach's downstream end, the point of any other element. */
		public void setEndLocation( double x, double y )
		{
			model.setPosition( x, y );
		}
	}
}
