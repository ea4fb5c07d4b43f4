package hms.model.basin;

import hms.model.basin.loss.LossMethodType;
import hms.model.basin.type.Discretization;

/**
 * 003's listener of one basin element (an editor panel's): a BasinListenerAdapter registered with
 * the element when it is made, told of the element's name changes (onNameChanged, nameChanged),
 * and of the changes to a subbasin's discretization and to a reach's route, channel loss and
 * sediment model. The
 * handlers do nothing here; a subclass overrides those it needs. detach unregisters it.
 */
public class BasinAdapter extends BasinListenerAdapter
{
	public BasinAdapter( BasinElement4 element )
	{
		super( element );
	}

	/** Stops the notifications. */
	public void detach()
	{
		dispose();
	}

	/** The subbasin's discretization changed. */
	public void onDiscretizationChanged( Discretization discretization )
	{
	}

	/** The reach's route was replaced or its parameters changed. */
	public void onRouteChanged( hms.model.basin.kwave.RouteMethod route )
	{
	}

	/** The reach's channel loss/gain was replaced or its parameters changed. */
	public void onLossChanged( LossMethodType loss )
	{
	}

	/** The reach's sediment model changed. */
	public void onSedimentChanged( hms.model.basin.sediment.BasinModel model )
	{
	}

	/** The reach's sediment model was made (sediment routing turned on). */
	public void onSedimentAdded( hms.model.basin.sediment.BasinModel model )
	{
	}

	/** The reach's sediment model is being removed (sediment routing turned off). */
	public void onSedimentRemoved( hms.model.basin.sediment.BasinModel model )
	{
	}
}
