package hms.model.met.radiation.bristowcampbell;

import hms.model.TimeStep;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.util.DataTimeUtil;

/**
 * The Bristow-Campbell calculator (Bristow and Campbell 1984): the shortwave radiation over a
 * step at a place is the extraterrestrial radiation over the step times the atmospheric
 * transmissivity the day's temperature range gives,
 * <pre>
 *   Tt = A [1 - exp(-B dT^C)],   B = 0.036 exp(-0.154 dTm)
 * </pre>
 * with A the clear-sky transmittance, C the temperature-range exponent, dT the day's range and dTm
 * the month's average daily range (DEG C). The extraterrestrial radiation over the step is
 * integrated between its hour angles (FAO-56, eq. 28):
 * <pre>
 *   Ra = 12 (60) / pi Gsc dr [(w2 - w1) sin(phi) sin(d) + cos(phi) cos(d) (sin w2 - sin w1)]
 * </pre>
 * with Gsc = 0.0820 MJ/M2/MIN, dr = 1 + 0.033 cos(2 pi J / 365), d the declination and the hour
 * angles limited to sunrise and sunset, in solar time (RadiationSource.extraterrestrial).
 * The result is the mean flux over the step in W/M2. y is the latitude (degrees), x the longitude.
 */
class PatternRecord {

    private double x;
    private double y;
    private double tempRange;
    private double transmittance = Double.NaN;
    private double exponent = Double.NaN;
    private double initialValue;
    private double previousValue;

    void setX(double x) {
        this.x = x;
    }

    void setY(double y) {
        this.y = y;
    }

    /** The month's average daily temperature range (DEG C). */
    void setTempRange(double tempRange) {
        this.tempRange = tempRange;
    }

    void setTransmittance(double transmittance) {
        this.transmittance = transmittance;
    }

    void setExponent(double exponent) {
        this.exponent = exponent;
    }

    void setInitialValue(double initialValue) {
        this.initialValue = initialValue;
    }

    void setPreviousValue(double previousValue) {
        this.previousValue = previousValue;
    }

    /**
     * The mean shortwave radiation (W/M2) over the step for the day's temperature range (DEG C);
     * NaN without a range. The value is kept as the previous value.
     */
    double compute(TimeStep step, double dailyRange) {
        if (!DataTimeUtil.isValid(dailyRange)) {
            return Double.NaN;
        }
        double b = 0.036 * Math.exp(-0.154 * tempRange);
        double transmissivity = transmittance * (1.0 - Math.exp(-b * Math.pow(dailyRange, exponent)));
        previousValue = transmissivity * extraterrestrial(step);
        return previousValue;
    }

    /** The mean extraterrestrial radiation over the step (W/M2). */
    private double extraterrestrial(TimeStep step) {
        return RadiationSource.extraterrestrial(step, y, x);
    }
}
