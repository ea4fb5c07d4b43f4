package hms.model.met.radiation.bristowcampbell;

import hms.model.TimeStep;
import hms.model.met.radiation.Sol;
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
 * angles limited to sunrise and sunset; the step's clock time is taken as solar time, as Sol does.
 * The result is the mean flux over the step in W/M2. y is the latitude (degrees), x the longitude.
 */
class PatternRecord {

    private static final double SOLAR_CONSTANT = 0.0820;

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
        int day = step.getStart().getDayOfYear();
        double phi = Math.toRadians(y);
        double declination = Sol.computeDeclination(day, y, x);
        double dr = 1.0 + 0.033 * Math.cos(2.0 * Math.PI * day / 365.0);
        double sunset = Math.acos(Math.max(-1.0, Math.min(1.0, -Math.tan(phi) * Math.tan(declination))));
        double startHours = step.getMinuteOfDay() / 60.0;
        double endHours = startHours + step.getIntervalMinutes() / 60.0;
        double w1 = Math.max(-sunset, Math.min(sunset, Math.PI / 12.0 * (startHours - 12.0)));
        double w2 = Math.max(-sunset, Math.min(sunset, Math.PI / 12.0 * (endHours - 12.0)));
        if (w2 <= w1) {
            return 0.0;
        }
        double megajoules = 12.0 * 60.0 / Math.PI * SOLAR_CONSTANT * dr
                * ((w2 - w1) * Math.sin(phi) * Math.sin(declination)
                + Math.cos(phi) * Math.cos(declination) * (Math.sin(w2) - Math.sin(w1)));
        return megajoules * 1.0e6 / (step.getIntervalMinutes() * 60.0);
    }
}
