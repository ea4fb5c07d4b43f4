package hms.d;

/**
 * Rate factors the Clark transform's Maricopa County method uses: ENGLISH_FACTOR turns a discharge
 * per unit area in CFS per square mile into an excess intensity in IN/HR (1 CFS on a square mile
 * is 1 / 27,878,400 FT/S, times 12 IN and 3600 S), METRIC_FACTOR an intensity in IN/HR into MM/HR.
 */
public enum UnitConversions
{
	;

	public static final double ENGLISH_FACTOR = 12.0 * 3600.0 / 27878400.0;

	public static final double METRIC_FACTOR = 25.4;
}
