package hms.model.basin.snow;

import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.GridCell;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.terrain.TerrainLayer;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * The snowpack of one grid cell under the gridded energy budget: a one-layer energy and mass
 * balance of the pack (after Tarboton and Luce's Utah Energy Balance model, 1996). Each step the
 * pack's energy content U (KJ/M2, 0 for ice at 0 DEG C) changes by
 * (Qsn + Qli - Qle + Qh + Qe + Qp) dt, with
 * <ul>
 * <li>Qsn = (1 - albedo) x short-wave radiation x shading;</li>
 * <li>Qli the incoming long-wave radiation the met model's long-wave method gives the cell; FAO-56's
 * is the net outgoing flux Rnl, which stands for the pack's whole net long-wave: Qli - Qle = -Rnl;</li>
 * <li>Qle = 0.99 sigma Ts^4 from the pack's surface temperature Ts, taken as the air temperature
 * and at most 0 DEG C (as Walter et al., 2005, do);</li>
 * <li>Qh = rho cp Ch u (Ta - Ts) and Qe = rho Ls Ch u 0.622 (ea - es(Ts)) / P, the bulk transfer
 * coefficient Ch = k^2 / ln(z/z0)^2 for 2 M above a surface of roughness 0.005 M, the air density
 * and pressure P at the cell's elevation;</li>
 * <li>Qp the heat of the rain, rho_w cw rain max(Ta,0);</li>
 * </ul>
 * the precipitation falling as rain above 3 DEG C, as snow below -1 DEG C and mixed between, new
 * snow bringing its cold content and an albedo of 0.85. Energy above zero melts ice (334 KJ/KG),
 * energy below zero refreezes liquid water first and then cools the ice (2.102 KJ/KG-K); the
 * latent heat flux sublimates or condenses water, and the liquid water above 5 percent of the ice
 * leaves the pack. Snow water equivalent and depth are in MM, liquid water in M, temperatures in
 * DEG C.
 */
public class SnowElement
{
	private static final double SIGMA = 5.67e-8;
	private static final double FUSION = 334000.0;
	private static final double SUBLIMATION = 2.834e6;
	private static final double ICE_HEAT = 2102.0;
	private static final double WATER_HEAT = 4180.0;
	private static final double TRANSFER = Math.pow( 0.41 / Math.log( 2.0 / 0.005 ), 2 );

	private final BasinComponent component;
	private final GridCell cell;

	private double swe;
	private double liquidWater;
	private double energy;
	private double packTemperature;
	private double surfaceTemperature;
	private double albedo = 0.2;
	private double depth;
	private double elevation;
	private TerrainLayer terrain;
	private double outflow;

	private int julianDay;
	private final Map<Integer, Double> pendingShading = new HashMap<>();
	private final Map<Integer, Double> shading = new HashMap<>();

	public SnowElement( BasinComponent component, GridCell cell )
	{
		this.component = component;
		this.cell = cell;
	}

	public void setSnowWaterEquivalent( double swe )
	{
		this.swe = swe;
	}

	public double getSnowWaterEquivalent()
	{
		return swe;
	}

	/** The liquid water of the pack (M). */
	public void setLiquidWater( double liquidWater )
	{
		this.liquidWater = liquidWater;
	}

	public double getLiquidWater()
	{
		return liquidWater;
	}

	/** The energy content of the pack (KJ/M2). */
	public void setEnergy( double energy )
	{
		this.energy = energy;
	}

	public double getEnergy()
	{
		return energy;
	}

	public void setSnowPackTemperature( double temperature )
	{
		this.packTemperature = temperature;
	}

	/** The temperature of the pack (DEG C). */
	public double getTemperature()
	{
		return packTemperature;
	}

	public void setSurfaceTemperature( double temperature )
	{
		this.surfaceTemperature = temperature;
	}

	public double getSurfaceTemperature()
	{
		return surfaceTemperature;
	}

	public void setAlbedo( double albedo )
	{
		this.albedo = albedo;
	}

	public double getAlbedo()
	{
		return albedo;
	}

	public void setSnowDepth( double depth )
	{
		this.depth = depth;
	}

	public double getSnowDepth()
	{
		return depth;
	}

	/** The water (MM) that left the pack over the last step, rain that fell on no snow included. */
	public double getOutflow()
	{
		return outflow;
	}

	/** The cell's elevation (M) and its terrain (slope and aspect); the terrain may be null. */
	public void initializeTerrain( double elevation, TerrainLayer terrain )
	{
		this.elevation = elevation;
		this.terrain = terrain;
	}

	public void setJulianDay( int day )
	{
		julianDay = day;
		pendingShading.clear();
	}

	public int getJulianDay()
	{
		return julianDay;
	}

	/** The shading coefficient (0 shaded to 1 open) at an hour of the day; NaN (no value) is open. */
	public void setShading( int hour, double value )
	{
		pendingShading.put( hour, value );
	}

	/** The day's shading is complete: it replaces the day before's. */
	public void completeShading()
	{
		shading.clear();
		shading.putAll( pendingShading );
	}

	/**
	 * The hour of solar time the step starts in at the subbasin's latitude and longitude, the hour
	 * the day's shading is kept by.
	 */
	private int solarHour( TimeStep step )
	{
		BasinLink link = component == null ? null : component.getBasinLink();
		LocalDateTime start = step.getDateTime();
		double solar = link == null || link.getLatitude() == null || link.getLongitude() == null ? 0.0
			: RadiationSource.solarHours( step, link.getLatitude().getDegrees(), link.getLongitude().getDegrees() );
		return Math.floorMod( (int)Math.floor( start.getHour() + start.getMinute() / 60.0 + solar ), 24 );
	}

	/** A forecast update of the pack: the state is kept as computed. */
	public void applyUpdate( TimeStep step, boolean forecast )
	{
	}

	private static double saturation( double celsius )
	{
		// Pa, over ice below 0 DEG C
		return celsius < 0.0 ? 611.2 * Math.exp( 22.46 * celsius / ( celsius + 272.62 ) )
			: 611.2 * Math.exp( 17.62 * celsius / ( celsius + 243.12 ) );
	}

	/**
	 * Advances the pack over the step from the cell's precipitation (MM), air temperature,
	 * short- and long-wave radiation, wind speed and relative humidity; NaN when a radiation, wind or
	 * humidity is missing, the water that leaves the pack (MM) otherwise.
	 */
	public double computeStep( TimeStep step )
	{
		double ta = cell.getTemperature();
		double shortwave = cell.getShortwaveRadiation();
		double longwave = cell.getLongwaveRadiation();
		double wind = cell.getWindSpeed();
		double humidity = cell.getRelativeHumidity();
		if ( Double.isNaN( ta ) || Double.isNaN( shortwave ) || Double.isNaN( longwave ) || Double.isNaN( wind ) || Double.isNaN( humidity ) )
			return Double.NaN;
		double dt = step.getInterval() * 60.0;
		double precipitation = Math.max( cell.getPrecipitation(), 0.0 );
		double rainFraction = ta >= 3.0 ? 1.0 : ta <= -1.0 ? 0.0 : ( ta + 1.0 ) / 4.0;
		double rain = precipitation * rainFraction;
		double snow = precipitation - rain;
		outflow = 0.0;

		double ice = swe - liquidWater * 1000.0;
		if ( ice + snow <= 0.0 )
		{
			swe = 0.0;
			liquidWater = 0.0;
			energy = 0.0;
			depth = 0.0;
			packTemperature = 0.0;
			outflow = rain;
			return outflow;
		}
		if ( snow > 0.0 )
		{
			ice += snow;
			depth += snow / 0.1;
			albedo = 0.85;
			energy += snow * ICE_HEAT * Math.min( ta, 0.0 ) / 1000.0;
		}

		// the surface at the air temperature, at most 0 DEG C (Walter et al., 2005)
		double ts = Math.min( ta, 0.0 );
		double pressure = 101325.0 * Math.pow( 1.0 - 2.25577e-5 * elevation, 5.25588 );
		double tk = ta + 273.15;
		double density = pressure / ( 287.05 * tk );
		double vapour = Math.max( humidity, 0.0 ) * saturation( ta );
		Double shade = shading.isEmpty() ? null : shading.get( solarHour( step ) );
		double qsn = ( 1.0 - albedo ) * Math.max( shortwave, 0.0 ) * ( shade == null || Double.isNaN( shade ) ? 1.0 : shade );
		double qle = 0.99 * SIGMA * Math.pow( ts + 273.15, 4 );
		// FAO-56's net outgoing long-wave Rnl replaces the pack's net Qli - Qle
		double qli = cell.isNetLongwave() ? qle - longwave : longwave;
		double qh = density * 1005.0 * TRANSFER * wind * ( ta - ts );
		double qe = density * SUBLIMATION * TRANSFER * wind * 0.622 * ( vapour - saturation( ts ) ) / pressure;
		double qp = WATER_HEAT * rain * Math.max( ta, 0.0 ) / dt;
		energy += ( qsn + qli - qle + qh + qe + qp ) * dt / 1000.0;

		// sublimation (or condensation) of the pack
		double sublimated = Math.min( -qe * dt / SUBLIMATION, ice );
		ice -= sublimated;

		double liquid = liquidWater * 1000.0 + rain;
		if ( energy > 0.0 )
		{
			double melt = Math.min( energy * 1000.0 / FUSION, ice );
			energy -= melt * FUSION / 1000.0;
			if ( ice - melt <= 0.0 )
				energy = 0.0;
			depth = ice > 0.0 ? depth * ( ice - melt ) / ice : 0.0;
			ice -= melt;
			liquid += melt;
			packTemperature = 0.0;
		}
		else
		{
			double refreeze = Math.min( liquid, -energy * 1000.0 / FUSION );
			liquid -= refreeze;
			ice += refreeze;
			energy += refreeze * FUSION / 1000.0;
			packTemperature = ice > 0.0 ? energy * 1000.0 / ( ICE_HEAT * ice ) : 0.0;
		}
		surfaceTemperature = Math.min( packTemperature, 0.0 );
		double excess = Math.max( liquid - 0.05 * ice, 0.0 );
		liquid -= excess;
		outflow = excess;
		if ( ice <= 1.0e-9 )
		{
			outflow += liquid;
			ice = 0.0;
			liquid = 0.0;
			energy = 0.0;
			depth = 0.0;
			packTemperature = 0.0;
		}
		liquidWater = liquid / 1000.0;
		swe = ice + liquid;
		return outflow;
	}

	public BasinComponent getComponent()
	{
		return component;
	}
}
