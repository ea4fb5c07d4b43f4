package hms.model;

/**
 * A method choice of a model component (a diversion type, an interception capacity type ...),
 * implemented by the method enums. Its category is one of the MethodCategory constants, which are
 * also reachable through this interface (ComponentType.UNDEFINED, ComponentType.CHANNEL_ROUTE ...).
 */
public interface ComponentType extends ModelCategory {
	MethodCategory AIR_TEMPERATURE = MethodCategory.AIR_TEMPERATURE;
	MethodCategory ATMOSPHERIC_PRESSURE = MethodCategory.ATMOSPHERIC_PRESSURE;
	MethodCategory BASEFLOW = MethodCategory.BASEFLOW;
	MethodCategory BLENDING = MethodCategory.BLENDING;
	MethodCategory CANOPY = MethodCategory.CANOPY;
	MethodCategory CHANNEL_LOSS_GAIN = MethodCategory.CHANNEL_LOSS_GAIN;
	MethodCategory CHANNEL_ROUTE = MethodCategory.CHANNEL_ROUTE;
	MethodCategory CLOUD_COVER = MethodCategory.CLOUD_COVER;
	MethodCategory CONTROL_STRUCTURE = MethodCategory.CONTROL_STRUCTURE;
	MethodCategory DEWPOINT = MethodCategory.DEWPOINT;
	MethodCategory DISCRETIZATION = MethodCategory.DISCRETIZATION;
	MethodCategory DIVERSION = MethodCategory.DIVERSION;
	MethodCategory EROSION = MethodCategory.EROSION;
	MethodCategory EVAPOTRANSPIRATION = MethodCategory.EVAPOTRANSPIRATION;
	MethodCategory LONGWAVE_RADIATION = MethodCategory.LONGWAVE_RADIATION;
	MethodCategory LOSS_RATE = MethodCategory.LOSS_RATE;
	MethodCategory PRECIP = MethodCategory.PRECIP;
	MethodCategory RESERVOIR = MethodCategory.RESERVOIR;
	MethodCategory SHORTWAVE_RADIATION = MethodCategory.SHORTWAVE_RADIATION;
	MethodCategory SEDIMENT_ROUTE = MethodCategory.SEDIMENT_ROUTE;
	MethodCategory SNOW = MethodCategory.SNOW;
	MethodCategory SURFACE = MethodCategory.SURFACE;
	MethodCategory TRANSFORM = MethodCategory.TRANSFORM;
	MethodCategory WIND_SPEED = MethodCategory.WIND_SPEED;
	MethodCategory UNDEFINED = MethodCategory.UNDEFINED;

	/** The categories, in the order of MethodCategory (indexed by their ordinals). */
	static MethodCategory[] values() {
		return MethodCategory.values();
	}

	String getDisplayName();

	MethodCategory getCategory();

	/** The name put before a parameter's name when its method is shown ("Method - Name"). */
	default String getName() {
		return getDisplayName();
	}
}
