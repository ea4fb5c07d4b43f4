package hms.model.basin.snow;

import hms.model.MethodCategory;

/**
 * Names the scalar parameters of the energy budget snow of a basin ({@link SnowBasin}) that a
 * basin-wide table sets by key: the rain and snow threshold temperatures, new and minimum snow
 * albedo, albedo refresh depth, albedo decay coefficient, snow hydraulic conductivity, capillary
 * retention, effective ground depth and snow thermal conductivity.
 */
public enum SnowParameter
{
	RAIN_THRESHOLD_TEMP( "Rain Threshold Temperature" ),
	SNOW_THRESHOLD_TEMP( "Snow Threshold Temperature" ),
	NEW_SNOW_ALBEDO( "New Snow Albedo" ),
	MIN_SNOW_ALBEDO( "Minimum Snow Albedo" ),
	ALBEDO_REFRESH_DEPTH( "Albedo Refresh Depth" ),
	ALBEDO_DECAY_COEF( "Albedo Decay Coefficient" ),
	SNOW_HYDRAULIC_CONDUCTIVITY( "Snow Hydraulic Conductivity" ),
	CAPILLARY_RETENTION( "Capillary Retention" ),
	EFFECTIVE_GROUND_DEPTH( "Effective Ground Depth" ),
	SNOW_THERMAL_CONDUCTIVITY( "Snow Thermal Conductivity" );

	private final String key;

	SnowParameter( String key )
	{
		this.key = key;
	}

	/** The parameter's key, prefixed with the snow category's name when asked. */
	public String getKey( boolean prefixWithTypeName )
	{
		return prefixWithTypeName ? MethodCategory.SNOW.getDisplayName() + " - " + key : key;
	}
}
