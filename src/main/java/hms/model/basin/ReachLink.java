package hms.model.basin;

import hms.model.basin.mesh.TwoDConnection;
import hms.model.element.ElementType;

/**
 * A flow connection where a reach is at one end or both. The element code moves the reach ends
 * to meet the other element before it makes the link.
 */
public class ReachLink extends ConnectionLink
{
	public ReachLink( BasinElement from, BasinElement to )
	{
		super( from, to );
	}

	/** Puts the link among a 2-D connection's flow inputs (once). */
	public void register( TwoDConnection connection )
	{
		if ( !connection.getInputs().contains( this ) )
			connection.getInputs().add( this );
	}

	/**
	 * Where the link's flow enters the link: the outlet of its upstream element, its point (a
	 * reach's downstream end). Reach.updateConnections puts a reach's upstream end there.
	 */
	public Location getInletLocation()
	{
		BasinElement from = getFrom();
		return new Location( from, from.getModel().getX(), from.getModel().getY() );
	}

	/**
	 * Where the link's flow leaves it into its downstream element: a reach's upstream end, the
	 * point of any other element. Reach.updateConnections puts a reach's downstream end there.
	 */
	public Location getOutletLocation()
	{
		BasinElement to = getTo();
		if ( to.getElementType() == ElementType.REACH )
		{
			return new Location( to, to.getModel().getUpstreamX(), to.getModel().getUpstreamY() );
		}
		return new Location( to, to.getModel().getX(), to.getModel().getY() );
	}

	/**
	 * The element at one end moved (or was just linked): the link is pinned, so the other end
	 * follows it (PinnedLink), a reach's end staying on the element it joins.
	 */
	@Override
	public void updatePosition( BasinElement4 element )
	{
		new PinnedLink( new ElementNode( getFrom() ), new ElementNode( getTo() ) )
			.onEndpointChanged( new ElementNode( element ) );
	}
}
