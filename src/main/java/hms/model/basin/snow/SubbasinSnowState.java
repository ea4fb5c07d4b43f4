package hms.model.basin.snow;

import hms.model.TimeStep;
import hms.model.basin.BasinElement5;
import hms.model.basin.GridCell;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The snowpack of one grid cell under the gridded hybrid snow model: a temperature index model
 * after Anderson's SNOW-17 (NOAA NWS-HYDRO-17, 1973/2006), with the melt of a dry step raised by
 * the net short-wave radiation the pack absorbs. Each step, with the model's parameters A to H
 * (in SI units):
 * <ul>
 * <li>the precipitation falls as rain above the rain threshold F, as snow below the snow
 * threshold G, and as a linear mix between; new snow adds -min(Ta,0) x snow / 160 to the heat
 * deficit (MM of water);</li>
 * <li>the antecedent temperature index moves toward the air temperature by 1 - (1 - E)^(dt/6);</li>
 * <li>with more than 0.25 MM/HR of rain the melt is SNOW-17's rain-on-snow energy balance:
 * sigma dt [(Ta+273)^4 - 273^4] + 0.0125 rain Ta + 8.5 Uadj (dt/6) [(ea - 6.11) + 0.00057 Pa Ta]
 * with Uadj = D x wind speed (D where there is no wind), ea the vapour pressure at the cell's
 * relative humidity (0.9 without one) and Pa the standard pressure at the cell's elevation; the
 * incoming sigma (Ta+273)^4 is the cell's long-wave radiation where the met model gives one (as
 * melt over the step, radiation x dt / latent heat of fusion), and FAO-56's net outgoing flux
 * stands for the whole long-wave term, with its sign turned;</li>
 * <li>otherwise the melt is B dt (Ta - H) above the base temperature H, plus (1 - albedo) x the
 * short-wave radiation x shading over the step divided by the latent heat of fusion (334 KJ/KG);</li>
 * <li>the heat deficit grows by C dt (ATI - min(Ta,0)), up to a third of the pack's water
 * equivalent; melt and rain first refreeze to fill it,
 * the rest is liquid water held up to A percent of the snow water equivalent, and what passes
 * that leaves the pack.</li>
 * </ul>
 * Values are in MM and DEG C; the cell gives the step's precipitation (MM), air temperature,
 * short-wave radiation (W/M2), wind speed (M/S) and relative humidity (fraction).
 */
public class SubbasinSnowState
{
	/** Stefan-Boltzmann constant in MM of melt per K^4 per hour (SNOW-17: 6.12E-10). */
	private static final double SIGMA = 6.12e-10;
	private static final double LATENT_HEAT_FUSION = 334000.0;

	private final GriddedSnowModel model;
	private final BasinElement5 cell;

	private double swe;
	private double liquidWater;
	private double albedo = 0.38;
	private double temperatureIndex;
	private double heatDeficit;
	private double coldContent;
	private double outflow;

	private int column;
	private int row;
	private GridCell terrain;

	/** The day whose shading is loaded, and the shading by day of the year (one-based). */
	private int shadingDay;
	private final Map<Integer, Double> pendingShading = new HashMap<>();
	private final TreeMap<Integer, Double> shading = new TreeMap<>();

	public SubbasinSnowState( GriddedSnowModel model, BasinElement5 cell )
	{
		this.model = model;
		this.cell = cell;
	}

	public void setSwe( double swe )
	{
		this.swe = swe;
	}

	public double getSwe()
	{
		return swe;
	}

	public void setLiquidWater( double liquidWater )
	{
		this.liquidWater = liquidWater;
	}

	public double getLiquidWater()
	{
		return liquidWater;
	}

	public void setAlbedo( double albedo )
	{
		this.albedo = albedo;
	}

	public double getAlbedo()
	{
		return albedo;
	}

	public void setTemperatureIndex( double temperatureIndex )
	{
		this.temperatureIndex = temperatureIndex;
	}

	public double getTemperatureIndex()
	{
		return temperatureIndex;
	}

	public void setHeatDeficit( double heatDeficit )
	{
		this.heatDeficit = heatDeficit;
	}

	public double getHeatDeficit()
	{
		return heatDeficit;
	}

	public void setColdContent( double coldContent )
	{
		this.coldContent = coldContent;
	}

	public double getColdContent()
	{
		return coldContent;
	}

	/** The water (MM) that left the pack over the last step, rain that fell on no snow included. */
	public double getOutflow()
	{
		return outflow;
	}

	/** The cell's column and row in the grid and its terrain cell. */
	public void setLocation( int column, int row, GridCell terrain )
	{
		this.column = column;
		this.row = row;
		this.terrain = terrain;
	}

	/** Starts taking the shading of a new day (one-based day of the year). */
	public void startDay( int day )
	{
		shadingDay = day;
		pendingShading.clear();
	}

	/** The shading coefficient (0 shaded to 1 open) of a day of the year. */
	public void setShadingValue( int day, double value )
	{
		pendingShading.put( day, value );
	}

	/** The day's shading is complete: it replaces the day before's. */
	public void finishDay()
	{
		shading.clear();
		shading.putAll( pendingShading );
	}

	private double shadingAt( TimeStep step )
	{
		// the step's day, else the latest loaded day before it (a day without shading keeps it)
		Map.Entry<Integer, Double> day = shading.floorEntry( step.getDateTime().getDayOfYear() );
		Double value = day != null ? day.getValue() : shading.isEmpty() ? null : shading.lastEntry().getValue();
		return value == null || Double.isNaN( value ) ? 1.0 : value;
	}

	/** The value of parameter A to H (0 to 7) in SI units. */
	private double parameter( int index, boolean english )
	{
		double value = model.getParameters().value( index );
		if ( !english )
			return value;
		return switch ( index )
		{
			case 1, 2 -> value * 25.4 * 1.8; // IN/DEG F to MM/DEG C
			case 5, 6, 7 -> ( value - 32.0 ) / 1.8;
			default -> value;
		};
	}

	/**
	 * Advances the pack over the step from the cell's met values (gridded true); with gridded false
	 * nothing is computed, the state being the model's initial one.
	 */
	public void runStep( TimeStep step, boolean gridded )
	{
		if ( !gridded )
			return;
		boolean english = model.getBasinLink() != null && model.getBasinLink().getUnitSystem() == 1;
		double liquidCapacity = parameter( 0, english ) / 100.0;
		double meltFactor = parameter( 1, english );
		double negativeMeltFactor = parameter( 2, english );
		double windFunction = parameter( 3, english );
		double atiDecay = parameter( 4, english );
		double rainThreshold = parameter( 5, english );
		double snowThreshold = parameter( 6, english );
		double baseTemperature = parameter( 7, english );

		double dt = step.getInterval() / 60.0;
		double ta = cell.getTemperature();
		double precipitation = Math.max( cell.getPrecipitation(), 0.0 );
		double rainFraction = ta >= rainThreshold ? 1.0
			: ta <= snowThreshold || rainThreshold <= snowThreshold ? 0.0
			: ( ta - snowThreshold ) / ( rainThreshold - snowThreshold );
		double rain = precipitation * rainFraction;
		double snow = precipitation - rain;
		outflow = 0.0;

		swe += snow;
		heatDeficit += -Math.min( ta, 0.0 ) * snow / 160.0;
		if ( swe <= 0.0 )
		{
			// no pack: the rain passes and the index follows the air
			swe = 0.0;
			liquidWater = 0.0;
			heatDeficit = 0.0;
			temperatureIndex = ta;
			outflow = rain;
			return;
		}

		temperatureIndex += ( 1.0 - Math.pow( 1.0 - atiDecay, dt / 6.0 ) ) * ( ta - temperatureIndex );
		if ( snow > 1.5 * dt )
			temperatureIndex = Math.min( ta, 0.0 );

		double melt;
		if ( rain > 0.25 * dt )
		{
			double humidity = Double.isNaN( cell.getRelativeHumidity() ) ? 0.9 : cell.getRelativeHumidity();
			double vapour = humidity * 6.11 * Math.exp( 17.27 * ta / ( ta + 237.3 ) );
			double elevation = terrain != null ? terrain.getElevation() : 0.0;
			double pressure = 1013.25 * Math.pow( 1.0 - 2.25577e-5 * elevation, 5.25588 );
			double wind = cell.getWindSpeed();
			double uadj = Double.isNaN( wind ) ? windFunction : windFunction * wind;
			double tk = ta + 273.0;
			double longwave = cell.getLongwaveRadiation() * dt * 3600.0 / LATENT_HEAT_FUSION;
			double emitted = SIGMA * dt * Math.pow( 273.0, 4 );
			melt = ( Double.isNaN( longwave ) ? SIGMA * dt * Math.pow( tk, 4 ) - emitted
				: cell.isNetLongwave() ? -longwave : longwave - emitted ) + 0.0125 * rain * ta
				+ 8.5 * uadj * ( dt / 6.0 ) * ( ( vapour - 6.11 ) + 0.00057 * pressure * ta );
			melt = Math.max( melt, 0.0 );
		}
		else
		{
			melt = ta > baseTemperature ? meltFactor * dt * ( ta - baseTemperature ) : 0.0;
			double shortwave = cell.getShortwaveRadiation();
			if ( !Double.isNaN( shortwave ) && shortwave > 0.0 )
				melt += ( 1.0 - albedo ) * shortwave * shadingAt( step ) * dt * 3600.0 / LATENT_HEAT_FUSION;
		}
		if ( melt <= 0.0 )
			heatDeficit = Math.max( heatDeficit + negativeMeltFactor * dt * ( temperatureIndex - Math.min( ta, 0.0 ) ), 0.0 );
		// SNOW-17 holds the heat deficit to a third of the pack's water equivalent
		heatDeficit = Math.min( heatDeficit, 0.33 * ( swe - liquidWater ) );
		melt = Math.min( melt, swe - liquidWater );
		swe -= melt;

		double water = melt + rain;
		if ( water > heatDeficit )
		{
			// the deficit refreezes first, the rest is held up to the capacity
			swe += heatDeficit;
			water -= heatDeficit;
			heatDeficit = 0.0;
			liquidWater += water;
			swe += water;
			double excess = Math.max( liquidWater - liquidCapacity * ( swe - liquidWater ), 0.0 );
			liquidWater -= excess;
			swe -= excess;
			outflow = excess;
		}
		else
		{
			heatDeficit -= water;
			swe += water;
		}
		if ( swe - liquidWater <= 1.0e-9 )
		{
			outflow += swe;
			swe = 0.0;
			liquidWater = 0.0;
			heatDeficit = 0.0;
		}
		coldContent = heatDeficit;
	}

	public int getColumn()
	{
		return column;
	}

	public int getRow()
	{
		return row;
	}
}
