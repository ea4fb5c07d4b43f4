/*
 * Supplies a time-varying cap on a rate: an initial rate, scaled by percentages read from a
 * percent gage, bounds the value that rateAt returns. Before a run, updateScale caches the initial
 * rate and loadRateTable reads one day of gage values at the project time step; rateAt then
 * interpolates within that table. The rate and gage name are guarded by lock, and change events
 * are fired only after the lock is released. A PercentGageListener bound to the named gage relays
 * data edits as changes of this limiter.
 */
package hms.model.basin.surface;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.DataTimeUtil;
import hms.util.Formatter;
import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Limits the rate to a percentage of an initial rate. A percent time series
 * gage gives the percentage over time.
 */
public class InfiltrationLimiter extends InfiltrationLimit {


  /**
   * Constructor
   *
   * @param hostLink The subbasin with data
   */
  public InfiltrationLimiter(final LimiterOwner hostLink) {
    super(hostLink);
    // The owner element's precision sets how many decimals the rate displays.
    int precision = hostLink.getElement().getPrecision();

    rate = new ParamRange(0.0, 100.0, 2, Dimension2.LENGTH_SHORT, "MM/HR", "IN/HR");
    rate.setDisplayDecimals(precision);
    gageName = "";
    gage = null;
  }


  /**
   * Copy constructor
   */
  public InfiltrationLimiter(final InfiltrationLimiter copyElement, final LimiterOwner parentBasin) {
    super(parentBasin);
    rate = new ParamRange(copyElement.getRate());
    gageName = copyElement.getGageName();
    // The listener is bound only when the named series already exists in the registry. Otherwise
    // gage stays null, and getGageSeries later falls back to a registry lookup.
    if (gageName != null && gageName.length() > 0) {
      DataGage percentGage = ModelRegistry.findSeries(gageName, GageType.PERCENT);
      if (percentGage != null) {
        gage = new PercentGageListener(this, percentGage);
      }
    }
  }


  @Override
  public void close() {
    // Disconnecting stops gage events from reaching a limiter that is being closed.
    if (gage != null) {
      gage.disconnect();
    }
    super.close();
  }


  /**
   * Identifies the loss type for this element.
   *
   * @return TIME_SERIES
   */
  @Override
  public BoundaryType getType() {
    return BoundaryType.TIME_SERIES;
  }


  /**
   * Gets the limited rate at a time, from the loaded percent table and the
   * initial rate. Without a loaded table there is no limit.
   *
   * @param date Date to compute the rate at
   * @param precip Precipitation
   * @param flow Flow
   * @return Limited rate
   */
  @Override
  public double rateAt(LocalDateTime date, double precip, double flow) {
    // With no table loaded, 1.0e10 is returned, so the limit never binds.
    double rateValue = 1.0e10;   // artificially large value, so no limit

    if (rateTable != null) {
      double percent = 100.0;
      // An empty table leaves percent at 100, so the full scaled initial rate is returned.
      if (rateTable.length > 0) {
        int tableMinute = Formatter.minuteOfDay(date);
        int projectDT = getProject().getTimeStepMinutes();
        // Example: with 60-minute steps at 01:30, minute 90 gives index 1 and remainder 30, so
        // table values 40 and 60 at indexes 1 and 2 interpolate to 50; with scale 10 the rate is
        // 5.
        int tableIndex = tableMinute / projectDT;
        if (tableMinute % projectDT == 0) {
          percent = rateTable[tableIndex];
        } else {
          percent = rateTable[tableIndex] + (rateTable[tableIndex + 1] - rateTable[tableIndex]) * (tableMinute % projectDT) / projectDT;
        }
      }
      // rate table was in units of percent, so scale value to a 0-1 adjust rate
      rateValue = scale * percent / 100.0;
    }
    return rateValue;
  }


  /**
   * Recalculates the internal scale factor to apply to values.
   */
  @Override
  public void updateScale() {
    super.updateScale();
    // rateAt uses this cached value, so a rate change reaches results only after updateScale runs
    // again.
    scale = getRate().getValue().value();
  }


  private Project2 getProject() {
    return getOwner().getElement().getProject();
  }


  /**
   * Loads the percent values of the gage for the day of the time step.
   */
  @Override
  void loadRateTable(TimeStep t) {
    DataGage gage = getGageSeries();
    if (gage != null) {
      int dtMinutes = getProject().getTimeStepMinutes();
      // The table always spans the whole calendar day of the step, from midnight to the next
      // midnight, at the project interval, which lets rateAt index it by minute of day.
      LocalDateTime startDT = t.getDate().atStartOfDay();
      LocalDateTime endDT = startDT.plusDays(1);
      doubleArrayContainer result = new doubleArrayContainer();

      gage.getIntervalValues(startDT, endDT, dtMinutes, 2, 0, result);
      rateTable = result.array;
    }
  }


  /**
   * Finds the gage to use for loading a rates table. Uses the bound gage if there is one,
   * otherwise looks the series up in the ModelRegistry.
   * @return The Gage selected. May be null.
   */
  private DataGage getGageSeries() {
    DataGage gage = null;
    try {
      // When no listener is bound, this.gage is null and the dereference throws, which routes to a
      // lookup by name. That lookup can still return null.
      gage = this.gage.getDataGage();
    } catch (NullPointerException e) {
      gage = ModelRegistry.findSeries(getGageName(), GageType.PERCENT);
    }

    return gage;
  }


  /**
   * Reads the data needed to set up the limiter.
   *
   * @param data Input logical file parameter records.
   */
  @Override
  protected void readProperties(List<PropertyEntry> data) {
    // One parser set to 2 decimals is reused for each InitialRate entry, and its HecDouble is
    // passed to setRate.
    ParamRange testRate = new ParamRange();
    testRate.setDecimals(2); // loss rate uses 2 decimal places

    for ( PropertyEntry entry : data) {
      // Entries already processed are skipped, and each handled entry is marked so that other
      // readers of the same list ignore it.
      if (!entry.processed) {
        if (entry.key.equalsIgnoreCase("InitialRate")) {
          testRate.setText(entry.value);
          setRate(testRate.toHecDouble());
          entry.processed = true;
        } else if (entry.key.equalsIgnoreCase("PercentGageName")) {
          setGageName(entry.value);
          entry.processed = true;
        } else if (entry.key.equalsIgnoreCase("EndInfiltrationLimiter")) {
          entry.processed = true;
          // Stopping here leaves the later entries unprocessed for whatever reads the list next.
          break;    // done with this limiter
        }
      } // else processed it
    }
  }


  /**
   * Adds the parameters to a run summary.
   *
   * @param writer Run summary to write to.
   */
  @Override
  protected void printSummary(PrintWriter writer) {
    writer.println("     Infiltration Limiter: " + getType());
    ParamRange thisRate = getRate();
    // An unset rate and a blank gage name are left out of the summary.
    if (thisRate.isSet()) {
      writer.println("     Initial Rate: " + thisRate.format(2));
    }
    String gage = getGageName();
    if (gage != null && !gage.isBlank()) {
      writer.println("     Percent Gage Name: " + gage);
    }
    writer.println("     End Infiltration Limiter:");
  }


  public ParamRange getRate() {
    try {
      lock.lock();
      // Returns a new ParamRange, so callers cannot change rate outside the lock.
      return new ParamRange(rate);
    } finally {
      lock.unlock();
    }
  }


  // Spec the initial rate.
  public void setRate(HecDouble value) {
    boolean change = false;    // keep track to make sure the lock is not held when firing an event
    ParamRange newRate = null;
    try {
      lock.lock();

      // An unchanged value returns early with change still false, so the finally block fires no
      // event.
      if (DataTimeUtil.sameValue(this.rate, value)) {
        return;
      }

      this.rate.setValue(value);
      newRate = new ParamRange(this.rate);
      change = true;
    } finally {
      lock.unlock();

      if (change) {
        // The event runs after unlock, so listeners that call back into this limiter do so without
        // the lock held.
        fireRateChanged(newRate);
      }
    }
  }


  // Sets the rate from text.
  public void setRateText(String label) {
    boolean change = false;    // keep track to make sure the lock is not held when firing an event
    try {
      lock.lock();

      // Only identical text counts as no change.
      if (this.rate.toString().equals(label)) {
        return;    // value not changed
      }

      this.rate.setText(label);
      change = true;
    } finally {
      lock.unlock();

      if (change) {
        fireRateChanged(new ParamRange(this.rate));
      }
    }
  }


  public String getGageName() {
    try {
      lock.lock();
      return gageName;
    } finally {
      lock.unlock();
    }
  }


  public void setGageName(String gageName) {
    boolean change = false;    // keep track to make sure the lock is not held when firing an event
    try {
      lock.lock();

      // Names are compared with the shared name comparator, so a name it treats as equal causes no
      // change and keeps the current listener.
      if (DataComparators.getNameComparator().equals(this.gageName, gageName)) {
        return;   // no change
      }

      // The old listener is dropped before rebinding, so it no longer forwards events from the
      // previous gage.
      if (gage != null) {
        gage.disconnect(); // disconnect the listener
        gage = null;
      }
      this.gageName = gageName;
      change = true;

      // An empty or null name clears the gage without binding a new listener.
      if (this.gageName != null && this.gageName.length() > 0) {
        DataGage percentGage = ModelRegistry.findSeries(this.gageName, GageType.PERCENT);
        if (percentGage != null) {
          gage = new PercentGageListener(this, percentGage);
        }
      }
    } finally {
      lock.unlock();

      if (change) {
        fireGageChanged(this.gageName);
      }
    }
  }


  @Override
  protected void setPrecision(int dec) {
    rate.setDisplayDecimals(dec);
  }


  /**
   * Validates data specific to this element. Errors are added to the log and
   * the total found is returned.
   * @param errorLog - The log we are writing errors to.
   * @return The number of errors
   */
  @Override
  protected int validate(MessageLog errorLog) {
    int total = 0;
    Object args[] = new Object[1];
    args[0] = getOwner().getElement().getName();

    // Validate rate
    ParamRange myRate = getRate();
    // An unset rate and an out-of-range rate are exclusive cases, so the rate adds at most one
    // error and the gage name at most one more.
    if (!myRate.isSet()) {
      errorLog.addMessage(49450, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      total = total + 1;
    } else if (myRate.checkRange() != 0) {
      errorLog.addMessage(49451, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      total = total + 1;
    }

    // Validate gage name
    String myGageName = getGageName();
    if (myGageName == null || myGageName.isBlank()) {
      errorLog.addMessage(49452, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      total = total + 1;
    } else {
      // Finds the gage to use when the lookup table is loaded at run time
      DataGage gage = getGageSeries();
      if (gage == null) {
        // A gage that is named but cannot be found is reported with both the gage name and the
        // element name.
        Object[] args2 = new Object[2];
        args2[0] = myGageName;
        args2[1] = getOwner().getElement().getName();
        errorLog.addMessage(49453, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        total = total + 1;
      }
    }

    return total;
  }


  /// Listeners & listener support


  private void fireRateChanged(ParamRange newRate) {
    // fireChanged runs first; afterwards only LimiterRateListener instances also receive the new
    // rate copy.
    fireChanged();
    getListeners().stream()  // zoom across all the listeners
            .filter(LimiterRateListener.class::isInstance)  // find matching listeners
            .map(LimiterRateListener.class::cast)
            .forEach(l -> l.onRateChanged(newRate));
  }

  private void fireGageChanged(String newGage) {
    fireChanged();
    getListeners().stream()  // zoom across all the listeners
            .filter(LimiterRateListener.class::isInstance)  // find matching listeners
            .map(LimiterRateListener.class::cast)
            .forEach(l -> l.onGageChanged(newGage));
  }


  private String gageName;        // name of the gage to use for the percentages
  private final ParamRange rate;  // Initial Rate of the limiter, value + units
  private double scale;           // Scale factor to be applied when reading
  private PercentGageListener gage;    // Once wired up to a gage
  private double[] rateTable;     // Keep the data during the run

  /**
   * Finds components with a matching name in TimeSeries collection, and replaces
   * the gage name reference. (Calls to this function should be in a write transaction.)
   * @param oldName - The original name.
   * @param newName - The new name.
   * @param gageType - The gage type being examined. Only percent gages are affected.
   * @return The number of changes
   */
  public int renameGage(String oldName, String newName, GageType gageType) {
    int changeCount = 0;
    // Only percent gages are renamed. The count is 0 or 1, because a limiter holds one gage name,
    // and setGageName rebinds the listener to the renamed series.
    if (gageType.equals(GageType.PERCENT) && DataComparators.getNameComparator().equals(oldName, getGageName())) {
      setGageName(newName);
      changeCount += 1;
    }
    return changeCount;
  }

  /**
   * Finds components with a matching name in TimeSeries collection, and clears them.
   * @param toReplace - The gage being examined. Only percent gages are affected.
   * @param gageType - The type of gage being look for.
   * @return The number of changes
   */
  public int clearMatchingGage(String toReplace, GageType gageType) {
    int changeCount = 0;
    if (gageType.equals(GageType.PERCENT) && DataComparators.getNameComparator().equals(toReplace, getGageName())) {
      // Clearing to an empty name disconnects the listener and leaves no gage bound.
      setGageName("");
      changeCount += 1;
    }
    return changeCount;
  }
}
