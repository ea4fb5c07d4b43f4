/*
 * Drives an adjustable gate or pump setting whose percent opening is stored per interval in a time
 * series record the control owns, moving it toward a target flow during a run. The run order is
 * setDataSource and fillSeries, then initialize, which caches the maximum opening and the clock
 * time, then updateSeries, which writes the initial percent at index 1, then repeated
 * adjustOpening calls. Each adjustOpening call is gated by isAdjustmentDue, which compares minutes
 * since lastTime with the minimum time between adjustments. The search writes each trial percent
 * into the series before reading the structure's flow, and the chosen value is held over the
 * minimum time; saveState and restoreState let a caller put a step back.
 */
package hms.model.basin.hydraulics;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Messages;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * Contains parameters and properties specific to adjustable gate control.
 */
public class AdjustableGateControl extends GateControl {
  /**
   * Percent open at run start; when negative, updateSeries derives the start percent from
   * initialGateOpening instead.
   */
  private final hms.ParamRange initialPercentOpen;
  /**
   * Initial opening in outlet units; for gates and weirs validate requires it not to exceed
   * maximumGateOpening.
   */
  private final hms.ParamRange initialGateOpening;
  private final hms.ParamRange maximumGateOpening;
  /**
   * Minutes that must pass between adjustments, and also the minutes a newly chosen opening is
   * held by setSeriesValues.
   */
  private final hms.ParamRange minimumTimeBetweenAdjustments;
  /**
   * Read from properties, printed and announced to listeners; no computation in this class uses
   * it.
   */
  private int gatePriority;

  /** Maximum gate opening value used during a run */
  private double maximumOpening;

  /** Record containing series of percent opening */
  private volatile hms.model.data.TimeSeriesRecord openingSeries;

  /** Storage of the simulation time from the previous update */
  private LocalDateTime lastTime;

  /** Stored opening value used for reseting state */
  private double storedValue;

  /** Stored time used for reseting state */
  private LocalDateTime storedTime;

  /**
   * Constructor for AdjustableGateControl.
   *
   * @param outlet to set this gate control for.
   */
  public AdjustableGateControl(Outlet outlet) {
    super(outlet);

    int precision = outlet.getPrecision();
    initialPercentOpen = new hms.ParamRange(hms.R.PERCENT_RANGE, precision);
    initialGateOpening = new hms.ParamRange(hms.R.NUMBER_RANGE, precision);
    maximumGateOpening = new hms.ParamRange(hms.R.NUMBER_RANGE, precision);
    // Bounds are 5.0 to 360 * 60 = 21600 minutes, with minutes as both units.
    minimumTimeBetweenAdjustments = new ParamRange(5.0, 360.0 * 60.0, 1, Dimension2.NON_DIMENSIONAL, "MIN", "MIN");
    minimumTimeBetweenAdjustments.setPrecision(precision);
    gatePriority = 0;
  }

  /**
   * Constructs a new control object by copying the specified control.
   *
   * @param control to clone.
   * @param outlet to set this gate control for.
   */
  public AdjustableGateControl(AdjustableGateControl control, Outlet outlet) {
    super(outlet);

    // Only the four parameters and the priority are copied; the opening series and the run state
    // start empty and the series is made on the copy's first getOpeningSeries call.
    initialPercentOpen = new hms.ParamRange(control.getInitialPercentOpen());
    initialGateOpening = new hms.ParamRange(control.getInitialGateOpening());
    maximumGateOpening = new hms.ParamRange(control.getMaximumGateOpening());
    minimumTimeBetweenAdjustments = new hms.ParamRange(control.getMinimumTimeBetweenAdjustments());
    gatePriority = control.getGatePriority();
  }

  /**
   * Gets the gate control type code.
   *
   * @return the unique control type code.
   */
  @Override
  public ElementType getControlType() {
    return ElementType.ADJUSTABLE_GATE_CONTROL;
  }

  /**
   * Validates all parameter data required for modeling.
   *
   * @return number of errors
   */
  @Override
  public int validate() {
    int errors = 0;
    Object[] msgArgs;

    Outlet outlet = getOutlet();
    hms.model.basin.SimulationContext context = getContext();

    if (outlet instanceof Gate gate) {
      msgArgs = new Object[3];
      msgArgs[0] = Integer.toString(outlet.getNumber());
      msgArgs[1] = Integer.toString(gate.getParentStructure().getId());
      msgArgs[2] = context.getName();

      hms.ParamRange initialGate = getInitialGateOpening();
      if (!initialGate.isSet()) {
        context.report(46350, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (initialGate.getErrorCode() != 0) {
        context.report(46351, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      hms.ParamRange maxGate = getMaximumGateOpening();
      if (!maxGate.isSet()) {
        context.report(46352, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (maxGate.getErrorCode() != 0) {
        context.report(46353, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      // The order check is skipped when either value has a range error, so a bad value is not
      // reported twice. Example: initial 3.0 with maximum 2.0 adds one error.
      if (initialGate.getErrorCode() == 0 && maxGate.getErrorCode() == 0) {
        if (initialGate.getDoubleValue() > maxGate.getDoubleValue()) {
          context.report(46362, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          errors++;
        }
      }

      hms.ParamRange minTime = getMinimumTimeBetweenAdjustments();
      if (!minTime.isSet()) {
        context.report(46354, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (minTime.getErrorCode() != 0) {
        context.report(46355, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

    } else if (outlet.getStructure() instanceof Weir) {
      msgArgs = new Object[2];
      msgArgs[0] = Integer.toString(outlet.getStructure().getId());
      msgArgs[1] = context.getName();

      hms.ParamRange initialGate = getInitialGateOpening();
      if (!initialGate.isSet()) {
        context.report(46356, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (initialGate.getErrorCode() != 0) {
        context.report(46357, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      hms.ParamRange maxGate = getMaximumGateOpening();
      if (!maxGate.isSet()) {
        context.report(46358, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (maxGate.getErrorCode() != 0) {
        context.report(46359, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      if (initialGate.getErrorCode() == 0 && maxGate.getErrorCode() == 0) {
        if (initialGate.getDoubleValue() > maxGate.getDoubleValue()) {
          context.report(46363, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          errors++;
        }
      }

      hms.ParamRange minTime = getMinimumTimeBetweenAdjustments();
      if (!minTime.isSet()) {
        context.report(46360, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (minTime.getErrorCode() != 0) {
        context.report(46361, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

    } else if (outlet instanceof Pump) {
      // Pumps check the initial percent open in place of the gate openings and reuse the weir
      // message codes for the minimum time.
      msgArgs = new Object[2];
      msgArgs[0] = Integer.toString(outlet.getStructure().getId());
      msgArgs[1] = context.getName();
      hms.ParamRange pumpSetting = getInitialPercentOpen();
      if (!pumpSetting.isSet()) {
        context.report(46364, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (pumpSetting.getErrorCode() != 0) {
        context.report(46365, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      hms.ParamRange minTime = getMinimumTimeBetweenAdjustments();
      if (!minTime.isSet()) {
        context.report(46360, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (minTime.getErrorCode() != 0) {
        context.report(46361, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }
    }
    return errors;
  }

  /**
   * Updates the precision of the maximum gate opening.
   *
   * @param precision new precision.
   */
  @Override
  public void setPrecision(int precision) {
    maximumGateOpening.setPrecision(precision);
  }

  /**
   * Synch gate control with another gate control.
   */
  @Override
  public void copyFrom(GateControl control) {
    // Only the maximum opening is synced; initial values, minimum time and priority are left as
    // they were.
    if (control instanceof AdjustableGateControl source) {
      setMaximumGateOpening(source.getMaximumGateOpening().getHecDouble());
    }
  }

  /**
   * @return Gate Priority
   */
  public synchronized int getGatePriority() {
    return gatePriority;
  }

  /**
   * @param gatePriority Gate Priority
   */
  public synchronized void setGatePriority(int gatePriority) {
    if (this.gatePriority != gatePriority) {
      this.gatePriority = gatePriority;
      fireGatePriorityChanged(this.gatePriority);
    }
  }

  /**
   * @return Initial percent open for adjustable gate.
   */
  public synchronized hms.ParamRange getInitialPercentOpen() {
    return initialPercentOpen;
  }

  /**
   * @param value initial percent open for adjustable gate.
   * @return error code indicating success or failure. 0 indicates success.
   */
  public synchronized int parseInitialPercentOpen(String value) {
    int k = 0;
    // Compared as text, ignoring case, so re-entering the current text neither reparses nor
    // notifies; the event fires even when parse returns an error code.
    if (initialPercentOpen.toString().compareToIgnoreCase(value) != 0) {
      k = initialPercentOpen.parse(value);
      fireInitialPercentOpenChanged(initialPercentOpen);
    }
    return k;
  }

  /**
   * @param value initial percent open for adjustable gate.
   * @return error code indicating success or failure. 0 indicates success.
   */
  public synchronized int setInitialPercentOpen(HecDouble value) {
    int k = 0;
    // The returned code comes from setValue, and is 0 when the value is unchanged and nothing is
    // set.
    if (!initialPercentOpen.getHecDouble().equals(value)) {
      k = initialPercentOpen.setValue(value);
      fireInitialPercentOpenChanged(initialPercentOpen);
    }
    return k;
  }

  /**
   * @return Initial gate opening for adjustable gate.
   */
  public synchronized hms.ParamRange getInitialGateOpening() {
    return initialGateOpening;
  }

  /**
   * @param value initial gate opening for adjustable gate.
   */
  public synchronized void parseInitialGateOpening(String value) {
    if (initialGateOpening.toString().compareToIgnoreCase(value) != 0) {
      initialGateOpening.parse(value);
      fireInitialGateOpeningChanged(initialGateOpening);
    }
  }

  /**
   * @param value initial gate opening for adjustable gate.
   */
  public synchronized void setInitialGateOpening(HecDouble value) {
    if (!initialGateOpening.getHecDouble().equals(value)) {
      initialGateOpening.setValue(value);
      fireInitialGateOpeningChanged(initialGateOpening);
    }
  }

  /**
   * Get maximum gate opening
   *
   * @return Maximum gate opening
   */
  public synchronized hms.ParamRange getMaximumGateOpening() {
    return maximumGateOpening;
  }

  /**
   * Parse maximum gate opening data
   *
   * @param value maximum gate opening
   */
  public synchronized void parseMaximumGateOpening(String value) {
    if (maximumGateOpening.toString().compareToIgnoreCase(value) != 0) {
      maximumGateOpening.parse(value);
      fireMaximumGateOpeningChanged(maximumGateOpening);
    }
  }

  /**
   * Set maximum gate opening value
   *
   * @param mgo Maximum gate opening
   */
  public synchronized void setMaximumGateOpening(HecDouble mgo) {
    if (!maximumGateOpening.getHecDouble().equals(mgo)) {
      maximumGateOpening.setValue(mgo);
      fireMaximumGateOpeningChanged(maximumGateOpening);
    }
  }

  /**
   * Get minimum time between adjustments
   *
   * @return minimumTimeBetweenAdjustments
   */
  public synchronized hms.ParamRange getMinimumTimeBetweenAdjustments() {
    return minimumTimeBetweenAdjustments;
  }

  /**
   * Parse minimum time between adjustments
   *
   * @param value minimum time between adjustments
   */
  public synchronized void parseMinimumTimeBetweenAdjustments(String value) {
    if (minimumTimeBetweenAdjustments.toString().compareToIgnoreCase(value) != 0) {
      minimumTimeBetweenAdjustments.parse(value);
      fireMinimumTimeChanged(minimumTimeBetweenAdjustments);
    }
  }

  /**
   * Set minimum time between adjustments
   *
   * @param mta Minimum time between adjustments
   */
  public synchronized void setMinimumTimeBetweenAdjustments(HecDouble mta) {
    if (!minimumTimeBetweenAdjustments.getHecDouble().equals(mta)) {
      minimumTimeBetweenAdjustments.setValue(mta);
      fireMinimumTimeChanged(minimumTimeBetweenAdjustments);
    }
  }

  /**
   * Gets the series of percent openings, creating it on first use.
   *
   * @return the percent opening series.
   */
  public TimeSeriesRecord getOpeningSeries() {
    // Double-checked lazy creation: the volatile field is read once without a lock, and only a
    // null result takes the lock and checks again, so concurrent callers end up sharing one
    // record.
    TimeSeriesRecord v = openingSeries;
    if (v == null) {
      synchronized (this) {
        if (openingSeries == null) {
          // A period-average series in percent with a unit factor of 1.0, tagged as a gate
          // opening.
          openingSeries = new TimeSeriesRecord(DssDataType.PER_AVER, 2, new MeasuredValue("%", "%", 1.0));
          openingSeries.setKind(SeriesKind.GATE_OPENING);
        }
        v = openingSeries;
      }
    }
    return v;
  }

  /**
   * Reads properties from the specified list and sets internal gate control properties.
   *
   * @param properties to be parsed for gate control input.
   */
  @Override
  public void readProperties(List<PropertyEntry> properties) {
    // One scratch ParamRange with two digits is reused for every numeric entry; its value is
    // passed to the matching setter.
    hms.ParamRange value = new hms.ParamRange();
    value.setDigits(2);
    for (PropertyEntry item : properties) {
      if (item.used) {
        continue;
      }
      if (item.name.equalsIgnoreCase("GatePriority")) {
        value.parse(item.value);
        // Priority goes through the same parser and is taken as an int.
        setGatePriority(value.getIntValue());
        item.used = true;
      } else if (item.name.equalsIgnoreCase("InitialPercentOpen")) {
        value.parse(item.value);
        setInitialPercentOpen(value.getHecDouble());
        item.used = true;
      } else if (item.name.equalsIgnoreCase("InitialGateOpening")) {
        value.parse(item.value);
        setInitialGateOpening(value.getHecDouble());
        item.used = true;
      } else if (item.name.equalsIgnoreCase("MaximumGateOpening")) {
        value.parse(item.value);
        setMaximumGateOpening(value.getHecDouble());
        item.used = true;
      } else if (item.name.equalsIgnoreCase("MinimumTimeBetweenAdjustments")) {
        value.parse(item.value);
        setMinimumTimeBetweenAdjustments(value.getHecDouble());
        item.used = true;
      } else if (item.name.equalsIgnoreCase("EndGateControl")) {
        item.used = true;
        break;
      }
    }
  }

  /**
   * Prints the summary of the gate control to the specified writer.
   *
   * @param writer printer to print the summary to.
   */
  @Override
  public void printSummary(PrintWriter writer) {
    writer.println("     Gate Control: " + getControlType().toString());
    writer.println("     Gate Priority: " + getGatePriority());
    hms.ParamRange value = getInitialPercentOpen();
    if (value.isSet()) {
      writer.println("     Initial Percent Open: " + value.format(2));
    }
    value = getInitialGateOpening();
    if (value.isSet()) {
      writer.println("     Initial Gate Opening: " + value.format(2));
    }
    value = getMaximumGateOpening();
    if (value.isSet()) {
      writer.println("     Maximum Gate Opening: " + value.format(2));
    }
    value = getMinimumTimeBetweenAdjustments();
    if (value.isSet()) {
      writer.println("     Minimum Time Between Adjustments: " + value.format(2));
    }
    writer.println("     End Gate Control:");
  }

  /**
   * Sets source labels on time series
   *
   * @param collection of the series.
   * @param tag resolved by the outlet.
   * @param dataType of the series.
   */
  @Override
  public void setDataSource(String collection, String tag, String dataType) {
    // The base class labels its own series first; the opening series is labelled with the tag
    // resolved by the outlet.
    super.setDataSource(collection, tag, dataType);
    Outlet outlet = getOutlet();
    getOpeningSeries().setDataSource(collection, outlet.resolveDataType(tag), DataComparators.getDefaultComparator(), dataType);
  }

  /**
   * Clears and regenerates the time series for the run.
   *
   * @param start time of the series.
   * @param end time of the series.
   * @param intervalMinutes the interval of the series.
   */
  @Override
  public void fillSeries(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
    getOpeningSeries().fill(start, end, intervalMinutes);
  }

  /**
   * Called before the simulation run is started to obtain references to data objects.
   */
  @Override
  public void initialize() {
    // Interval and start time come from the run so the series steps line up with simulation steps.
    int interval = getContext().getTimeStep();
    getOpeningSeries().setInterval(interval);
    getOpeningSeries().setStartTime(getContext().getRun().getTimeWindow().getStartTime());

    // maximumOpening is cached here and used by updateSeries and getGateOpening, so this must run
    // before them; lastTime starts at the clock time, which is where adjustment timing first
    // counts from.
    maximumOpening = getMaximumGateOpening().getDoubleContainer().value();
    lastTime = getContext().getRun().getClock().getLocalDateTime();
  }

  /**
   * Update the gate opening series time series with the initial percent open.
   *
   * @param reset passed to the base class.
   */
  @Override
  public void updateSeries(boolean reset) {
    super.updateSeries(reset);
    // The initial percent wins when it is not negative; otherwise the initial opening is taken as
    // a percent of the maximum. Example: opening 1.5 with maximum 6.0 gives 1.5 / 6.0 * 100 = 25.
    double priorOpen = getInitialPercentOpen().getDoubleValue();
    if (priorOpen < 0.) {
      priorOpen = getInitialGateOpening().getDoubleContainer().value() / maximumOpening * 100.;
    }
    // Clamped to 0 to 100, so an initial opening above the maximum writes 100 and a negative
    // result writes 0.
    double percent = Math.max(Math.min(priorOpen, 100.), 0.);
    // From the second iteration on, the series is marked continuous before index 1 is overwritten.
    if (getContext().getRun().getIteration() > 1) {
      getOpeningSeries().setContinuous(true);
    }
    getOpeningSeries().setValue(1, percent);
    // lastTime is reset to the time of the record's value 1, so adjustment timing restarts from
    // there on each update.
    lastTime = getOpeningSeries().getFirstStepTime();
  }

  /**
   * Resets gate control.
   */
  @Override
  public void reset() {
    // The base class resets first, then the opening series owned here.
    super.reset();
    getOpeningSeries().reset();
  }

  /**
   * Gets the time series for the gate control.
   *
   * @return the list of time series associated with the gate control.
   */
  @Override
  public List<HmsTimeSeries> getTimeSeries() {
    List<HmsTimeSeries> seriesList = super.getTimeSeries();
    HmsTimeSeries series = getOpeningSeries().getSeries();
    // The opening series is added only when the record has one, tagged as a gate opening with a
    // label built from the structure.
    if (series != null) {
      series.setDataElement(DataElement.create(SeriesKind.GATE_OPENING, buildSeriesLabel()));
      seriesList.add(series);
    }
    return seriesList;
  }

  /**
   * Gets the label to be added to the time series.
   *
   * @return the label for the time series.
   */
  private String buildSeriesLabel() {
    Outlet outlet = getOutlet();
    HydraulicStructure structure = outlet.getStructure();
    StringBuilder builder = new StringBuilder(structure.getTypeName());
    builder.append(" ");
    builder.append(Messages.get("PE3_D_Gate"));
    // Only spillway labels carry the outlet number, giving type name, gate text, number and
    // setting text in that order.
    if (outlet instanceof Gate) {
      builder.append(" ");
      builder.append(outlet.getNumber());
    }
    builder.append(" ");
    builder.append(Messages.get("PE3_D_Setting"));
    return builder.toString();
  }

  /**
   * Gets the opening the outlet gives for the specified value.
   *
   * @param percent value passed to the outlet.
   * @return the equivalent gate opening.
   */
  private double percentToOpening(double percent) {
    // The outlet's single-argument evaluate gives the result; adjustOpening calls this with the
    // downstream water surface when the target equals the maximum flow.
    return getOutlet().evaluate(percent);
  }

  /**
   * Gets the gate opening for the specified time.
   *
   * @param time to get the opening for.
   * @return the gate opening, -3.4028234663852886E38 if not available.
   */
  @Override
  public double getGateOpening(LocalDateTime time) {
    double percentOpen = getSeriesPercent(time);
    double result = -3.4028234663852886E38;
    // Any negative percent, the undefined marker included, gives the undefined result. Example: 50
    // percent of a 4.0 maximum gives 0.5 * 4.0 = 2.0.
    if (percentOpen >= 0.) {
      result = (percentOpen / 100.) * maximumOpening;
    }
    return result;
  }

  /**
   * Gets the percent open from the opening series, filling a missing value from the previous intervals.
   *
   * @param time of value to fetch.
   * @return the percent opening for the time.
   */
  @Override
  double getSeriesPercent(LocalDateTime time) {
    // Walks back toward index 1 while the value is negative. When a defined value is found it is
    // copied into the slot just after it, and the non-negative result ends the loop. Example:
    // slots 3, 4 and 5 hold 40, undefined, undefined; asking for slot 5 writes 40 into slot 4,
    // leaves slot 5 as it was and returns 40.
    int index = getIntervalIndex(time);
    TimeSeriesRecord record = getOpeningSeries();
    double result = record.getValue(index);
    while (result < 0. && index > 1) {
      --index;
      result = record.getValue(index);
      if (result != -3.4028234663852886E38) {
        record.setValue(index + 1, result);
      }
    }
    return result;
  }

  /**
   * Sets the value of an interval to the specified value for a specific time.
   *
   * @param time of the time series to update
   * @param value to set at the time.
   * @param duration is the length of time in minutes that the value persists
   */
  public void setSeriesValues(LocalDateTime time, double value, int duration) {
    int index = getIntervalIndex(time);
    TimeSeriesRecord record = getOpeningSeries();
    // Duration in minutes becomes whole intervals, rounded down but never fewer than one. Example:
    // 30 minutes at 15-minute intervals writes 2 slots, while 10 minutes writes 1.
    int intervalCount = duration / record.getIntervalMinutes();
    if (intervalCount < 1) {
      intervalCount = 1;
    }
    for (int i = 0; i < intervalCount; ++i) {
      record.setValue(index, value);
      ++index;
    }
    // Moves lastTime to this write, so the next adjustment waits the minimum time from here.
    setLastTime(time);
  }

  /**
   * Sets the value of an interval to the specified value for a specific time.
   *
   * @param time of the time series to update
   * @param value to set at the time.
   */
  public void setSeriesValue(LocalDateTime time, double value) {
    int index = getIntervalIndex(time);
    getOpeningSeries().setValue(index, value);
    setLastTime(time);
  }

  /**
   * Sets the control to the last adjustment time.
   *
   * @param time of the adjustment calculation.
   */
  private void setLastTime(LocalDateTime time) {
    if (!lastTime.isEqual(time)) {
      lastTime = time;
    }
  }

  /**
   * Saves the current state of the control.
   *
   * @param time of the state to save.
   */
  public void saveState(LocalDateTime time) {
    // Captures the percent at time, which may fill a gap through getSeriesPercent, together with
    // the current lastTime.
    storedValue = getSeriesPercent(time);
    storedTime = lastTime;
  }

  /**
   * Restores the saved state of the control.
   *
   * @param curr is the current simulation time.
   */
  public void restoreState(LocalDateTime curr) {
    // setSeriesValue moves lastTime to curr, so the saved time is put back only after it.
    setSeriesValue(curr, storedValue);
    lastTime = storedTime;
  }

  /**
   * Gets the interval index for the given time.
   *
   * @param time of interest.
   * @return the index in the time series for the time.
   */
  private int getIntervalIndex(LocalDateTime time) {
    TimeSeriesRecord record = getOpeningSeries();
    // This local is the time of the record's value 1, not the field used for adjustment timing.
    LocalDateTime lastTime = record.getFirstStepTime();
    int interval = record.getIntervalMinutes() * 60;
    int index = 1;
    if (time.isAfter(lastTime)) {
      // Index is 1 at or before the record's last time, and otherwise one plus the whole intervals
      // elapsed. Example: 15-minute steps (900 s) and a time 45 minutes later give 2700 / 900 + 1
      // = 4.
      index = (int) (ChronoUnit.SECONDS.between(lastTime, time) / interval) + 1;
      // The elapsed seconds are tested, and a partial interval adds one more to the
      // index.
      if (ChronoUnit.SECONDS.between(lastTime, time) % interval > 0) {
        ++index;
      }
    }
    return index;
  }

  /**
   * Adjusts the time series value based on the adjustment target.
   *
   * @param time of the adjustment calculation.
   * @param downstreamWS is the value of downstream water surface.
   * @param adjustmentTarget contains the absolute adjustment value
   * @return a value indicating whether the gate opening changed.
   */
  public boolean adjustOpening(LocalDateTime time, double downstreamWS, double adjustmentTarget) {
    boolean changed = false;
    // Until the minimum time has passed since lastTime nothing is written and false is returned.
    if (isAdjustmentDue(time)) {

      //  Get the current setting from series.
      //  This is default opening value to revert to if no change is to be made.
      double currentOpening = getSeriesPercent(time);
      // Stays the current opening unless a case below chooses another.
      double newOpening = currentOpening;

      HydraulicStructure structure = getOutlet().getStructure();
      //  Get the flow for this water surface.
      double lastFlow = structure.getFlowAt(downstreamWS);
      //  Add the adjustment to the flow, limited to zero flow.
      double target = Math.max(lastFlow + adjustmentTarget, 0);
      //  Get the maximum flow for testing the result
      double maxFlow = getOutlet().evaluate(downstreamWS, time);
      //  Limit required flow to maximum
      target = Math.min(target, maxFlow);
      //  Set up minimum time between adjustments
      int minTime = getMinimumTimeBetweenAdjustments().getIntValue();

      // Three cases: a zero target closes the gate for the hold period, a target at the maximum
      // flow takes the outlet's opening, and anything else runs a bracketing search.
      if (target == 0.) {
        setSeriesValues(time, 0., minTime);
        // Closing counts as a change only when the gate was open before.
        changed = (currentOpening > 0.);
      } else if (Math.abs(target - maxFlow) < 0.0001) {
        //  Set maximum gate opening if required.
        newOpening = percentToOpening(downstreamWS);
        setSeriesValues(time, newOpening, minTime);
        // A move of 0.01 percent or less is written but not reported as a change.
        changed = Math.abs(newOpening - currentOpening) > 0.01;
      } else {
        // The low and high pairs bracket the target by opening and flow; both start at the current
        // values and the loop runs until the flow is within 0.001 of the target or no move is
        // possible.
        double difference = adjustmentTarget;
        double currFlow = lastFlow;
        double opening = currentOpening;
        //  These will contain bounding percent opening values (0 to 100)
        double lowOpening = currentOpening;
        double highOpening = currentOpening;
        //  These will contain bounding flow values at those openings.
        double lowDischarge = lastFlow;
        double highDischarge = lastFlow;
        //  Step size in percent when searching outside the bounds.
        double offset = 5.0;
        while (Math.abs(difference) > 0.001) {
          newOpening = opening;
          double newFlow;
          // While the target is below the lower flow, the opening steps down 5 percent at a time,
          // not below 0, to find a lower bracket. Example: flow 12 at 60 percent with target 10
          // tries 55, then 50, until the flow drops below 10.
          if (target < lowDischarge && opening > 0.) {
            //  Step the opening down and use the resulting flow as the lower bound.
            newOpening = Math.max(opening - offset, 0.);
            // The trial opening is written before getFlowAt is called, so the flow is read with
            // the trial in place.
            setSeriesValue(time, newOpening);
            newFlow = structure.getFlowAt(downstreamWS);
            lowDischarge = newFlow;
            lowOpening = newOpening;
          } else if (target > highDischarge && opening < 100.) {
            //  Step up only from a closed gate or for a flow limited outlet.
            Outlet outlet = getOutlet();
            // A gate that is already open and not flow limited ends the search here with its last
            // trial.
            if (!(opening < 0.01) && !outlet.isFlowLimited()) {
              break;
            }
            newOpening = Math.min(opening + offset, 100.);
            setSeriesValue(time, newOpening);
            newFlow = structure.getFlowAt(downstreamWS);
            highDischarge = newFlow;
            highOpening = newOpening;
          } else {
            // From here the target must lie strictly between the two bracket flows; equality with
            // a bound, or a step branch skipped at 0 or 100 percent, ends the loop.
            if (!(target > lowDischarge) || !(target < highDischarge)) {
              break;  //  Cannot interpolate or extrapolate
            }
            // Bisection: the trial moves halfway toward the bound on the side of the target.
            // Example: opening 60 with a low bound of 40 and a target below the current flow tries
            // 60 - 0.5 * 20 = 50.
            if (target < currFlow) {
              //  The current opening becomes the upper bound; bisect toward the lower bound.
              highDischarge = currFlow;
              highOpening = opening;
              newOpening = opening - 0.5 * (opening - lowOpening);
              setSeriesValue(time, newOpening);
              newFlow = structure.getFlowAt(downstreamWS);
            } else {
              //  The current opening becomes the lower bound; bisect toward the upper bound.
              lowDischarge = currFlow;
              lowOpening = opening;
              newOpening = opening + 0.5 * (highOpening - opening);
              setSeriesValue(time, newOpening);
              newFlow = structure.getFlowAt(downstreamWS);
            }
          }
          // Each pass measures the remaining gap and carries the trial forward as the new current
          // point.
          difference = target - newFlow;
          opening = newOpening;
          currFlow = newFlow;
        }
        // Only a move of more than 0.01 percent is written across the full hold period through
        // setSeriesValues.
        changed = (Math.abs(newOpening - currentOpening) > 0.01);
        if (changed) {
          setSeriesValues(time, newOpening, minTime);
        }
      }
    }
    return changed;
  }

  /**
   * Manages the gate adjustment timing.
   *
   * @param time of the adjustment calculation.
   * @return a value indicating whether an adjustment is due.
   */
  public boolean isAdjustmentDue(LocalDateTime time) {
    boolean result = false;
    // Whole minutes from lastTime to time, truncated. Example with a 30-minute minimum: lastTime
    // 10:00 and time 10:29:59 give 29 and no adjustment, while 10:30 gives 30 and one is due.
    long diff = lastTime.until(time, ChronoUnit.MINUTES);
    if ((int) diff >= minimumTimeBetweenAdjustments.getIntValue()) {
      result = true;
    }
    return result;
  }


  /**
   * Fires the initialPercentOpenChanged event.
   *
   * @param initPercentOpen the new initial percent open value
   */
  private void fireInitialPercentOpenChanged(hms.ParamRange initPercentOpen) {
    // beginChange runs first; then only AdjustableGateListener instances on the shared listener
    // list are called, and the same pattern is used by every event below.
    beginChange();
    getListeners().stream().filter(AdjustableGateListener.class::isInstance).map(AdjustableGateListener.class::cast).forEach(listener -> listener.onInitialPercentOpenChanged(initPercentOpen));
  }

  /**
   * Fires the initialGateOpeningChanged event.
   * @param initGateOpening the new initial gate opening value
   */
  private void fireInitialGateOpeningChanged(hms.ParamRange initGateOpening) {
    beginChange();
    getListeners().stream().filter(AdjustableGateListener.class::isInstance).map(AdjustableGateListener.class::cast).forEach(listener -> listener.onInitialGateOpeningChanged(initGateOpening));
  }

  /**
   * Fires the maximumGateOpeningChanged event.
   *
   * @param maxGateOpening new maximum gate opening
   */
  private void fireMaximumGateOpeningChanged(hms.ParamRange maxGateOpening) {
    beginChange();
    getListeners().stream().filter(AdjustableGateListener.class::isInstance).map(AdjustableGateListener.class::cast).forEach(listener -> listener.onMaximumGateOpeningChanged(maxGateOpening));
  }

  /**
   * Fires the minimumTimeChanged event
   *
   * @param minTime the new minimum time
   */
  private void fireMinimumTimeChanged(hms.ParamRange minTime) {
    beginChange();
    getListeners().stream().filter(AdjustableGateListener.class::isInstance).map(AdjustableGateListener.class::cast).forEach(listener -> listener.onMinimumTimeChanged(minTime));
  }

  /**
   * Fires the gatePriorityChanged event
   *
   * @param priority the new gate priority
   */
  private void fireGatePriorityChanged(int priority) {
    beginChange();
    getListeners().stream().filter(AdjustableGateListener.class::isInstance).map(AdjustableGateListener.class::cast).forEach(listener -> listener.onGatePriorityChanged(priority));
  }

}
