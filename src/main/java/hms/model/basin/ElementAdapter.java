package hms.model.basin;

import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.basin.reservoir.ReservoirSediment;
import hms.model.basin.reservoir.RouteChange;
import hms.model.basin.reservoir.SedimentMethod;

/**
 * 003's listener of a reservoir element (its editor panels' and the explorer's): registered with
 * the element when it is made and told of the changes ReservoirElement notifies (its route method
 * replaced or changed, a reservoir event, its sediment method, its hydraulic model), and of the
 * same changes as 002's Reservoir notifies them (ReservoirListener). The handlers
 * do nothing here; a subclass overrides those it needs.
 */
public class ElementAdapter extends ReservoirListener
{
	/** The element listened to. */
	protected final BasinElement4 element;

	public ElementAdapter( BasinElement4 element )
	{
		super( element );
		this.element = element;
	}

	/** 002's reservoir set its route method: onRouteChange. */
	@Override
	public void routeSet( ReservoirRoute route )
	{
		onRouteChange( route );
	}

	/** 002's reservoir changed its route's settings: onRouteChanged. */
	@Override
	public void routeUpdated( ReservoirRoute route )
	{
		onRouteChanged( route );
	}

	/** 002's reservoir replaced its sediment method (which is its SedimentMethod): onSedimentChanged. */
	@Override
	public void sedimentSet( ReservoirSediment sediment )
	{
		onSedimentChanged( sediment );
	}

	@Override
	public void reservoirEvent( ReservoirEvent event )
	{
		onRouteEvent( event );
	}

	@Override
	public void hydraulicsChanged( HydraulicModel model )
	{
		onHydraulicModel( model );
	}

	/** Stops the notifications. */
	public void close()
	{
		dispose();
	}

	/** The element's route method was replaced (setRouteMethod): routeChanged. */
	public void onRouteChange( RouteChange route )
	{
		routeChanged( route );
	}

	/** The settings of the element's route changed: routeParametersChanged. */
	public void onRouteChanged( RouteChange route )
	{
		routeParametersChanged();
	}

	/** The route method was replaced (the name 003's editors and explorer handle it under). */
	public void routeChanged( RouteChange route )
	{
	}

	/** The settings of the route changed (the name 003's explorer handles it under). */
	public void routeParametersChanged()
	{
	}

	/** An event of the route (an outlet or structure added, removed or changed). */
	public void onRouteEvent( ReservoirEvent event )
	{
	}

	/** The element's sediment method was replaced: sedimentMethodChanged. */
	public void onSedimentChanged( SedimentMethod method )
	{
		sedimentMethodChanged( method );
		onModelChanged( method );
		if ( element instanceof RoutingElement routed )
		{
			sedimentToggled( routed.isSedimentEnabled() );
		}
	}

	/** Whether the element computes sediment, told with each replaced sediment method. */
	public void sedimentToggled( boolean enabled )
	{
	}

	/** The sediment method was replaced (the name 003's explorer handles it under). */
	public void sedimentMethodChanged( SedimentMethod method )
	{
	}

	/** The sediment method was replaced (the name the reservoir sediment editor handles it under). */
	public void onModelChanged( SedimentMethod method )
	{
	}

	/** The elements of the sediment method changed. */
	public void onSedimentElementChanged( SedimentMethod method )
	{
	}

	/** The hydraulic model of the element's route. */
	public void onHydraulicModel( HydraulicModel model )
	{
	}

	/** The route was reset to its settings. */
	public void onRouteReset()
	{
	}

	/** The element's links changed: a reservoir tells its auxiliary connection (onBasinChanged). */
	@Override
	public void linkChanged( ConnectionLink link )
	{
		super.linkChanged( link );
		if ( element instanceof ReservoirElement reservoir )
		{
			onBasinChanged( reservoir.getAuxiliaryFlow() );
		}
	}

	/** The auxiliary connection of the reservoir was set or cleared (null: none). */
	public void onBasinChanged( AuxiliaryElement auxiliary )
	{
	}

	/** The element became a computation point or stopped being one: activeChanged. */
	@Override
	public void computationPointChanged( boolean computationPoint )
	{
		activeChanged( computationPoint );
	}

	/** The element's active flag (isActive: it is a computation point) changed to the value given. */
	public void activeChanged( boolean active )
	{
	}
}
