package hms.model.basin.sediment2;

/**
 * Equations shared by the sediment transport and settling methods, grouped by subject.
 */
public final class SedimentEquations {

    /** Acceleration of gravity (m/s2). */
    private static final double GRAVITY = 9.80665;

    private SedimentEquations() {
    }

    /** Properties of the water flow. */
    public static final class Hydraulics {

        private Hydraulics() {
        }

        /**
         * Kinematic viscosity of water in m2/s at a temperature in degrees Celsius:
         * 1.79e-6 / (1 + 0.0337 T + 0.000221 T^2), about 1.0e-6 at 20 C.
         */
        public static double viscosity(double temperature) {
            return 1.79e-6 / (1.0 + 0.0337 * temperature + 0.000221 * temperature * temperature);
        }

        /**
         * Bed shear stress τ = ρ g R S (Pa with ρ in kg/m3 and R in m); constrained, the flow's
         * mean depth stands for the hydraulic radius where it is the smaller (a wide channel).
         * Manning's n does not enter.
         */
        public static double shearStress(double meanDepth, double slope, double manningN, double hydraulicRadius,
                double waterDensity, boolean constrained) {
            double radius = constrained ? Math.min(meanDepth, hydraulicRadius) : hydraulicRadius;
            return waterDensity * GRAVITY * radius * slope;
        }

        /**
         * Rubey's (1933) settling velocity (m/s) of a grain of diameter d (m) and specific gravity
         * s in water at the temperature (C): ω = F √((s − 1) g d) with
         * F = √(2/3 + 36 ν² / (g d³ (s − 1))) − √(36 ν² / (g d³ (s − 1))).
         */
        public static double fallVelocity(double d, double s, double temperature) {
            double nu = viscosity(temperature);
            double term = 36.0 * nu * nu / (GRAVITY * d * d * d * (s - 1.0));
            return (Math.sqrt(2.0 / 3.0 + term) - Math.sqrt(term)) * Math.sqrt((s - 1.0) * GRAVITY * d);
        }
    }

    /** How the bed gives sediment to the flow (and the flow keeps it). */
    public static final class Erosion {

        private static final double FT_TO_M = 0.3048;
        private static final double TONNE_TO_SHORT_TON = 1.10231131;

        private Erosion() {
        }

        /**
         * Laursen (1958) total load with Copeland's extension to gravel (Copeland and Thomas
         * 1989), in tonnes per day (short tons per day when english): the concentration by weight
         * in percent c = (d / D)^(7/6) (τ'₀ / τc − 1) f(u* / ω) with the grain shear
         * τ'₀ = ρ V² / 58 (d / D)^(1/3), τc = 0.039 (ρs − ρ) g d, u* = √(g D S), ω Rubey's fall
         * velocity and Laursen's f(0.3) = 12, f(3) = 301 read as three power-law pieces (slopes
         * 0.25, 1.4 and 2.2); the load is 0.01 c ρ Q. V = Q / A, D the mean depth.
         *
         * @param flow discharge Q (m3/s; cfs when english)
         * @param diameterMm grain size d (mm)
         * @param topWidth top width (m; ft); the formula does not depend on it beyond the depth
         * @param meanDepth mean depth D (m; ft)
         * @param slope energy slope S
         * @param manningN Manning's n; the formula does not depend on it
         * @param flowArea flow area A (m2; ft2)
         * @param temperature water temperature (C)
         * @param waterDensity water density ρ (kg/m3)
         * @param sedimentDensity grain density ρs (kg/m3); 0 or less means quartz, 2650
         * @param english whether the lengths and the flow are in US customary units
         */
        public static double laursenCopeland(double flow, double diameterMm, double topWidth, double meanDepth,
                double slope, double manningN, double flowArea, double temperature, double waterDensity,
                double sedimentDensity, boolean english) {
            double q = english ? flow * FT_TO_M * FT_TO_M * FT_TO_M : flow;
            double h = english ? meanDepth * FT_TO_M : meanDepth;
            double area = english ? flowArea * FT_TO_M * FT_TO_M : flowArea;
            double d = diameterMm / 1000.0;
            if (q <= 0.0 || h <= 0.0 || area <= 0.0 || slope <= 0.0 || d <= 0.0) {
                return 0.0;
            }
            double rhoS = sedimentDensity > 0.0 ? sedimentDensity : 2650.0;
            double v = q / area;
            double grainShear = waterDensity * v * v / 58.0 * Math.cbrt(d / h);
            double criticalShear = 0.039 * (rhoS - waterDensity) * GRAVITY * d;
            if (grainShear <= criticalShear) {
                return 0.0;
            }
            double ratio = Math.sqrt(GRAVITY * h * slope) / Hydraulics.fallVelocity(d, rhoS / waterDensity, temperature);
            double f = ratio < 0.3 ? 12.0 * Math.pow(ratio / 0.3, 0.25)
                    : ratio < 3.0 ? 12.0 * Math.pow(ratio / 0.3, 1.4)
                    : 12.0 * Math.pow(10.0, 1.4) * Math.pow(ratio / 3.0, 2.2);
            double percent = Math.pow(d / h, 7.0 / 6.0) * (grainShear / criticalShear - 1.0) * f;
            double tonnesPerDay = 0.01 * percent * waterDensity * q * 86400.0 / 1000.0;
            return english ? tonnesPerDay * TONNE_TO_SHORT_TON : tonnesPerDay;
        }

        /**
         * Krone (1962): below the deposition threshold τc a cohesive particle settles with the
         * probability 1 − τ / τc, so the share of the suspended load the flow keeps is τ / τc (all
         * of it at or above the threshold, none without flow).
         */
        public static double shearErosion(double shearStress, double threshold, double slope, double flowArea,
                double dtSeconds) {
            if (threshold <= 0.0 || shearStress >= threshold) {
                return 1.0;
            }
            return Math.max(0.0, shearStress) / threshold;
        }

        /**
         * Partheniades (1965): the bed gives M (τ / τc − 1) per unit area and hour above the
         * threshold τc, and Mm (τ / τm − 1) more above the mass erosion threshold τm; over dt
         * hours into water of the depth, the concentration that adds (mass per volume).
         */
        public static double massErosion(double shearStress, double threshold, double massThreshold, double rate,
                double massRate, double depth, double dtHours) {
            if (depth <= 0.0) {
                return 0.0;
            }
            double perArea = 0.0;
            if (threshold > 0.0 && shearStress > threshold) {
                perArea += rate * (shearStress / threshold - 1.0);
            }
            if (massThreshold > 0.0 && shearStress > massThreshold) {
                perArea += massRate * (shearStress / massThreshold - 1.0);
            }
            return perArea * dtHours / depth;
        }
    }
}
