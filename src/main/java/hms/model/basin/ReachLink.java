package hms.model.basin;

import hms.model.basin.mesh.TwoDConnection;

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
}
