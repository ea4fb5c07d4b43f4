/*
 * Enumerates the categories of methods, each with an internal name that toString returns, a
 * message key for its display label and an order index for sorting. fromString maps text back to a
 * constant by comparing it, ignoring case, with the internal names, and getDisplayName resolves
 * the key through Messages each time it is called.
 */
package hms.model;

import hms.Messages;

/**
 * This Enum is used to identify specific types of methods.
 *
 */
public enum MethodCategory {
	AIR_TEMPERATURE ("Air Temperature", "MethodCategory_AirTemperature", 1),
	ATMOSPHERIC_PRESSURE ("Air Pressure", "MethodCategory_AirPressure", 3),
	BASEFLOW ("Baseflow", "MethodCategory_Baseflow", 17),
	BLENDING ("Blending", "MethodCategory_Blending", 51),
	CANOPY ("Canopy", "MethodCategory_Canopy", 12),
	CHANNEL_LOSS_GAIN ("Channel Loss/Gain", "MethodCategory_ChannelLossGain", 32),

	CHANNEL_ROUTE ("Channel Route", "MethodCategory_ChannelRoute", 31),
	/**
	 * Shares order index 3 with ATMOSPHERIC_PRESSURE, so a sort by getOrderIndex does not decide
	 * which of the two comes first.
	 */
	CLOUD_COVER ("Cloud Cover", "MethodCategory_CloudCover", 3),
	CONTROL_STRUCTURE ("Control Structure", "MethodCategory_ControlStructure", 44),
	DEWPOINT ("Dewpoint", "MethodCategory_Dewpoint", 2),
	DISCRETIZATION ("Discretization", "MethodCategory_Discretization", 61),
	DIVERSION ("Diversion", "MethodCategory_Diversion", 21),
	EROSION ("Erosion", "MethodCategory_Erosion", 9),
	EVAPOTRANSPIRATION ("Evapotranspiration", "MethodCategory_Evapotranspiration", 8),
	LONGWAVE_RADIATION ("Longwave Radiation", "MethodCategory_LongwaveRadiation", 5),
	
	LOSS_RATE ("Loss Rate", "MethodCategory_LossRate", 15),
	
	PRECIP ("Precip", "MethodCategory_Precip", 0),
	
	RESERVOIR ("Reservoir", "MethodCategory_Reservoir", 41),
	
	SHORTWAVE_RADIATION ("Shortgwave Radiation", "MethodCategory_ShortwaveRadiation", 6),
	
	/**
	 * Shares order index 61 with DISCRETIZATION, so these two also tie in a sort by index.
	 */
	SEDIMENT_ROUTE ("Sediment Route", "MethodCategory_SedimentRoute", 61),
	
	SNOW ("Snow", "MethodCategory_Snow", 13),
	
	SURFACE ("Surface", "MethodCategory_Surface", 14),
	
	TRANSFORM ("Transform", "MethodCategory_Transform", 16),
	
	WIND_SPEED ("Wind Speed", "MethodCategory_WindSpeed", 7),
	
	/**
	 * Its index of -1 puts it before every other category in an ascending sort, and fromString
	 * returns it for any text that matches no internal name.
	 */
	UNDEFINED("Undefined", "Undefined", -1);
	
	private final String _internalName;
	private final String _displayStringKey;
	private final int _orderIndex;	// sort order of the categories
	private MethodCategory(String internalName, String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
	}
	
	public int getOrderIndex() {
		return _orderIndex ;
	}
	
	public String getDisplayName() {
		// The message key, not the internal name, selects the displayed text.
		return Messages.getString(_displayStringKey);
	}
	
	@Override
	public String toString() {
		return _internalName;
	}
	
	public static MethodCategory fromString(String text) {
		for(MethodCategory b : MethodCategory.values()) {
			// Matches against the internal name, not the constant name or the key: "channel route"
			// gives CHANNEL_ROUTE, but "CHANNEL_ROUTE" gives UNDEFINED because of the underscore.
			// Null text matches nothing and also yields UNDEFINED.
			if(b.toString().equalsIgnoreCase(text)) {
				return(b);
			}
		}
		//no category was found
		return UNDEFINED;
	}
	
	/** The category's name as shown (getDisplayName), as the method choices name theirs. */
	public String getName() {
		return getDisplayName();
	}
	
}
