package hms.model.met.humidity;

/**
 * Relative humidity and dew point from each other and the air temperature (degrees Celsius),
 * through the saturation vapour pressure over water in the Magnus form with the coefficients of
 * Alduchov and Eskridge (1996): e_s(T) = 6.1094 exp(17.625 T / (T + 243.04)) hPa. Relative
 * humidity is a fraction (1 at saturation).
 */
final class PsychrometricMath {

    private static final double A = 17.625;
    private static final double B = 243.04;

    private PsychrometricMath() {
    }

    /** Saturation vapour pressure (hPa) at a temperature (C). */
    static double saturationVaporPressure(double temperature) {
        return 6.1094 * Math.exp(A * temperature / (temperature + B));
    }

    /** The relative humidity (fraction) of air at a temperature with the given dew point (C). */
    static double relativeHumidity(double dewPoint, double temperature) {
        return saturationVaporPressure(dewPoint) / saturationVaporPressure(temperature);
    }

    /** The dew point (C) of air at a temperature (C) with the given relative humidity (fraction). */
    static double dewPoint(double relativeHumidity, double temperature) {
        double gamma = Math.log(relativeHumidity) + A * temperature / (B + temperature);
        return B * gamma / (A - gamma);
    }
}
