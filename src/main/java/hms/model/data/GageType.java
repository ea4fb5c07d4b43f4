package hms.model.data;

import hms.Messages;

/**
 * The kind of data a time-series gage holds, with its default units in each unit system (the
 * units DataGage.checkUnits accepts for the kind). A gage file stores the kind by toString and
 * GageManager reads it back with fromString; PrecipGageSet uses name and valueOf.
 * 002 calls this type GageDataType, 003 DataItem (in hms.model.data.gage/item/series).
 */
public enum GageType {
	UNKNOWN("", ""),
	PRECIP_GAGE("IN", "MM"),
	FLOW_GAGE("CFS", "M3/S"),
	STAGE_GAGE("FT", "M"),
	TEMPERATURE_GAGE("DEG F", "DEG C"),
	SWE_GAGE("IN", "MM"),
	RADIATION("LANG/MIN", "WATT/M2"),
	SUNSHINE_HOURS("HR", "HR"),
	CROP_COEFFICIENT("UNSPECIF", "UNSPECIF"),
	WINDSPEED("MPH", "KPH"),
	ET_GAGE("IN", "MM"),
	HUMIDITY("%", "%"),
	AIR_PRESSURE("IN HG", "KPA"),
	ALTITUDE("MILE", "KM"),
	CONCENTRATION("MG/L", "MG/L"),
	SEDIMENT_LOAD("TONS", "TONNES"),
	PERCENT("%", "%");

	/** 002's name for the radiation gage. */
	public static final GageType SOLAR_RADIATION = RADIATION;

	private final String englishUnits;
	private final String metricUnits;

	GageType(String englishUnits, String metricUnits) {
		this.englishUnits = englishUnits;
		this.metricUnits = metricUnits;
	}

	public String getEnglishUnits() {
		return englishUnits;
	}

	public String getMetricUnits() {
		return metricUnits;
	}

	public String getName() {
		return name();
	}

	/** The name shown to the user, from the message bundle (key GageType_ and the constant name). */
	public String getDisplayName() {
		return Messages.getString("GageType_" + name());
	}

	/** The kind whose stored form matches, ignoring case and surrounding blanks; UNKNOWN otherwise. */
	public static GageType fromString(String s) {
		if (s != null) {
			String v = s.trim();
			for (GageType t : values()) {
				if (t.toString().equalsIgnoreCase(v)) {
					return t;
				}
			}
		}
		return UNKNOWN;
	}
}
