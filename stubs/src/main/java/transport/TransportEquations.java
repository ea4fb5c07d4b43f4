// Replacement of an outside class (transport.TransportEquations), written from the project's own
// call (hms.model.basin.sediment.MeyerPeterMuellerTransport) and the published Meyer-Peter and
// Mueller (1948) bed-load formula as given in sediment transport textbooks.
package transport;

/**
 * Bed-load formulas of a reach.
 */
public final class TransportEquations {

    private static final double G = 9.80665;
    private static final double QUARTZ_DENSITY = 2650.0;
    private static final double FT_TO_M = 0.3048;
    private static final double TONNE_TO_SHORT_TON = 1.10231131;

    private TransportEquations() {
    }

    /**
     * Meyer-Peter and Mueller bed load in tonnes per day (short tons per day when english).
     * <p>
     * Bed shear τ = ρ g R S with R the hydraulic radius of a trapezoid of bottom width B, depth h
     * and side slope z (horizontal per vertical); Shields number θ = τ / ((ρs − ρ) g d); volumetric
     * load per unit width q = 8 (θ − θc)^1.5 √((s − 1) g d³) when θ exceeds θc, else 0; the load
     * is q B ρs.
     *
     * @param discharge flow; the formula does not depend on it
     * @param slope energy slope
     * @param width bottom width (m; ft when english)
     * @param length reach length; the formula does not depend on it
     * @param depth flow depth (m; ft when english)
     * @param sideSlope side slope z of the banks
     * @param diameterMm grain diameter (mm)
     * @param temperature water temperature; the formula does not depend on it
     * @param waterDensity water density (kg/m³)
     * @param criticalShields critical Shields number θc (0.047 in the original formula)
     * @param sedimentDensity grain density (kg/m³); 0 or less means quartz, 2650
     * @param english whether width and depth are in feet
     */
    public static double meyerPeterMueller(double discharge, double slope, double width, double length, double depth,
            double sideSlope, double diameterMm, double temperature, double waterDensity, double criticalShields,
            double sedimentDensity, boolean english) {
        double b = english ? width * FT_TO_M : width;
        double h = english ? depth * FT_TO_M : depth;
        double d = diameterMm / 1000.0;
        if (b <= 0 || h <= 0 || slope <= 0 || d <= 0) {
            return 0.0;
        }
        double rhoS = sedimentDensity > 0 ? sedimentDensity : QUARTZ_DENSITY;
        double s = rhoS / waterDensity;
        double area = (b + sideSlope * h) * h;
        double perimeter = b + 2.0 * h * Math.sqrt(1.0 + sideSlope * sideSlope);
        double radius = area / perimeter;
        double shields = (waterDensity * G * radius * slope) / ((rhoS - waterDensity) * G * d);
        if (shields <= criticalShields) {
            return 0.0;
        }
        double unitLoad = 8.0 * Math.pow(shields - criticalShields, 1.5) * Math.sqrt((s - 1.0) * G * d * d * d);
        double tonnesPerDay = unitLoad * b * rhoS * 86400.0 / 1000.0;
        return english ? tonnesPerDay * TONNE_TO_SHORT_TON : tonnesPerDay;
    }
}
