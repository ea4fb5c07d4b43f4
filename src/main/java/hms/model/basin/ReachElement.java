package hms.model.basin;

import hms.model.element.ElementType;

/**
 * The base of the reach element: a network element that routes the flow entering its upstream
 * end to its downstream end. Its routing, loss/gain and sediment methods belong to the concrete
 * reach; messages about a reach name its kind.
 */
public abstract class ReachElement extends RoutingElement
{
	/** A new reach made from its name, index, basin and place. */
	public ReachElement( ReachInput2 input )
	{
		super( input );
	}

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

	/** The reach's channel loss/gain method; null while none is chosen. */
	public abstract hms.model.basin.loss.LossMethodType getLoss();

	/** The reach's route; null while none is chosen. */
	public abstract hms.model.basin.kwave.RouteMethod getRoute();
}
