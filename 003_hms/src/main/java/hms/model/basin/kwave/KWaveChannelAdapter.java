package hms.model.basin.kwave;

import hms.ParamRange;
import hms.model.basin.CrossSectionShape;

/**
 * Adapter class for basin element listener.
 */
public class KWaveChannelAdapter extends RouteAdapter
{
	/**
	 * Constructor
	 * @param kinematicWaveRoute the route being observed.
	 */
	public KWaveChannelAdapter(KinematicWaveRoute kinematicWaveRoute)
	{
		// Every hook in this adapter has an empty body, so a subclass overrides only the
		// notifications it needs and the rest are ignored. This includes the minimum, maximum,
		// default and reset callbacks inherited from the base adapter, which are overridden here
		// to do nothing.
		super(kinematicWaveRoute);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMinimumSet(ParamRange value)	{}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMaximumSet(ParamRange value) {}

	/** 
	 * Hook method called when the length value is set.
	 * @param value the length value.
	 */
	public void onLengthSet(ParamRange value) {}
	
	/** 
	 * Hook method called when the width value is set.
	 * @param value the width value.
	 */
	public void onWidthSet(ParamRange value){}

	/**
	 * Hook method called when the shape is set.
	 * @param shape the channel shape.
	 */
	public void onShapeSet(CrossSectionShape shape) {}

	/**
	 * Hook method called when the default is set.
	 * @param quantity the default value.
	 */
	@Override
	public void onDefaultSet(ParamRange quantity)	{}

	/**
	 * Hook method called when the reset is set.
	 * @param quantity reset of route
	 */
	@Override
	public void onResetSet(ParamRange quantity) {}

	/**
	 * Hook method called when the side slope value is set.
	 * @param value side slope value
	 */
	public void onSideSlopeSet(ParamRange value){}

	/**
	 * Hook method called when the number of steps is set.
	 * @param value number of steps value
	 */
	public void onNumberStepsSet(ParamRange value){}

	/**
	 * Hook method called when the coefficient value is set.
	 * @param value coefficient value
	 */
	public void onCoefficientSet(ParamRange value)	{}
	
	/**
	 * Hook method called when the routing type is set.
	 * @param routingType the type of the route to be set.
	 */
	public void onRoutingSet(RoutingType routingType){}

}
