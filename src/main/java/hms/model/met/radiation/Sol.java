package hms.model.met.radiation;

/**
 * Solar geometry for a day of the year and a latitude in degrees: declination, equation of time,
 * hour angles of sunrise and sunset, and the sun's zenith and azimuth. Times are local solar
 * time (noon when the sun is highest); angles are radians unless a name says otherwise. The
 * longitude some methods take is part of the common call form and does not change solar time.
 */
public final class Sol {

    private Sol() {
    }

    /** The solar declination (radians) on a day of the year, by the given method. */
    public static double declination(SolarMethod method, int dayOfYear) {
        switch (method) {
            case HANDBOOK_OF_HYDROLOGY:
            default:
                return 0.4093 * Math.sin(2.0 * Math.PI * dayOfYear / 365.0 - 1.405);
        }
    }

    /** The solar declination (radians) on a day of the year. */
    public static double computeDeclination(int dayOfYear, double latitude, double longitude) {
        return declination(SolarMethod.HANDBOOK_OF_HYDROLOGY, dayOfYear);
    }

    /**
     * The equation of time in hours (apparent minus mean solar time):
     * E = 9.87 sin 2B - 7.53 cos B - 1.5 sin B minutes, B = 2 pi (J - 81) / 364.
     */
    public static double computeEquationOfTime(int dayOfYear, double latitude, double longitude) {
        double b = 2.0 * Math.PI * (dayOfYear - 81) / 364.0;
        double minutes = 9.87 * Math.sin(2.0 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        return minutes / 60.0;
    }

    /**
     * The sunset hour angle (radians, 0 to pi): acos(-tan(lat) tan(decl)), 0 in polar night and pi
     * in polar day.
     */
    public static double sunsetHourAngle(int dayOfYear, double latitude) {
        double phi = Math.toRadians(latitude);
        double delta = declination(SolarMethod.HANDBOOK_OF_HYDROLOGY, dayOfYear);
        double x = -Math.tan(phi) * Math.tan(delta);
        return Math.acos(Math.max(-1.0, Math.min(1.0, x)));
    }

    /** The whole hour in which the sun rises (solar time, 0 to 12). */
    public static int sunriseHour(int dayOfYear, double latitude, double longitude) {
        return (int) Math.floor(12.0 - sunsetHourAngle(dayOfYear, latitude) * 12.0 / Math.PI);
    }

    /** The first whole hour at or after sunset (solar time, 12 to 24). */
    public static int sunsetHour(int dayOfYear, double latitude, double longitude) {
        return (int) Math.ceil(12.0 + sunsetHourAngle(dayOfYear, latitude) * 12.0 / Math.PI);
    }

    /** Sunrise in minutes after midnight (solar time), shifted by the given minutes. */
    public static int sunrise(int dayOfYear, int shiftMinutes, double latitude, double longitude) {
        double minutes = 720.0 - sunsetHourAngle(dayOfYear, latitude) * 720.0 / Math.PI;
        return (int) Math.round(minutes) + shiftMinutes;
    }

    /** Sunset in minutes after midnight (solar time), shifted by the given minutes. */
    public static int sunset(int dayOfYear, int shiftMinutes, double latitude, double longitude) {
        double minutes = 720.0 + sunsetHourAngle(dayOfYear, latitude) * 720.0 / Math.PI;
        return (int) Math.round(minutes) + shiftMinutes;
    }

    /** Sunrise in minutes after midnight (solar time). */
    public static int sunrise(int dayOfYear, double latitude, double longitude) {
        return sunrise(dayOfYear, 0, latitude, longitude);
    }

    /** Sunset in minutes after midnight (solar time). */
    public static int sunset(int dayOfYear, double latitude, double longitude) {
        return sunset(dayOfYear, 0, latitude, longitude);
    }

    /**
     * The solar zenith angle (radians) for an hour angle and declination (radians) at a latitude
     * (degrees): cos z = sin(lat) sin(decl) + cos(lat) cos(decl) cos(h).
     */
    public static double zenith(double hourAngle, double declination, double latitude) {
        double phi = Math.toRadians(latitude);
        double cosZ = Math.sin(phi) * Math.sin(declination)
                + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle);
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosZ)));
    }

    /**
     * The solar azimuth (radians clockwise from north, 0 to 2 pi) for an hour angle and
     * declination (radians) at a latitude (degrees); due south (pi) at solar noon north of the
     * sun.
     */
    public static double azimuth(double hourAngle, double declination, double latitude) {
        double phi = Math.toRadians(latitude);
        double fromSouth = Math.atan2(Math.sin(hourAngle),
                Math.cos(hourAngle) * Math.sin(phi) - Math.tan(declination) * Math.cos(phi));
        double a = fromSouth + Math.PI;
        return a >= 2.0 * Math.PI ? a - 2.0 * Math.PI : a;
    }
}
