package hms.core;

import java.text.NumberFormat;

/**
 * A general purpose Angle class. Encapsulates an angle (in degrees) as a
 * real number. Also can be used to interpret the information as degrees, minutes
 * and seconds.
 *
 */
public class Angle {
  private double degrees;
  private static final NumberFormat numberFormat;
  static {
    numberFormat = NumberFormat.getInstance();
  }
  private Listener listener;
  
  /**
   * Create an unset angle.
   */
  public Angle(Listener listener) {
    // Runs before the listener is assigned, so the unset value is stored without notifying anyone.
    reset();
    this.listener = listener;
  }
  
  public Angle(Listener listener, Angle original) {
    setDegrees(original.getDegrees());
    this.listener = listener;
  }
  
  public void reset() {
    // -Float.MAX_VALUE marks "unset"; isValid and toRadians test for exactly this value.
    setDegrees(-Float.MAX_VALUE);
  }
  
  public void copyFrom(Angle original) {
    setDegrees(original.getDegrees());
  }
  
  /**
   * Set the degrees of this angle.
   * @param degrees
   */
  public void setDegrees(final double degrees) {
    // Changes under 2.78E-5 degrees (about 0.1 arc second) are dropped and do not notify the
    // listener.
    if (isEqualTo(degrees))
      return;
    this.degrees = degrees;
    // A NullPointerException thrown inside onChanged is swallowed too, not only one from a null
    // listener.
    try {
      listener.onChanged();
    } catch (final NullPointerException e) {
      // Ignore errors from uninitialized listener
    }
  }
  
  /**
   * Takes three ints for degrees, minutes, and seconds.
   *
   * @param degrees
   * @param minutes
   * @param seconds
   */
  public int setDms(int degrees, final int minutes, final int seconds) {

    // Check ranges on minutes and seconds -- if less than 0, return -1.
    if (minutes < 0)
      return -1;
    // Negative minutes or seconds return -1 and leave the angle unchanged; the sign comes from
    // degrees only.
    if (seconds < 0)
      return -1;

    // Convert to degrees
    setDegrees(dmsToDegrees(degrees, minutes, seconds));
    return 0;
  }

  /**
   * Takes a long value of the form [+|-]DDDmmss. Set this angle to the
   * values in dms.
   *
   * @param dms
   */
  public int setDmsInteger(final long dms) {

    // Determine Degrees
    final int degrees = (int) dms / 10000;
    // Determine Minutes
    final int minutes = (int) Math.abs(dms - (10000 * degrees)) / 100;

    // Determine Seconds
    final int seconds = (int) Math.abs(dms - (10000 * degrees))
        - (100 * minutes);

    // Set
    if (dms < 0 && degrees == 0) {
      setDegrees(-dmsToDegrees(0, minutes, seconds));
      return 0;
    }
    return setDms(degrees, minutes, seconds);
  }

  public double getDegrees() {
    return degrees;
  }

  /**
   * Get the number portion of the degrees.
   *
   * @return The formatted degrees part
   */
  public String getDegreesPart() {
    // The shared NumberFormat uses the default locale, so grouping and digits follow that locale.
    int value = getDmsParts()[0];
    return numberFormat.format(value);
  }

  /**
   * Get the number portion of the minutes.
   *
   * @return The formatted minutes part
   */
  public String getMinutesPart() {
    int value = getDmsParts()[1];
    return numberFormat.format(value);
    
  }

  /**
   * Get the seconds portion of the degrees.
   *
   * @return The formatted seconds part
   */
  public String getSecondsPart() {
    int value = getDmsParts()[2];
    return numberFormat.format(value);
    
  }

  /**
   * Returns degrees, given degrees, minutes and seconds.
   *
   * @param degrees
   * @param minutes
   * @param seconds
   * @return degrees
   */
  public static double dmsToDegrees(int degrees, int minutes, int seconds) {
    // Any part equal to Integer.MIN_VALUE yields the unset value.
    if ((degrees == Integer.MIN_VALUE) || (minutes == Integer.MIN_VALUE)
        || (seconds == Integer.MIN_VALUE))
      return -Float.MAX_VALUE;

    // Overflow carries upward, and degrees move away from zero. Example: (10, 75, 0) becomes
    // 11°15' = 11.25; (-10, 30, 0) gives -10.5.
    if (seconds > 59) {
      minutes += (seconds / 60);
      seconds %= 60;
    }

    if (minutes > 59) {
      final int divresult = minutes / 60;
      minutes %= 60;
      if (degrees < 0)
        degrees -= divresult;
      else
        degrees += divresult;
    }

    if (degrees < 0)
      return (degrees - (minutes / 60.0) - (seconds / 3600.0));
    return (degrees + (minutes / 60.0) + (seconds / 3600.0));
  }

  /**
   * Return the angle in radians.
   *
   * @return the angle in radians
   */
  public double toRadians() {
    // The unset value is returned unconverted.
    if (degrees == -Float.MAX_VALUE)
      return -Float.MAX_VALUE;
    return (Math.PI * degrees) / 180.0;
  }

  /**
   * Get the Degrees, minutes, and seconds parts of this angle. This follows the
   * negative convention.
   *
   * @return The array of values for degrees, minutes, and seconds.
   */
  public int[] getDmsParts() {
    int degPart = 0;

    // Degrees are truncated toward zero. Minutes and seconds are always non-negative.
    if (degrees < 0)
      degPart = (int) Math.ceil(degrees);
    else
      degPart = (int) Math.floor(degrees);
    
    double fractional = Math.abs(degrees - degPart);
    int minutesPart = (int) (fractional * 60.0);  // Truncated
    fractional -= (double) minutesPart / 60.0;
    // Seconds are rounded, so they can reach 60 and must be carried. Example: 10.9999 gives
    // 10°59'60", which becomes 11°0'0".
    int secondsPart = (int) Math.round(fractional * 3600.0);  // Rounded
    
    if (secondsPart > 59) {
      minutesPart += (secondsPart / 60);
      secondsPart %= 60;
    }
    
    if (minutesPart > 59) {
      final int divresult = minutesPart / 60;
      minutesPart %= 60;
      if (degPart < 0)
        degPart -= divresult;
      else
        degPart += divresult;
    }
    
    final int[] results = new int[3];
    results[0] = degPart;
    results[1] = minutesPart;
    results[2] = secondsPart;
    return results;
  }

  /**
   * Check whether the value was set.
   *
   * @return true if set and not zero
   */
  public boolean isValid() {
    if (degrees == -Float.MAX_VALUE)
      return false;
    // Zero counts as not set as well.
    if (degrees == 0)
      return false;
    return true;
  }

  /**
   * Determine absolute equalities which are within a certain threshold of
   * difference.
   *
   * @param numb
   * @return T/F
   */
  public boolean isEqualTo(final double numb) {
    if (Math.abs(degrees - numb) < 2.78E-5)
      return true;
    return false;
  }
}
