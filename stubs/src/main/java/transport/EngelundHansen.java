// Replacement of an outside class (transport.EngelundHansen), written from the project's own call
// (hms.model.basin.sediment.EngelundHansenTransport) and the published Engelund-Hansen (1967)
// total-load formula as given in sediment transport textbooks.
package transport;

/**
 * Engelund-Hansen total load of a reach.
 */
public final class EngelundHansen {

    private static final double G = 9.80665;
    private static final double QUARTZ_DENSITY = 2650.0;
    private static final double CFS_TO_CMS = 0.028316846592;
    private static final double FT_TO_M = 0.3048;
    private static final double TONNE_TO_SHORT_TON = 1.10231131;

    private EngelundHansen() {
    }

    /**
     * Sediment load in tonnes per day (short tons per day when english).
     * <p>
     * Shields number θ = τ / ((ρs − ρ) g d) with bed shear τ = ρ g h S; volumetric load per unit
     * width q = 0.05 V² √(d / ((s − 1) g)) θ^1.5 with V = Q / (B h) and s = ρs / ρ; the load is
     * q B ρs.
     *
     * @param diameterMm grain diameter (mm)
     * @param discharge flow (m³/s; cfs when english)
     * @param width channel width (m; ft when english)
     * @param depth flow depth (m; ft when english)
     * @param slope energy slope
     * @param temperature water temperature; the formula does not depend on it
     * @param waterDensity water density (kg/m³)
     * @param sedimentDensity grain density (kg/m³); 0 or less means quartz, 2650
     * @param english whether discharge, width and depth are in US customary units
     */
    public static double computeTransport(double diameterMm, double discharge, double width, double depth, double slope,
            double temperature, double waterDensity, double sedimentDensity, boolean english) {
        double q = discharge;
        double b = width;
        double h = depth;
        if (english) {
            q *= CFS_TO_CMS;
            b *= FT_TO_M;
            h *= FT_TO_M;
        }
        double d = diameterMm / 1000.0;
        if (q <= 0 || b <= 0 || h <= 0 || slope <= 0 || d <= 0) {
            return 0.0;
        }
        double rhoS = sedimentDensity > 0 ? sedimentDensity : QUARTZ_DENSITY;
        double s = rhoS / waterDensity;
        double velocity = q / (b * h);
        double shields = (waterDensity * G * h * slope) / ((rhoS - waterDensity) * G * d);
        double unitLoad = 0.05 * velocity * velocity * Math.sqrt(d / ((s - 1.0) * G)) * Math.pow(shields, 1.5);
        double kgPerSecond = unitLoad * b * rhoS;
        double tonnesPerDay = kgPerSecond * 86400.0 / 1000.0;
        return english ? tonnesPerDay * TONNE_TO_SHORT_TON : tonnesPerDay;
    }
}
