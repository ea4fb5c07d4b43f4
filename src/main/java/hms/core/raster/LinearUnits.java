package hms.core.raster;

/**
 * Linear units by the names coordinate systems give them (GDAL's linear unit names) and the codes
 * for elevation units: 100 metric (metres), 200 English (feet).
 */
public final class LinearUnits {

    /** Elevation unit code: metres. */
    public static final int METRIC = 100;
    /** Elevation unit code: feet. */
    public static final int ENGLISH = 200;

    private static final double FOOT = 0.3048;
    private static final double US_SURVEY_FOOT = 1200.0 / 3937.0;

    private LinearUnits() {
    }

    /** True for a foot (international or US survey). */
    public static boolean isEnglishUnit(String name) {
        return name != null && name.toLowerCase().matches(".*\\b(foot|feet|ft)\\b.*");
    }

    /** True for a metre. */
    public static boolean isMetricUnit(String name) {
        return name != null && name.toLowerCase().matches(".*\\b(metre|meter|metres|meters|m)\\b.*");
    }

    /** Metres in one unit of this name. */
    private static double metres(String name) {
        String lower = name.toLowerCase();
        if (lower.contains("us survey") || lower.contains("us_survey") || lower.contains("ftus")) {
            return US_SURVEY_FOOT;
        }
        if (isEnglishUnit(name)) {
            return FOOT;
        }
        if (isMetricUnit(name)) {
            return 1.0;
        }
        throw new IllegalArgumentException("Unknown linear unit: " + name);
    }

    /**
     * The factor that turns a value in the elevation unit (code METRIC or ENGLISH) into the named
     * linear unit: conversionFactor(ENGLISH, "metre") is 0.3048.
     */
    public static double conversionFactor(int elevationUnitCode, String name) {
        double from = elevationUnitCode == ENGLISH ? FOOT : 1.0;
        return from / metres(name);
    }
}
