/*
 * Lists the kinds of gridded data, each with an internal name used for its string form and for
 * parsing, and a message key for its localized display name. Lookups by internal or display name
 * scan the constants in declaration order, ignore case, and fall back to UNKNOWN. A fixed map ties
 * each type to an ObjectType, and getNonGridSetTypes filters types by the string form of that
 * ObjectType. EVAPOTRANSPIRATION and UNKNOWN have no map entry, so they resolve to
 * ObjectType.UNDEFINED.
 */
package hms.model.data;

import static java.util.Map.entry;

import hms.Messages;
import hms.ObjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Enumerates the types of grid data sets. */
public enum GridType implements ValueTyped
{
	/** Air pressure. */
    AIR_PRESSURE( "Air Pressure", "GridType_AirPressure" ),

	/** Albedo. */
    ALBEDO( "Albedo", "GridType_Albedo" ),

	/** Aspect of slope (azimuth). */
    ASPECT( "Aspect", "GridType_Aspect" ),

	/** Cold content. */
    COLD_CONTENT( "Cold Content", "GridType_Cold" ),

	/** Cold content Antecedent Temperature Index (ATI). */
    COLD_CONTENT_ATI( "Cold Content ATI", "GridType_ColdAti" ),

	/** Crop coefficient. */
    CROP_COEFFICIENT( "Crop Coefficient", "GridType_Crops" ),

	/** Elevation of land surface. */
    ELEVATION( "Elevation", "GridType_Elev" ),

	/** Energy. */
    ENERGY( "Energy", "GridType_Energy" ),

	/** Evapotranspiration. */
    EVAPOTRANSPIRATION( "Evapotranspiration", "GridType_ET" ),

	/** Flow length. */
    FLOW_LENGTH( "Flow Length", "GridType_FlowLength" ),

	/** Relative humidity. */
    HUMIDITY( "Humidity", "GridType_Humidity" ),

	/** Percent impervious area. */
    IMPERVIOUS_AREA( "Percent Impervious Area", "GridType_Impervious" ),

	/** Liquid water content. */
    LIQUID_WATER_CONTENT( "Liquid Water Content", "GridType_LiquidWater" ),

	/** Melt rate ATI. */
    MELT_RATE_ATI( "Melt Rate ATI", "GridType_MeltAti" ),

	/** Moisture deficit. */
    MOISTURE_DEFICIT( "Moisture Deficit", "GridType_MoistureDef" ),

	/** Percolation rate. */
    PERCOLATION_RATE( "Percolation Rate", "GridType_PercRate" ),

	/** Porosity of soil. */
    POROSITY( "Porosity", "GridType_Porosity" ),

	/** Precipitation. */
    PRECIPITATION( "Precipitation", "GridType_Precipitation" ),

    /** Precipitation frequency grids. */
    PRECIPITATION_FREQUENCY( "Precipitation-Frequency", "GridType_Precipitation_Frequency" ),

    /** Precipitation normal grids. */
    PRECIPITATION_NORMAL( "Precipitation-Normal", "GridType_Precipitation_Normal" ),
    
    /** Storm time to storm peak. */
    PRECIPITATION_STORM_TIME_TO_PEAK( "Storm Time to Peak", "GridType_Storm_Time_To_Peak" ),
    
    /** Storm duration. */
    PRECIPITATION_STORM_DURATION("Storm Duration","GridType_Storm_Duration"),
    
	/** Saturation. */
    SATURATION( "Saturation", "GridType_Saturation" ),

	/** SCS curve number. */
    SCS_CURVE_NUMBER( "Curve Number", "GridType_ScsCurve" ),

	/** Slope of land surface. */
    SLOPE( "Slope", "GridType_Slope" ),

	/** Snow depth. */
    SNOW_DEPTH( "Snow Depth", "GridType_SnowDepth" ),

	/** Snow water equivalent. */
    SNOW_WATER_EQUIVALENT( "Snow Water Equivalent", "GridType_SnowWater" ),

	/** Radiation. */
    RADIATION( "Radiation", "GridType_Radiation" ),

	/** Roughness. */
    ROUGHNESS( "Roughness", "GridType_Roughness" ),

	/** Storage capacity. */
    STORAGE_CAPACITY( "Storage Capacity", "GridType_StorageCapacity" ),

	/** Storage coefficient. */
    STORAGE_COEFFICIENT( "Storage Coefficient", "GridType_StorageCoef" ),

	/** Temperature. */
    TEMPERATURE( "Temperature", "GridType_Temperature" ),

	/** Soil water content. */
    WATER_CONTENT( "Water Content", "GridType_WaterContent" ),

	/** Soil water potential. */
    WATER_POTENTIAL( "Water Potential", "GridType_WaterPotential" ),

	/** Wind speed. */
    WIND_SPEED( "Wind Speed", "GridType_Windspeed" ),

    /** Denotes unknown grid type. */
    UNKNOWN( "Unknown", "" );

    /**
     * Each grid set enum is associated with an HMS ObjectType. This is a map of these connections.
     */
    private static final Map<GridType, ObjectType> componentTypeMap = Map.ofEntries(
            entry( AIR_PRESSURE, ObjectType.AIR_PRESSURE_GRIDSETS ),
            entry( ALBEDO, ObjectType.ALBEDO_GRIDS ),
            entry( ASPECT, ObjectType.ASPECT_GRIDS ),
            entry( COLD_CONTENT, ObjectType.COLDCONTENT_GRIDS ),
            entry( COLD_CONTENT_ATI, ObjectType.COLDATI_GRIDS ),
            entry( CROP_COEFFICIENT, ObjectType.CROP_GRIDSETS ),
            entry( ELEVATION, ObjectType.ELEV_GRIDS ),
            entry( ENERGY, ObjectType.ENERGY_GRIDS ),
            entry( FLOW_LENGTH, ObjectType.FLOW_LENGTH_GRIDS ),
            entry( HUMIDITY, ObjectType.HUMIDITY_GRIDSETS ),
            entry( IMPERVIOUS_AREA, ObjectType.IMP_AREA_GRIDS ),
            entry( LIQUID_WATER_CONTENT, ObjectType.LWE_GRIDS ),
            entry( MELT_RATE_ATI, ObjectType.MELTATI_GRIDS ),
            entry( MOISTURE_DEFICIT, ObjectType.MOISTURE_DEFICIT_GRIDS ),
            entry( PERCOLATION_RATE, ObjectType.PR_GRIDS ),
            entry( PRECIPITATION, ObjectType.PRECIP_GRIDSETS ),
            entry( PRECIPITATION_FREQUENCY, ObjectType.PRECIPITATION_FREQUENCY_GRIDS ),
            entry( PRECIPITATION_NORMAL, ObjectType.PRECIPITATION_NORMAL_GRIDS ),
            entry( PRECIPITATION_STORM_DURATION, ObjectType.PRECIPITATION_STORM_DURATION_GRIDS ),
            entry( PRECIPITATION_STORM_TIME_TO_PEAK, ObjectType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS ),
            entry( POROSITY, ObjectType.POROSITY_GRIDS ),
            entry( SATURATION, ObjectType.SATURATION_GRIDS ),
            entry( SCS_CURVE_NUMBER, ObjectType.SCSCURVE_GRIDS ),
            entry( SLOPE, ObjectType.SLOPE_GRIDS ),
            entry( SNOW_DEPTH, ObjectType.SNOW_DEPTH_GRIDS ),
            entry( SNOW_WATER_EQUIVALENT, ObjectType.SWE_GRIDS ),
            entry( RADIATION, ObjectType.RADIATION_GRIDSETS ),
            entry( ROUGHNESS, ObjectType.ROUGHNESS_GRIDS ),
            entry( STORAGE_CAPACITY, ObjectType.SC_GRIDS ),
            entry( STORAGE_COEFFICIENT, ObjectType.STORE_GRIDS ),
            entry( TEMPERATURE, ObjectType.TEMP_GRIDSETS ),
            entry( WATER_CONTENT, ObjectType.WATER_CONTENT_GRIDS ),
            entry( WATER_POTENTIAL, ObjectType.WATER_POTENTIAL_GRIDS ),
            entry( WIND_SPEED, ObjectType.WINDSPEED_GRIDSETS )
    );

    /** Internal name. */
    private final String internalName;

    /** Display string key. */
    private final String displayStringKey;

    /**
     * Creates a grid type with an internal name and a display string key.
     */
    GridType( String v_name, String v_stringKey )
    {
        // The internal name is what toString returns and what fromInternalName matches, so
        // changing it changes how stored names parse.
        this.internalName = v_name;
        // The key is kept rather than the text, so the display name follows whatever Messages
        // returns at call time.
        this.displayStringKey = v_stringKey;
    }

	@Override
	public int getRank()
	{
		// Every constant reports the same rank, 2, whatever its type.
		return 2;
	}

	@Override
	public String toString()
	{
		// Returns the internal name, not the constant name, so ELEVATION prints as Elevation and
		// SCS_CURVE_NUMBER prints as Curve Number.
		return this.internalName;
	}
	
	/**
	 * Gets the grid type associated with the specified internal name.
	 * 
	 * @param v_name
	 *            An internal grid type name.
	 * 
	 * @return The corresponding GridType.
	 */
	public static GridType fromInternalName( String v_name )
	{
		// The first constant whose internal name matches wins; internal names are all distinct, so
		// at most one can match.
		for ( GridType type : GridType.values() )
		{
			// Case is ignored, so precipitation-frequency and PRECIPITATION-FREQUENCY both return
			// PRECIPITATION_FREQUENCY; a null name matches nothing in this loop.
			if ( type.toString().equalsIgnoreCase( v_name ) )
			{
				return type;
			}
		}

        // Solar Radiation is accepted as an extra alias for RADIATION once the regular names fail;
        // a null name reaches this call and throws NullPointerException.
        if ( v_name.equalsIgnoreCase( "Solar Radiation" ) )
        {
            return RADIATION;
        }

        // Any name that matches neither an internal name nor the alias yields UNKNOWN rather than
        // null; the text Unknown also reaches UNKNOWN through the loop.
        return UNKNOWN;
	}

	/**
	 * Gets the grid type associated with the specified display name.
	 *
	 * @param v_displayName
	 * 		A display name of a grid type.
	 * @return A Grid type for the specified name.
	 */
	public static GridType fromDisplayName( String v_displayName )
	{
		// Each comparison fetches the localized text again, so the result depends on the messages
		// in effect at call time.
		for ( GridType type : GridType.values() )
		{
			// Case is ignored and the first match in declaration order is returned, so if two keys
			// localize to the same text, the earlier constant wins.
			if ( type.getDisplayName().equalsIgnoreCase( v_displayName ) )
			{
				return type;
			}
		}

		return UNKNOWN;
	}

	/**
	 * Gets the localized display name associated with this grid type.
	 *
	 * @return a localized grid type display name.
	 */
	public String getDisplayName()
	{
		// Looks up the stored key on every call instead of caching the text.
		return Messages.getString( this.displayStringKey );
	}

	/**
	 * Gets the grid set type associated with this GridType
	 * @param v_type a GridType to be mapped
	 * @return The associated ObjectType, or UNDEFINED if there is none
	 */
	public static ObjectType getComponentType(GridType v_type)
	{
		// Types missing from the map, such as EVAPOTRANSPIRATION and UNKNOWN, get
		// ObjectType.UNDEFINED instead of null.
		return componentTypeMap.getOrDefault( v_type, ObjectType.UNDEFINED );
	}

	/**
	 * Gets all grid types that are an individual grid.
	 *
	 * @return All grid types that are an individual grid.
	 */
	public static GridType[] getNonGridSetTypes()
	{
		// Built in declaration order, so the returned array keeps the enum's ordering.
		List<GridType> nonGridSetList = new ArrayList<>();

		for( GridType gt : GridType.values() )
		{
			// Unmapped types come back as UNDEFINED and are then judged by that value's string
			// form like any other.
			ObjectType ot = getComponentType( gt );
			// This is a case-insensitive substring check on the ObjectType's string form: one
			// printing as TEMP_GRIDSETS would be excluded, while ELEV_GRIDS would be kept.
			if( !ot.toString().toUpperCase().contains("GRIDSET") )
			{
				nonGridSetList.add( gt );
			}
		}

		// The array constructor reference produces an array exactly the size of the list.
		return nonGridSetList.toArray( GridType[]::new );
	}

	/**
	 * The label of the type in the names of its records (the DSS A part of a mapping table): the
	 * internal name.
	 */
	public String getLabel()
	{
		return this.internalName;
	}
}
