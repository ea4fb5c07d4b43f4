package hms.model.basin.snow;

import hms.Dimension2;
import hms.ParamRange;
import hms.UnitConvertible;
import hms.model.DoubleParameter;
import hms.model.Parameter2;

import hec.heclib.util.HecDouble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parameter set of the temperature-index snow methods: one template per
 * TemperatureIndexParameter, with its range and metric and English units. The methods build their
 * own parameters from these templates (one value per time window of the subbasin), and
 * createParameter builds one by name for the parameter tables.
 */
public final class TemperatureIndexSnow
{
	/** 1 MM/DEG C-DAY in IN/DEG F-DAY. */
	private static final double MELT_RATE_TO_ENGLISH = 1.0 / (25.4 * 1.8);

	/** Converts melt rates between MM/DEG C-DAY and IN/DEG F-DAY. */
	private static final UnitConvertible MELT_RATE_UNITS = new UnitConvertible()
	{
		@Override
		public HecDouble toEnglishValue( ParamRange value )
		{
			return new HecDouble( value.doubleValue() * MELT_RATE_TO_ENGLISH, value.getValue().precision() );
		}

		@Override
		public HecDouble toMetricValue( ParamRange value )
		{
			return new HecDouble( value.doubleValue() / MELT_RATE_TO_ENGLISH, value.getValue().precision() );
		}
	};

	/** Temperature separating rain (above) from snow (at or below). */
	static final DoubleParameter PX_TEMPERATURE = new DoubleParameter( TemperatureIndexParameter.PX_TEMPERATURE,
		new ParamRange( -17.7778, 10, 4, Dimension2.TEMPERATURE, "C", "F" ) );
	/** Air temperature below which no melt occurs. */
	static final DoubleParameter BASE_TEMPERATURE = new DoubleParameter( TemperatureIndexParameter.BASE_TEMPERATURE,
		new ParamRange( -17.7778, 10, 4, Dimension2.TEMPERATURE, "C", "F" ) );
	/** Weight the melt rate antecedent temperature index keeps from one day to the next. */
	static final DoubleParameter MR_ATI_DECAY_FACTOR = new DoubleParameter( TemperatureIndexParameter.MR_ATI_DECAY_FACTOR,
		new ParamRange( 0, 1, 4, Dimension2.NON_DIMENSIONAL, "", "" ) );
	/** Melt rate while it rains. */
	static final DoubleParameter WET_MELT_RATE = new DoubleParameter( TemperatureIndexParameter.WET_MELT_RATE,
		meltRateRange() );
	/** Melt rate while it does not rain. */
	static final DoubleParameter DRY_MELT_RATE = new DoubleParameter( TemperatureIndexParameter.DRY_MELT_RATE,
		meltRateRange() );
	/** Rain rate below which the melt counts as dry melt. */
	static final DoubleParameter DRY_MELT_PRECIP_LIMIT = new DoubleParameter( TemperatureIndexParameter.DRY_MELT_PRECIP_LIMIT,
		new ParamRange( 0, 2540, 4, Dimension2.LENGTH_SHORT, "MM/DAY", "IN/DAY" ) );
	/** Snowfall rate above which the cold content ATI is reset to the air temperature. */
	static final DoubleParameter CC_ATI_SNOW_LIMIT = new DoubleParameter( TemperatureIndexParameter.CC_ATI_SNOW_LIMIT,
		new ParamRange( 0, 2540, 4, Dimension2.LENGTH_SHORT, "MM/DAY", "IN/DAY" ) );
	/** Weight the cold content antecedent temperature index keeps from one step to the next. */
	static final DoubleParameter CC_ATI_DECAY_FACTOR = new DoubleParameter( TemperatureIndexParameter.CC_ATI_DECAY_FACTOR,
		new ParamRange( 0, 1, 4, Dimension2.NON_DIMENSIONAL, "", "" ) );
	/** Liquid water the pack holds, in percent of its snow water equivalent. */
	static final DoubleParameter LIQUID_WATER_CAPACITY = new DoubleParameter( TemperatureIndexParameter.LIQUID_WATER_CAPACITY,
		new ParamRange( 0, 100, 4, Dimension2.NON_DIMENSIONAL, "%", "%" ) );
	/** Melt at the bottom of the pack from ground heat. */
	static final DoubleParameter GROUND_MELT_RATE = new DoubleParameter( TemperatureIndexParameter.GROUND_MELT_RATE,
		new ParamRange( 0, 2540, 4, Dimension2.LENGTH_SHORT, "MM/DAY", "IN/DAY" ) );

	private static final List<DoubleParameter> parameterList;

	static
	{
		List<DoubleParameter> list = new ArrayList<>();
		list.add( PX_TEMPERATURE );
		list.add( BASE_TEMPERATURE );
		list.add( MR_ATI_DECAY_FACTOR );
		list.add( WET_MELT_RATE );
		list.add( DRY_MELT_RATE );
		list.add( DRY_MELT_PRECIP_LIMIT );
		list.add( CC_ATI_SNOW_LIMIT );
		list.add( CC_ATI_DECAY_FACTOR );
		list.add( LIQUID_WATER_CAPACITY );
		list.add( GROUND_MELT_RATE );
		parameterList = Collections.unmodifiableList( list );
	}

	private static ParamRange meltRateRange()
	{
		ParamRange range = new ParamRange( 0, 100, 4, Dimension2.OTHER_DIMENSION, "MM/DEG C-DAY", "IN/DEG F-DAY" );
		range.setUnitConverter( MELT_RATE_UNITS );
		return range;
	}

	private TemperatureIndexSnow()
	{
	}

	/** The templates, in TemperatureIndexParameter order. */
	static List<DoubleParameter> getTemplates()
	{
		return parameterList;
	}

	private static DoubleParameter find( String name )
	{
		if ( name == null )
		{
			return null;
		}
		for ( DoubleParameter p : parameterList )
		{
			if ( p.getName().equalsIgnoreCase( name )
				|| ((TemperatureIndexParameter) p.getId()).getNoBlanksName().equalsIgnoreCase( name ) )
			{
				return p;
			}
		}
		return null;
	}

	/** True when name is one of the temperature-index parameters (with or without blanks). */
	public static boolean isParameterName( String name )
	{
		return find( name ) != null;
	}

	/** A new parameter of the given name built from its template with the given length. */
	public static Parameter2<?> createParameter( String name, int length )
	{
		DoubleParameter p = find( name );
		if ( p == null )
		{
			throw new IllegalArgumentException( name + " is not a valid TemperatureIndexSnow parameter" );
		}
		return new DoubleParameter( p, length );
	}
}
