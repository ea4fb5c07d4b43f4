/*
 * Computes a gate opening by scaling a percent-open value, read from a named percent series, by a
 * maximum opening cached when the run starts. The gage name is the single source of the series:
 * setting it disposes any old series link, looks the series up in the model registry and links the
 * new one when found, so the cached series and link always follow the name. initialize must run
 * before getGateOpening, because maxOpening is only filled there. Parses, sets and property reads
 * notify percent-gate listeners, and validate reports missing or bad inputs with separate message
 * codes for gate and weir outlets.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.data.DataComparators;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Contains parameters and properties specific to gate control based on percent time series.
 */
public class PercentGateControl extends GateControl {
  /** Percent data series name */
  private String percentGageName;
  /** Percent data series */
  private hms.model.data.DataGage percentSeries;
  /** Series link uses percent data series */
  private PercentSeriesLink percentSeriesLink;
  /** Maximum gate opening */
  private final hms.ParamRange maximumGateOpening;

  /** Maximum gate opening value used during a run */
  private double maxOpening;


  /**
   * Constructor for PercentGateControl.
   * @param outlet to set this gate control for.
   */
  public PercentGateControl(Outlet outlet) {
    super(outlet);
    // Precision comes from the outlet, so the maximum opening formats with the same digits as the
    // outlet's other values.
    maximumGateOpening = new hms.ParamRange(hms.R.NUMBER_RANGE, outlet.getPrecision());
    // An empty name means no series is chosen; validate treats both null and empty as a missing
    // gage.
    percentGageName = "";
    percentSeries = null;
    percentSeriesLink = null;
  }

  /**
   * Constructs a new control object by copying the specified control.
   *
   * @param control to clone.
   * @param outlet to set this gate control for.
   */
  public PercentGateControl(PercentGateControl control, Outlet outlet) {
    super(outlet);
    maximumGateOpening = new hms.ParamRange(control.getMaximumGateOpening());
    percentGageName = control.getPercentGageName();
    // The series is looked up again by name rather than taken from the source control, and a link
    // is made only if the registry finds it, so the copy owns a link bound to itself.
    percentSeriesLink = null;
    percentSeries = hms.model.data.ModelRegistry.findSeries(percentGageName, hms.model.data.GageType.PERCENT);
    if (percentSeries != null) {
      percentSeriesLink = new PercentSeriesLink(this, percentSeries);
    }
  }

  /**
   * Clears resources used by the control.
   */
  @Override
  public void release() {
    // The link is disposed before the references are dropped, and the base class releases last.
    if (percentSeriesLink != null) {
      percentSeriesLink.dispose();
      percentSeriesLink = null;
    }
    percentSeries = null;
    super.release();
  }

  /**
   * Get the gate control type code.
   *
   * @return the unique control type code.
   */
  @Override
  public ElementType getControlType() {
    return ElementType.PERCENT_TIME_SERIES;
  }

  /**
   * Called before the simulation run is started to obtain references to data objects.
   */
  @Override
  public void initialize() {
    // Caches the maximum opening as a plain double for the run; getGateOpening multiplies by it,
    // so it stays at the field default of 0.0 if this is not called first.
    maxOpening = getMaximumGateOpening().getDoubleContainer().value();
  }

  /**
   * Validates all parameter data required for modeling.
   *
   * @return number of errors
   */
  @Override
  public int validate() {
    // Every problem adds to the count and is reported to the display list, so all problems show at
    // once rather than only the first.
    int errors = 0;
    Object[] msgArgs;

    Outlet outlet = getOutlet();
    hms.model.basin.SimulationContext context = getContext();

    // Gate outlets report with their outlet number and parent structure id, and weir structures
    // with only the structure id, so each branch builds its own argument array. An outlet that is
    // neither is not checked and yields zero errors.
    if (outlet instanceof Gate gate) {
      msgArgs = new Object[3];
      msgArgs[0] = Integer.toString(outlet.getNumber());
      msgArgs[1] = Integer.toString(gate.getParentStructure().getId());
      msgArgs[2] = context.getName();

      hms.ParamRange gateOpening = getMaximumGateOpening();
      // An unset value and a value with a range error are separate messages; at most one of the
      // two is reported for the parameter.
      if (!gateOpening.isSet()) {
        context.report(46200, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (gateOpening.getErrorCode() != 0) {
        context.report(46201, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      String gageName = getPercentGageName();
      if (gageName != null && !gageName.isEmpty()) {
        // The series messages need the gage name first and the unit system last, so the argument
        // array is rebuilt with five entries.
        msgArgs = new Object[5];
        msgArgs[0] = gageName;
        msgArgs[1] = Integer.toString(outlet.getNumber());
        msgArgs[2] = Integer.toString(gate.getParentStructure().getId());
        msgArgs[3] = context.getName();
        msgArgs[4] = (context.getUnitSystem() == 1 ? "English" : "SI");

        hms.model.data.DataGage series = hms.model.data.ModelRegistry.findSeries(gageName, hms.model.data.GageType.PERCENT);
        if (series == null) {
          errors++;
          context.report(46203, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
          // The series' own error count is added, so one bad series can raise the total by more
          // than one.
          int k = series.validate();
          if (k > 0) {
            context.report(46204, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors += k;
          }
        }
      } else {
        // msgArgs here is still the three-entry gate array, because the named-gage branch did not
        // run.
        context.report(46202, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

    } else if (outlet.getStructure() instanceof Weir) {
      msgArgs = new Object[2];
      msgArgs[0] = Integer.toString(outlet.getStructure().getId());
      msgArgs[1] = context.getName();
      hms.ParamRange gateOpening = getMaximumGateOpening();
      if (!gateOpening.isSet()) {
        context.report(46205, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      } else if (gateOpening.getErrorCode() != 0) {
        context.report(46206, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errors++;
      }

      String gageName = getPercentGageName();
      if (gageName != null && !gageName.isEmpty()) {
        // Weir series messages use four entries: gage name, structure id, context name and unit
        // system.
        msgArgs = new Object[4];
        msgArgs[0] = gageName;
        msgArgs[1] = Integer.toString(outlet.getStructure().getId());
        msgArgs[2] = context.getName();
        msgArgs[3] = (context.getUnitSystem() == 1 ? "English" : "SI");

        hms.model.data.DataGage series = hms.model.data.ModelRegistry.findSeries(gageName, hms.model.data.GageType.PERCENT);
        if (series == null) {
          errors++;
          context.report(46208, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
          int k = series.validate();
          if (k > 0) {
            context.report(46209, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors += k;
          }
        }
      } else {
        // msgArgs here is still the two-entry weir array built above.
        context.report(46207, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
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
    // Only the maximum opening is synced; a control of another type is ignored and the gage name
    // is left as it was.
    if (control instanceof PercentGateControl source) {
      setMaximumGateOpening(source.getMaximumGateOpening().getHecDouble());
    }
  }

  /**
   * Get name of DataGage containing percent gate opening
   *
   * @return Name of DataGage
   */
  public synchronized String getPercentGageName() {
    return percentGageName;
  }

  /**
   * Set name of DataGage containing percent gate opening
   *
   * @param gageName Name of DataGage
   */
  public synchronized void setPercentGageName(String gageName) {
    // Names are compared through the model's string comparator, so a name it deems equal changes
    // nothing and fires no event.
    if (!DataComparators.stringComparator().equals(percentGageName, gageName)) {
      percentGageName = gageName;

      if (percentSeriesLink != null) {
        percentSeriesLink.dispose();
        percentSeriesLink = null;
      }
      // The lookup returns null when no percent series of this name exists; the control is then
      // left with no link, and getPercentSeries retries the lookup on later reads.
      percentSeries = hms.model.data.ModelRegistry.findSeries(percentGageName, hms.model.data.GageType.PERCENT);
      if (percentSeries != null) {
        percentSeriesLink = new PercentSeriesLink(this, percentSeries);
      }
      fireGageNameChanged(percentGageName);
    }
  }

  /**
   * Get the series of percent openings.
   *
   * @return a reference to the percent gate opening series.
   */
  private hms.model.data.DataGage getPercentSeries() {
    // Lazy lookup: after release or a failed lookup the next read retries by name, and a found
    // series is kept until the name changes or release runs.
    if (percentSeries == null) {
      percentSeries = hms.model.data.ModelRegistry.findSeries(getPercentGageName(), hms.model.data.GageType.PERCENT);
      if (percentSeries != null && percentSeriesLink == null) {
        percentSeriesLink = new PercentSeriesLink(this, percentSeries);
      }
    }
    return percentSeries;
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
   * @return error code indicating success or failure. 0 indicates success.
   */
  public synchronized int parseMaximumGateOpening(String value) {
    int k = 0;
    // Compared as text, ignoring case, with the current formatted value, so re-entering the same
    // text neither reparses nor notifies. The event fires even when parse returns a nonzero error
    // code, and that code is returned to the caller.
    if (maximumGateOpening.toString().compareToIgnoreCase(value) != 0) {
      k = maximumGateOpening.parse(value);
      fireMaximumGateOpeningChanged(maximumGateOpening);
    }
    return k;
  }

  /**
   * Set maximum gate opening value
   *
   * @param mgo Maximum gate opening (user units)
   */
  private synchronized void setMaximumGateOpening(HecDouble mgo) {
    // The equality check keeps a file that repeats the current value from firing a change event.
    if (!DataTimeUtil.valuesEqual(maximumGateOpening, mgo)) {
      maximumGateOpening.setValue(mgo);
      fireMaximumGateOpeningChanged(maximumGateOpening);
    }
  }

  /**
   * Reads properties from a simulation file.
   *
   * @param properties the property list to parse for PercentGateControl properties.
   */
  @Override
  public void readProperties(List<PropertyEntry> properties) {
    // One scratch ParamRange with two digits is reused for each numeric entry; only its HecDouble
    // is handed on to the setter.
    hms.ParamRange value = new hms.ParamRange();
    value.setDigits(2);
    for (PropertyEntry item : properties) {
      // Entries already consumed are skipped, and each match is marked used so later readers of
      // the same list pass over it.
      if (item.used) {
        continue;
      }
      if (item.name.compareToIgnoreCase("MaximumGateOpening") == 0) {
        value.parse(item.value);
        setMaximumGateOpening(value.getHecDouble());
        item.used = true;
      } else if (item.name.compareToIgnoreCase("PercentGageName") == 0) {
        setPercentGageName(item.value);
        item.used = true;
      } else if (item.name.compareToIgnoreCase("EndGateControl") == 0) {
        item.used = true;
        break;
      }
    }
  }

  /**
   * Writes a summary of the percent gate control properties to a writer.
   *
   * @param writer with which to write the summary.
   */
  @Override
  public void printSummary(PrintWriter writer) {
    writer.println("     Gate Control: " + getControlType().toString());
    if (maximumGateOpening.isSet()) {
      writer.println("     Maximum Gate Opening: " + maximumGateOpening.format(2));
    }
    writer.println("     Percent Gage Name: " + getPercentGageName());
    writer.println("     End Gate Control:");
  }

  /**
   * Gets the gate opening for the specified time.
   *
   * @param time to get the gate opening for.
   * @return the gate opening for the specified time, -3.4028234663852886E38 if undefined.
   */
  @Override
  public double getGateOpening(LocalDateTime time) {
    // An undefined percent stays undefined. Example: percent 40 with maxOpening 2.5 gives 0.01 *
    // 40 * 2.5 = 1.0.
    double result = -3.4028234663852886E38;
    double percentOpen = getSeriesPercent(time);
    if (percentOpen != -3.4028234663852886E38) {
      result = (0.01 * percentOpen) * maxOpening;
    }
    return result;
  }

  /**
   * Gets a percent opening from the percent data series.
   *
   * @param time of value to fetch.
   * @return the percent opening for the time, -3.4028234663852886E38 if undefined.
   */
  @Override
  double getSeriesPercent(LocalDateTime time) {
    // The container starts at the undefined marker, so with no series, or when the series writes
    // nothing into it, the marker is returned.
    doubleContainer result = new doubleContainer(-3.4028234663852886E38);
    hms.model.data.DataGage series = getPercentSeries();
    if (series != null) {
      // The same time is passed as both bounds of the span asked for.
      series.getAccumulatedValue(time, time, 2, 0, result);
    }
    return result.value;
  }

  /**
   * Fires the gageNameChanged event.
   *
   * @param gageName new gage name
   */
  private void fireGageNameChanged(String gageName) {
    // beginChange runs before listeners hear of the change; only listeners that implement
    // PercentGateListener are called, and others on the shared list are skipped.
    beginChange();
    getListeners().stream().filter(PercentGateListener.class::isInstance).map(PercentGateListener.class::cast).forEach(listener -> listener.onGageNameChanged(gageName));
  }

  /**
   * Fires the maximumGateOpeningChanged event.
   *
   * @param maxGateOpening new maximum gate opening
   */
  private void fireMaximumGateOpeningChanged(hms.ParamRange maxGateOpening) {
    // Same pattern as the gage-name event: beginChange first, then only PercentGateListener
    // instances are notified.
    beginChange();
    getListeners().stream().filter(PercentGateListener.class::isInstance).map(PercentGateListener.class::cast).forEach(listener -> listener.onMaximumGateOpeningChanged(maxGateOpening));
  }

}
