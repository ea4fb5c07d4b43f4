package hms.terrain;

import hms.model.met.radiation.Sol;

/**
 * One day of terrain shading at a basin's location: the day of the year, the latitude and
 * longitude in degrees, the sun's declination (radians) and the equation of time (hours) for that
 * day, and whether the day is to be computed. The start and end hours are the whole hours of
 * solar time in which the sun rises and sets, both included: the hours of the terrain's shading
 * bands, by which the snow keeps them.
 */
public class ShadingDay {

    private final int day;
    private final double latitude;
    private final double longitude;
    private boolean active;
    private double declination;
    private double equationOfTime;

    public ShadingDay(int day, double latitude, double longitude) {
        this.day = day;
        this.latitude = latitude;
        this.longitude = longitude;
        this.declination = Sol.computeDeclination(day, latitude, longitude);
        this.equationOfTime = Sol.computeEquationOfTime(day, latitude, longitude);
    }

    /** The day of the year (one-based). */
    public int getDay() {
        return day;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDeclination(double declination) {
        this.declination = declination;
    }

    public void setEquationOfTime(double equationOfTime) {
        this.equationOfTime = equationOfTime;
    }

    /** The whole hour in which the sun rises: solar noon (12) less half the day length. */
    public int getStartHour() {
        return Math.max(0, (int) Math.floor(12.0 - halfDayHours()));
    }

    /** The first whole hour at or after sunset. */
    public int getEndHour() {
        return Math.min(24, (int) Math.ceil(12.0 + halfDayHours()));
    }

    /** Half the length of the day in hours, from the sunset hour angle acos(-tan(lat) tan(decl)). */
    private double halfDayHours() {
        double x = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
        double sunsetHourAngle = Math.acos(Math.max(-1.0, Math.min(1.0, x)));
        return sunsetHourAngle * 12.0 / Math.PI;
    }
}
