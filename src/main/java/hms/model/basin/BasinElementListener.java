package hms.model.basin;

import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.sediment.SedimentRouteMethod;

/**
 * 003's listener of one basin element (an editor panel's): a BasinListenerAdapter registered with
 * the element when it is made, told of the element's name changes (nameChanged) and of a reach's
 * route method, channel loss/gain method and sediment route method being replaced. The handlers do
 * nothing here; a subclass overrides those it needs. detach (or unregister) takes it off the
 * element.
 */
public class BasinElementListener extends BasinListenerAdapter
{
	public BasinElementListener( BasinElement4 element )
	{
		super( element );
	}

	/** Stops the notifications. */
	public void detach()
	{
		dispose();
	}

	public void unregister()
	{
		dispose();
	}

	/** The reach's route method was replaced. */
	public void onRouteMethodChanged( RouteMethod method )
	{
	}

	/** The reach's channel loss/gain method was replaced. */
	public void onLossTypeChanged( ChannelLossGainComponent type )
	{
	}

	/** The reach's sediment route method was replaced (UNSPECIFIED when sediment is not routed). */
	public void onSedimentRouteChanged( SedimentRouteMethod method )
	{
	}
}
