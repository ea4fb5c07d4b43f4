package hms.model.basin;

import hms.model.basin.mesh.TwoDConnection;

/**
 * A flow connection in the basin network from an upstream element to a downstream one. Making the
 * link attaches it at both ends: it becomes the upstream element's downstream link and one of the
 * downstream element's inputs. Disposing it takes it out of the downstream element's inputs;
 * the upstream element clears its own downstream link when it unlinks.
 */
public class ConnectionLink
{
	private final BasinElement from;
	private final BasinElement to;

	public ConnectionLink( BasinElement from, BasinElement to )
	{
		this( from, to, true );
	}

	/**
	 * A link that joins the downstream element's inputs, and becomes the upstream element's
	 * downstream link only when asked: a divert or auxiliary connection leaves the upstream
	 * element's main downstream link alone.
	 */
	protected ConnectionLink( BasinElement from, BasinElement to, boolean downstreamOfFrom )
	{
		this.from = from;
		this.to = to;
		if ( downstreamOfFrom && from instanceof BasinElement4 )
			( (BasinElement4)from ).setDownstreamLink( this );
		else if ( downstreamOfFrom && from instanceof TwoDConnection connection )
			connection.finishStep( this ); // a 2-D connection takes its downstream link there
		if ( to instanceof BasinElement4 )
			( (BasinElement4)to ).addInputLink( this );
		else if ( to != null && to.getInputs() != null && !to.getInputs().contains( this ) )
			to.getInputs().add( this );
	}

	/** The upstream element. */
	public BasinElement getFrom()
	{
		return from;
	}

	public BasinElement getSource()
	{
		return from;
	}

	/** The upstream end, seen from the downstream element's list of inputs. */
	public BasinElement getLinkEnd()
	{
		return from;
	}

	public BasinElement getNode()
	{
		return from;
	}

	/** The upstream element, whose getDownstream end sends its flow along the link. */
	public BasinElement getConnection()
	{
		return from;
	}

	/** The downstream element. */
	public BasinElement getTo()
	{
		return to;
	}

	public BasinElement getTarget()
	{
		return to;
	}

	/** The name of the downstream element the link leads to. */
	public String getName()
	{
		return to == null ? "" : to.getName();
	}

	public String getTargetName()
	{
		return getName();
	}

	/** The text a basin file writes after "Downstream:": the downstream element's name. */
	public String describe()
	{
		return getName();
	}

	/** A plain link carries flow downstream; a link against the flow direction is a reverse link. */
	public boolean isReverse()
	{
		return false;
	}

	/** A plain link carries the main outflow, not an auxiliary (divert or overflow) flow. */
	public boolean isAuxiliary()
	{
		return false;
	}

	/**
	 * Called when the element moves. A plain link joins the two element locations and holds no
	 * coordinates of its own; links with their own end points move them here.
	 */
	public void updatePosition( BasinElement4 element )
	{
	}

	/** Takes the link out of the downstream element's inputs. */
	public void dispose()
	{
		if ( to != null && to.getInputs() != null )
			to.getInputs().remove( this );
	}

	public boolean equals( ConnectionLink other )
	{
		return other != null && from == other.from && to == other.to;
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof ConnectionLink && equals( (ConnectionLink)other );
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( from ) * 31 + System.identityHashCode( to );
	}
}
