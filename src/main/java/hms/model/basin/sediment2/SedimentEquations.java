package hms.model.basin.sediment2;

/**
 * Equations shared by the sediment transport and settling methods, grouped by subject.
 */
public final class SedimentEquations {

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
    }
}
