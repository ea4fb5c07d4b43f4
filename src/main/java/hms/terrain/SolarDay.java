package hms.terrain;

/**
 * The days of the year (one-based, first and last both included) for which terrain shading is
 * loaded at a basin's location (latitude and longitude in degrees), with the day's sunrise and
 * sunset (minutes after midnight, solar time) and whether shading is in effect. A solar day made
 * for one day spans that day alone.
 */
public class SolarDay {

    private final int startDay;
    private final int endDay;
    private final double latitude;
    private final double longitude;
    private boolean active;
    private int sunrise;
    private int sunset;

    public SolarDay(int day, double latitude, double longitude) {
        this.startDay = day;
        this.endDay = day;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Sunrise in minutes after midnight (solar time). */
    public void setSunrise(int sunrise) {
        this.sunrise = sunrise;
    }

    /** Sunset in minutes after midnight (solar time). */
    public void setSunset(int sunset) {
        this.sunset = sunset;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getEndDay() {
        return endDay;
    }
}
