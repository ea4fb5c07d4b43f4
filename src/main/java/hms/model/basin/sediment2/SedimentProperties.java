package hms.model.basin.sediment2;

import hms.MessageLog;
import hms.ParamRange;
import hms.model.basin.sediment.SedimentProperties2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;
import hms.model.basin.sediment.GrainType;

/**
 * The properties of a basin's or subbasin's bed sediment: the grains' specific gravity and the
 * unit weights of sand and gravel, silt and clay deposits (the basin sediment properties of
 * {@link SedimentProperties2}, written as the "Sediment Properties:" block), and what the 2-D
 * solver is set up with: the bulk density, the porosity and the two coefficients of the
 * bed-change relation.
 */
public class SedimentProperties
{
	private final SedimentProperties2 grains;
	private final ParamRange bulkDensity = new ParamRange();
	private final ParamRange porosity = new ParamRange();
	private final ParamRange firstCoefficient = new ParamRange();
	private final ParamRange secondCoefficient = new ParamRange();

	public SedimentProperties()
	{
		grains = new SedimentProperties2();
	}

	public SedimentProperties( SedimentProperties other )
	{
		grains = new SedimentProperties2( other.grains );
		bulkDensity.setValue( other.bulkDensity.getValue() );
		porosity.setValue( other.porosity.getValue() );
		firstCoefficient.setValue( other.firstCoefficient.getValue() );
		secondCoefficient.setValue( other.secondCoefficient.getValue() );
	}

	/** The grain properties (specific gravity, unit weights). */
	public SedimentProperties2 getGrainProperties()
	{
		return grains;
	}

	public ParamRange getBulkDensity()
	{
		return bulkDensity;
	}

	public ParamRange getPorosity()
	{
		return porosity;
	}

	public ParamRange getFirstCoefficient()
	{
		return firstCoefficient;
	}

	public ParamRange getSecondCoefficient()
	{
		return secondCoefficient;
	}

	/** The grain classes changed in number: the values are shown with that many decimals. */
	public void resizeGrainClasses( int count )
	{
		grains.setPrecision( count );
	}

	/** The number of problems in the values, reported to the log under the basin's name. */
	public int validate( MessageLog log, String name )
	{
		return grains.validate( log, name );
	}

	public void write( PrintWriter out )
	{
		grains.writeProperties( out );
	}

	public void read( List< PropertyEntry > entries )
	{
		grains.readProperties( entries );
	}

	public void dispose()
	{
		grains.disconnectObservers();
	}

	/**
	 * The density of the grains of a class (tonnes per m3): the bed's bulk density (kg/m3) over
	 * its solid share when both are set, else that of quartz, 2.65.
	 */
	public double getDensity(GrainType type)
	{
		if (bulkDensity.isDefined() && porosity.isDefined() && porosity.value() < 1.0)
		{
			return bulkDensity.value() / 1000.0 / (1.0 - porosity.value());
		}
		return 2.65;
	}

	/** The density of water (kg/m3) the transport of the grains is computed in. */
	public double getDensity()
	{
		return 1000.0;
	}

	/** The grains' specific gravity; that of quartz, 2.65, when not set. */
	public double getSpecificGravity()
	{
		ParamRange gravity = grains.getSpecificGravity();
		return gravity.isDefined() ? gravity.value() : 2.65;
	}

	/** The acceleration of gravity (m/s2). */
	public double getGravity()
	{
		return 9.80665;
	}
}
