package hms.model.basin;

import hms.gui.met.table.SubbasinRow;
import hms.model.TimeStep;
import hms.model.met.MetModel;
import hms.model.met.MetStore;

/**
 * The met data of one subbasin over a compute of its elevation bands (BandContainer): the air
 * temperature the subbasin's met model gives at the subbasin for the current step (DEG F in English
 * units, as the subbasin's own snow takes it) and the met model's temperature index snow parameters
 * of the subbasin. NaN and null until brought up to a step, and after a reset.
 */
public class SubbasinMet implements MetStore
{
	private final Subbasin2 subbasin;
	private double temperature = Double.NaN;
	private SubbasinRow snowParameters;

	SubbasinMet( Subbasin2 subbasin )
	{
		this.subbasin = subbasin;
	}

	@Override
	public String getName()
	{
		return subbasin.getName();
	}

	@Override
	public void reset()
	{
		temperature = Double.NaN;
		snowParameters = null;
	}

	@Override
	public void update( TimeStep step )
	{
		MetModel met = subbasin.getMet();
		reset();
		if ( met == null || met.getElement( getName() ) == null )
			return;
		if ( met.getElement( getName() ).getSnowData() instanceof SubbasinRow parameters )
			snowParameters = parameters;
		if ( met.getDefaultSource() == null )
			return;
		temperature = met.getTemperature( met.getTemperatureLocation( getName() ), step );
		if ( subbasin.getUnitSystem() == 1 )
			temperature = temperature * 1.8 + 32.0;
	}

	public double getTemperature()
	{
		return temperature;
	}

	/** The met model's temperature index parameters of the subbasin; null when it has none. */
	public SubbasinRow getSnowParameters()
	{
		return snowParameters;
	}
}
