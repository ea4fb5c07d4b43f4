package hms.model.basin;

import hms.model.element.ElementType;

/**
 * The base of the reach element: a network element that routes the flow entering its upstream
 * end to its downstream end. Its routing, loss/gain and sediment methods belong to the concrete
 * reach; messages about a reach name its kind.
 */
public abstract class ReachElement extends BasinElement2
{
	public ReachElement( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source reach placed in the target network. */
	public ReachElement( Basin target, ReachElement source )
	{
		super( target, source );
	}

	/** The kind of element, as messages about the reach name it. */
	public ElementType getKind()
	{
		return getElementType();
	}
}
