/*
 * Holds the settings of a frequency-based hypothetical storm and turns them into cumulative
 * precipitation for each dataset. Setters store a value and then push a copy of it to every child
 * component through the matching propagate method, marking the model modified. Depths are kept per
 * duration in a sorted map seeded with the fixed durations in DURATIONS_MINUTES, and several
 * methods index that table by position. validate checks the settings before a run.
 * computeStormDepths then builds a depth-duration array, hands it with the storm size to a
 * StormPatternCalculator and stores the result in each dataset's FrequencyDepthSeries.
 * loadFromRecords and writeParameters read and write the same settings as key/value records and a
 * text report.
 */
package hms.model.met.frequency;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.ParamType;
import hms.util.PropertyEntry;
import hms.model.ModelException;
import hms.model.data.DataContext;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.model.met.MetComponent;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;

import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object-monitor methods guard the storm settings and depth map, while the separate lock guards
 * only the depth-area reduction reference, so that reference can be swapped without holding the
 * monitor.
 */
public class FrequencyHypotheticalMethod
  extends BasePrecipMethod implements DepthSink {
  private static final Logger LOGGER =
    Logger.getLogger(FrequencyHypotheticalMethod.class.getName());
  /**
   * Fifteen durations in minutes, strictly ascending; validate, computeStormDepths and
   * applyAreaReduction treat a position in this array as the matching position in the sorted depth
   * map.
   */
  public static final int[] DURATIONS_MINUTES =
    new int[] {5, 10, 15, 30, 60, 120, 180, 360, 720, 1440, 2880, 4320, 5760, 10080, 14400};

  private FrequencyStormType stormType;
  private final ParamRange exceedenceFrequency;
  private final ParamRange stormSize;
  private boolean convertFromAnnualSeries;
  private boolean convertToAnnualSeries;
  private boolean userSpecifiedStormArea;
  private boolean uniformDepthDurationCurve;
  private final ParamRange totalDuration;
  private final ParamRange percentBeforePeakRainfall;
  private final ParamRange timeInterval;
  /**
   * Keyed by duration in minutes; a TreeMap keeps keys ascending, so values() and getDepthArray
   * come out shortest duration first.
   */
  private final Map<Integer, HecDouble> depths;
  /**
   * Used only around depthAreaReduction, independent of the synchronized methods.
   */
  private final ReentrantLock lock;
  /**
   * Replaced as a whole by setDepthAreaReductionMethod; read through getDepthAreaReduction under
   * the lock.
   */
  private DepthAreaReduction depthAreaReduction;

  /**
   * Defaults: one-day (1440 minute) total duration, peak at 50 percent, convert to annual series
   * on, one storm size for all datasets, one shared depth curve, and no depth-area reduction.
   */
  FrequencyHypotheticalMethod(MetModel metModel) {
    super(metModel);
    this.lock = new ReentrantLock();
    this.stormType = FrequencyStormType.HYDRO_35_TP_40_49;
    this.userSpecifiedStormArea = true;
    this.stormSize = new ParamRange(ParamType.AREA, getUnitSystem());
    this.exceedenceFrequency = new ParamRange(ParamType.PERCENT,
      getUnitSystem());
    this.convertFromAnnualSeries = false;
    this.convertToAnnualSeries = true;
    this.uniformDepthDurationCurve = true;
    this.totalDuration = new ParamRange(ParamType.DURATION,
      getUnitSystem());
    this.totalDuration.setText("1440");
    this.percentBeforePeakRainfall = new ParamRange(ParamType.PERCENT,
      getUnitSystem());
    this.percentBeforePeakRainfall.setText("50");
    this.timeInterval = new ParamRange(ParamType.DURATION,
      getUnitSystem());
    // Every standard duration gets an entry up front, so lookups by DURATIONS_MINUTES[i] find a
    // HecDouble even before any depth is set.
    this.depths = new TreeMap<>();
    for (int duration : DURATIONS_MINUTES) {
      this.depths.put(duration, new HecDouble());
    }
    setDepthAreaReductionMethod(RainfallType.NONE);
  }

  /**
   * Copies the settings into new ParamRange and HecDouble instances, so editing the copy leaves
   * the source untouched.
   */
  FrequencyHypotheticalMethod(FrequencyHypotheticalMethod copy, MetModel metModel) {
    super(copy, metModel);
    this.lock = new ReentrantLock();
    this.stormType = copy.getStormType();
    this.userSpecifiedStormArea = copy.userSpecifiedStormArea;
    this.stormSize = new ParamRange(copy.stormSize);
    this.exceedenceFrequency = new ParamRange(copy.exceedenceFrequency);
    this.convertFromAnnualSeries = copy.convertFromAnnualSeries;
    this.convertToAnnualSeries = copy.convertToAnnualSeries;
    this.uniformDepthDurationCurve = copy.uniformDepthDurationCurve;
    this.totalDuration = new ParamRange(copy.getTotalDuration());
    this.percentBeforePeakRainfall = new ParamRange(copy.getPercentBeforePeakRainfall());
    this.timeInterval = new ParamRange(copy.getTimeInterval());
    this.depths = new TreeMap<>();
    for (int duration : DURATIONS_MINUTES) {
      this.depths.put(duration, new HecDouble(copy.depths.get(duration)));
    }
    // Only a user-specified reduction carries state over; the other kinds are rebuilt fresh for
    // this owner.
    this.depthAreaReduction = copyReductionMethod(copy.getDepthAreaReduction());
  }

  /**
   * Returns early when nothing changed, so children are updated only on a real change.
   */
  public synchronized void setStormType(FrequencyStormType stormType) {
    if (this.stormType == stormType) {
      return;
    }
    this.stormType = stormType;
    propagateStormType(this.stormType);
  }

  public synchronized FrequencyStormType getStormType() {
    return this.stormType;
  }

  /**
   * Returns 0 without propagating when the value is equal; otherwise returns the code from
   * setValue. When the stored value is defined and check(10.0) is true, the value is replaced by a
   * new default HecDouble before children are updated.
   */
  public synchronized int setExceedenceFrequency(HecDouble exceedenceFrequency) {
    if (this.exceedenceFrequency.toHecDouble().equals(exceedenceFrequency)) {
      return 0;
    }
    int rc = this.exceedenceFrequency.setValue(exceedenceFrequency);
    if ((this.exceedenceFrequency.isDefined())
      && (this.exceedenceFrequency.check(10.0))) {
      HecDouble defaultExceedenceFrequency = new HecDouble();
      this.exceedenceFrequency.setValue(defaultExceedenceFrequency);
    }
    propagateExceedenceFrequency();
    return rc;
  }

  @Override
  public synchronized boolean setStormSizeQuantity(ParamRange quantity) {
    this.stormSize.copyFrom(quantity);
    notifyChanged();
    return true;
  }

  /**
   * Returns 0 without propagating when the value is unchanged; otherwise the code from setValue is
   * returned after children get a copy.
   */
  public synchronized int setStormSize(HecDouble stormSize) {
    if (this.stormSize.toHecDouble().equals(stormSize)) {
      return 0;
    }
    int rc = this.stormSize.setValue(stormSize);
    propagateStormSize();
    return rc;
  }

  public synchronized int setStormSizeText(String text) {
    // The comparison ignores case, so text that differs only in letter case counts as unchanged.
    if (this.stormSize.toString().compareToIgnoreCase(text) == 0) {
      return 0;
    }
    int rc = this.stormSize.setText(text);
    propagateStormSize();
    return rc;
  }

  public synchronized void setConvertFromAnnualSeries(boolean convertFromAnnualSeries) {
    if (this.convertFromAnnualSeries == convertFromAnnualSeries) {
      return;
    }
    this.convertFromAnnualSeries = convertFromAnnualSeries;
    propagateConvertFromAnnualSeries(this.convertFromAnnualSeries);
  }

  public synchronized void setConvertToAnnualSeries(boolean convertToAnnualSeries) {
    if (this.convertToAnnualSeries == convertToAnnualSeries) {
      return;
    }
    this.convertToAnnualSeries = convertToAnnualSeries;
    propagateConvertToAnnualSeries(this.convertToAnnualSeries);
  }

  public synchronized void setUserSpecifiedStormArea(boolean userSpecifiedStormArea) {
    if (this.userSpecifiedStormArea == userSpecifiedStormArea) {
      return;
    }
    this.userSpecifiedStormArea = userSpecifiedStormArea;
    propagateUserSpecifiedStormArea();
  }

  public synchronized void setUniformDepthDurationCurve(boolean uniformDepthDurationCurve) {
    if (this.uniformDepthDurationCurve == uniformDepthDurationCurve) {
      return;
    }
    this.uniformDepthDurationCurve = uniformDepthDurationCurve;
    // Turning the shared curve on empties the per-dataset depth maps of every
    // FrequencyDepthSeries, so none of their own depths remain from the per-dataset mode.
    if (this.uniformDepthDurationCurve) {
      dataContext.getDatasets().stream()
        .map(MetDataset::getComputation)
        .filter(FrequencyDepthSeries.class::isInstance)
        .map(FrequencyDepthSeries.class::cast)
        .forEach(s -> s.setDepths(new HashMap<>())
        );
    }
    propagateUniformDepthDurationCurve();
  }

  /**
   * The new value is stored and propagated even when it is not positive; the return is -1 only
   * when the whole-minute value is 0 or less after storing.
   */
  public synchronized int setTotalDuration(HecDouble totalDuration) {
    if (this.totalDuration.toHecDouble().equals(totalDuration)) {
      return 0;
    }
    this.totalDuration.setValue(totalDuration);
    propagateTotalDuration();
    if (this.totalDuration.intValue() > 0) {
      return 0;
    }
    return -1;
  }

  /**
   * Same result rule as setTotalDuration: 0 for a positive whole-minute duration, otherwise -1,
   * with the text always stored first.
   */
  public synchronized int setTotalDurationText(String text) {
    if (this.totalDuration.toString().compareToIgnoreCase(text) == 0) {
      return 0;
    }
    this.totalDuration.setText(text);
    propagateTotalDuration();
    if (this.totalDuration.intValue() > 0) {
      return 0;
    }
    return -1;
  }

  public synchronized int setTimeInterval(HecDouble timeInterval) {
    if (this.timeInterval.toHecDouble().equals(timeInterval)) {
      return 0;
    }
    // A negative interval is refused before anything is stored, so the old value and the children
    // stay as they were.
    if (timeInterval.value() < 0.0D) {
      return -1;
    }
    int rc = this.timeInterval.setValue(timeInterval);
    propagateTimeInterval();
    return rc;
  }

  /**
   * Text input has no sign check here; the result is the code returned by setText.
   */
  public synchronized int setTimeIntervalText(String text) {
    if (this.timeInterval.toString().compareToIgnoreCase(text) == 0) {
      return 0;
    }
    int rc = this.timeInterval.setText(text);
    propagateTimeInterval();
    return rc;
  }

  public synchronized int setPercentBeforePeakRainfall(HecDouble percentBeforePeakRainfall) {
    if (this.percentBeforePeakRainfall.toHecDouble().equals(percentBeforePeakRainfall)) {
      return 0;
    }
    // A negative percentage is refused with -1 and no state change.
    if (percentBeforePeakRainfall.value() < 0.0D) {
      return -1;
    }
    int rc = this.percentBeforePeakRainfall.setValue(percentBeforePeakRainfall);
    propagatePercentBeforePeakRainfall();
    return rc;
  }

  public synchronized int setPercentBeforePeakRainfallText(String text) {
    if (this.percentBeforePeakRainfall.toString().compareToIgnoreCase(text) == 0) {
      return 0;
    }
    int rc = this.percentBeforePeakRainfall.setText(text);
    propagatePercentBeforePeakRainfall();
    return rc;
  }

  @Override
  public synchronized void setDepth(int duration, HecDouble depth) {
    if (Objects.equals(depths.getOrDefault(duration, new HecDouble()), depth)) {
      return;
    }
    depths.put(duration, depth);
    propagateDepths();
  }

  @Override
  public synchronized void applyAreaReduction(int areaReduction) {
    this.stormSize.convert(areaReduction);
    this.exceedenceFrequency.convert(areaReduction);
    this.totalDuration.convert(areaReduction);
    this.percentBeforePeakRainfall.convert(areaReduction);
    this.timeInterval.convert(areaReduction);
    int depthCount = depths.size();
    if (depthCount > 0) {
      ParamRange range = new ParamRange(ParamType.DEPTH,
        getUnitSystem());
      // Walks DURATIONS_MINUTES by position, so it relies on the map holding exactly those keys;
      // each depth is run through a DEPTH-type ParamRange and written back into the same
      // HecDouble.
      for (int i = 0; i < depthCount; i++) {
        int duration = DURATIONS_MINUTES[i];
        range.setValue(depths.get(duration));
        depths.get(duration).set(range.convertedValue(areaReduction).value());
      }
    }
    DepthAreaReduction depthAreaReductionMethod = getDepthAreaReduction();
    if (depthAreaReductionMethod != null) {
      depthAreaReductionMethod.applyAreaReduction(areaReduction);
    }
    super.applyAreaReduction(areaReduction);
  }

  @Override
  public int loadParameter(String stationId, String parameter, PairedDataType type)
  {
    int rc = super.loadParameter(stationId, parameter, type);
    DepthAreaReduction depthAreaReduction = getDepthAreaReduction();
    rc += depthAreaReduction.loadParameter(stationId, parameter, type);
    return rc;
  }

  @Override
  public void setDataSet(DataSet dataSet)
  {
    super.setDataSet(dataSet);
    applyDataSettings(dataSet);
  }

  /**
   * Getters hand out new ParamRange copies, so callers cannot change this object's quantities
   * through them.
   */
  public synchronized ParamRange getExceedenceFrequency() {
    return new ParamRange(this.exceedenceFrequency);
  }

  public synchronized boolean isUserSpecifiedStormArea() {
    return this.userSpecifiedStormArea;
  }

  public synchronized ParamRange getStormSize() {
    return new ParamRange(this.stormSize);
  }

  public synchronized boolean isUniformDepthDurationCurve() {
    return this.uniformDepthDurationCurve;
  }

  /**
   * The ...Flag and plain forms return the same field.
   */
  public synchronized boolean isConvertFromAnnualSeriesFlag() {
    return this.convertFromAnnualSeries;
  }

  public synchronized boolean isConvertFromAnnualSeries() {
    return this.convertFromAnnualSeries;
  }

  public synchronized boolean isConvertToAnnualSeriesFlag() {
    return this.convertToAnnualSeries;
  }

  public synchronized boolean isConvertToAnnualSeries() {
    return this.convertToAnnualSeries;
  }

  public synchronized ParamRange getTotalDuration() {
    return new ParamRange(this.totalDuration);
  }

  public synchronized ParamRange getTimeInterval() {
    return new ParamRange(this.timeInterval);
  }

  public synchronized ParamRange getPercentBeforePeakRainfall() {
    return new ParamRange(this.percentBeforePeakRainfall);
  }

  /**
   * Values come out in ascending duration order, so with the default keys element i holds the
   * depth for DURATIONS_MINUTES[i].
   */
  public HecDoubleArray getDepthArray() {
    double[] doubles = depths.values().stream().mapToDouble(HecDouble::value).toArray();
    return new HecDoubleArray(doubles);
  }

  @Override
  public PrecipMethod getFrequencyType() {
    return PrecipMethod.FREQ_HYPOTHETICAL;
  }

  @Override
  public boolean isFrequencyBased() {
    return true;
  }

  /**
   * Keeps the present method when it is already of the requested type, so its loaded parameters
   * survive. Children are updated after the lock is released, and only when a new method was made.
   */
  public void setDepthAreaReductionMethod(RainfallType rainfallType) {
    lock.lock();
    try {
      if (this.depthAreaReduction != null) {
        if (this.depthAreaReduction.getMethodType().equals(rainfallType)) {
          return;
        }
        this.depthAreaReduction = null;
      }
      this.depthAreaReduction = createReductionMethod(rainfallType);
    } finally {
      lock.unlock();
    }
    propagateDepthAreaReductionMethod(rainfallType);
  }

  /**
   * Each reduction method gets this object as its owner; a type outside the three handled ones
   * throws IllegalArgumentException.
   */
  private DepthAreaReduction createReductionMethod(RainfallType rainfallType) {
    DepthAreaReduction result;
    switch (rainfallType) {
      case NONE:
        result = new NoDepthAreaReduction(this);
        break;
      case TP_40_TP_49:
        result = new Tp40To49DepthAreaReduction(this);
        break;
      case USER_SPECIFIED:
        result = new UserDepthAreaReduction(this);
        break;
      default:
        throw new IllegalArgumentException("Unknown depth-area "
          + "reduction method: " + rainfallType);
    }
    return result;
  }

  /**
   * A null source is treated as NONE. For USER_SPECIFIED the cast relies on that type being a
   * UserDepthAreaReduction.
   */
  private DepthAreaReduction copyReductionMethod(DepthAreaReduction rm) {
    RainfallType type = RainfallType.NONE;
    if (rm != null) {
      type = rm.getMethodType();
    }
    DepthAreaReduction result;
    switch (type) {
      case NONE:
        result = new NoDepthAreaReduction(this);
        break;
      case TP_40_TP_49:
        result = new Tp40To49DepthAreaReduction(this);
        break;
      case USER_SPECIFIED:
        result = new UserDepthAreaReduction((UserDepthAreaReduction) rm,
          this);
        break;
      default:
        throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
    }
    return result;
  }

  /**
   * Read under the lock, so the reference seen is one whole assignment from
   * setDepthAreaReductionMethod; it can be null.
   */
  public DepthAreaReduction getDepthAreaReduction() {
    DepthAreaReduction result = null;
    lock.lock();
    try {
      result = this.depthAreaReduction;
    } finally {
      lock.unlock();
    }
    return result;
  }

  /**
   * UNDEFINED stands for no reduction method, which validate reports as an error.
   */
  public RainfallType getDepthAreaReductionMethod() {
    DepthAreaReduction result = getDepthAreaReduction();
    if (result != null) {
      return result.getMethodType();
    }
    return RainfallType.UNDEFINED;
  }

  @Override
  public synchronized Computation createTimeSeries(MetDataset d) {
    try {
      return new FrequencyDepthSeries(getUnitSystem(), d);
    } catch (Exception e) {
      Object[] _e = new Object[1];
      _e[0] = d.getName();
      ErrorProcessor.notifyError(20227, _e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    return null;
  }

  /**
   * Same failure handling as createTimeSeries; the given computation must be a
   * FrequencyDepthSeries or the cast fails into the same error path.
   */
  public synchronized Computation copyTimeSeries(Computation copy, MetDataset d) {
    try {
      return new FrequencyDepthSeries((FrequencyDepthSeries) copy, d);
    } catch (Exception e) {
      Object[] _e = new Object[1];
      _e[0] = d.getName();
      ErrorProcessor.notifyError(20227, _e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    return null;
  }

  @Override
  public Computation copyTimeSeriesWithContext(Computation copy, MetDataset d, DataContext context) {
    return copyTimeSeries(copy, d);
  }

  @Override
  public void applyDataSettings(DataSet ds) {
    try {
      DepthAreaReduction par = getDepthAreaReduction();
      par.applyDataSettings(ds);
    } catch (NullPointerException e) {
      // no depth-area reduction method set
    }
  }

  @Override
  public int validate(List<MetDataset> dataSources) {
    int errorCount = 0;
    int validateDepthCount = 0;
    // A storm size is required only when one size is given for all datasets; otherwise each
    // dataset's own size is checked in computeStormDepths.
    if ((this.userSpecifiedStormArea) && (!this.stormSize.isDefined())) {
      ErrorProcessor.notifyError(20045, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }
    if (this.uniformDepthDurationCurve) {
      if (this.depths.size() == 0) {
        reportError(20028, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errorCount++;
      } else if (this.depths.size() > 1) {
        if (this.totalDuration.intValue() == 60) {
          validateDepthCount = 4;
        } else if (this.totalDuration.intValue() == 120) {
          validateDepthCount = 5;
        } else if (this.totalDuration.intValue() == 180) {
          validateDepthCount = 6;
        } else if (this.totalDuration.intValue() == 360) {
          validateDepthCount = 7;
        } else if (this.totalDuration.intValue() == 720) {
          validateDepthCount = 8;
        } else if (this.totalDuration.intValue() == 1440) {
          validateDepthCount = 9;
        } else if (this.totalDuration.intValue() == 2880) {
          validateDepthCount = 10;
        } else if (this.totalDuration.intValue() == 4320) {
          validateDepthCount = 11;
        } else if (this.totalDuration.intValue() == 5760) {
          validateDepthCount = 12;
        } else if (this.totalDuration.intValue() == 10080) {
          validateDepthCount = 13;
        } else if (this.totalDuration.intValue() == 14400) {
          validateDepthCount = 14;
        }
        // depths must not decrease with increasing duration
        for (int i = 1; i <= validateDepthCount; i++) {
          if (depths.get(DURATIONS_MINUTES[i - 1]).greaterThan(depths.get(DURATIONS_MINUTES[i]))) {
            Object[] _e = new Object[1];
            _e[0] = this.depths.get(DURATIONS_MINUTES[i]).toString();
            reportError(20025, _e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
          }
        }
      }
      // Only the depth at exactly the total duration must be defined and at least 0.000001; a
      // total duration not in the table skips this check.
      for (int duration : DURATIONS_MINUTES) {
        if (this.totalDuration.intValue() == duration) {
          if ((!depths.get(duration).isDefined())
            || (depths.get(duration).value() < 0.000001D)) {
            reportError(20030, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
          }
          break;
        }
      }
    }
    if ((this.exceedenceFrequency.isDefined())
      && (this.exceedenceFrequency.getStatus() != 0)) {
      reportError(20032, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }
    if (!this.totalDuration.isDefined()) {
      reportError(20033, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    } else if (this.totalDuration.getStatus() != 0) {
      reportError(20034, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }
    if (!this.timeInterval.isDefined()) {
      reportError(20037, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    } else if (this.timeInterval.getStatus() != 0) {
      reportError(20038, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }
    if (!this.percentBeforePeakRainfall.isDefined()) {
      reportError(20039, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    } else if (this.percentBeforePeakRainfall.getStatus() != 0) {
      reportError(20040, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }
    if (getDepthAreaReductionMethod() == RainfallType.UNDEFINED) {
      reportError(20047, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    } else {
      // The reduction method is checked against the current storm size, given a copy through
      // getStormSize.
      ParamRange scratch = getStormSize();
      DepthAreaReduction par = getDepthAreaReduction();
      par.setStormSize(scratch);
      errorCount += par.validate(this);
    }
    List<?> ts = getComputations();
    if (ts != null) {
      // Integer.MIN_VALUE is passed when the shared curve is used; with per-dataset curves each
      // series gets the total duration in minutes.
      int duration = Integer.MIN_VALUE;
      if (!this.uniformDepthDurationCurve) {
        duration = this.totalDuration.intValue();
      }
      for (Object _ts : ts) {
        try {
          FrequencyDepthSeries _fds = (FrequencyDepthSeries) _ts;
          _fds.setDuration(duration);
        } catch (ClassCastException ce) {
          //FRAGILE: Expected FrequencyDepthSeries, got something else!
          LOGGER.log(Level.WARNING, ce, ce::getMessage);
        }
      }
    }
    errorCount += super.validate(dataSources);
    return errorCount;
  }

  @Override
  public int computeStormDepths(List<MetDataset> dataSources, String dss_file_name) {
    int number_defined_durations = 0;
    int return_code = 0;
    int i = 0;
    int max_time_interval = 0;
    int toIndex = 0;
    intContainer numberOfValues = new intContainer();
    ParamRange scratch = null;
    List<MetDataset> applyList = new ArrayList<>();
    // When the latest start is past the end of all data there is nothing to compute, so no series
    // is touched.
    HecTime latestStart = getControlSpecs().getRunTime();
    if ((latestStart.isDefined())
      && (latestStart.greaterThan(getEndTime(dataSources)))) {
      return 0;
    }
    number_defined_durations = this.depths.size();
    double[] sub_depths = new double[number_defined_durations];
    for (int j = 0; j < number_defined_durations; j++) {
      sub_depths[j] = this.depths.get(DURATIONS_MINUTES[j]).value();
    }
    // Trims trailing zero or negative depths. If depths are positive up to index 9 (1440 minutes)
    // and zero after it, the count becomes 10; if none is positive, the count stays at the map
    // size.
    for (int ip = number_defined_durations - 1; ip >= 0; ip--) {
      if (sub_depths[ip] > 0.0) {
        number_defined_durations = ip + 1;
        break;
      }
    }
    // toIndex is the count of depths from 5 minutes up to the total duration, capped by the
    // defined count. For 1440 minutes it is min(count, 10); a total duration not in the table
    // throws ModelException2.
    switch (this.totalDuration.intValue()) {
      case 5:
        toIndex = Math.min(number_defined_durations, 1);
        break;
      case 10:
        toIndex = Math.min(number_defined_durations, 2);
        break;
      case 15:
        toIndex = Math.min(number_defined_durations, 3);
        break;
      case 30:
        toIndex = Math.min(number_defined_durations, 4);
        break;
      case 60:
        toIndex = Math.min(number_defined_durations, 5);
        break;

      case 120:
        toIndex = Math.min(number_defined_durations, 6);
        break;
      case 180:
        toIndex = Math.min(number_defined_durations, 7);
        break;
      case 360:
        toIndex = Math.min(number_defined_durations, 8);
        break;
      case 720:
        toIndex = Math.min(number_defined_durations, 9);
        break;
      case 1440:
        toIndex = Math.min(number_defined_durations, 10);
        break;
      case 2880:
        toIndex = Math.min(number_defined_durations, 11);
        break;
      case 4320:
        toIndex = Math.min(number_defined_durations, 12);
        break;
      case 5760:
        toIndex = Math.min(number_defined_durations, 13);
        break;
      case 10080:
        toIndex = Math.min(number_defined_durations, 14);
        break;
      case 14400:
        toIndex = Math.min(number_defined_durations, 15);
        break;
      default: throw new ModelException();

    }
    // Only the first toIndex depths are converted in place between the two unit codes; later
    // entries keep the units they were entered in.
    if (getUnitSystem() != 2) {
      HecDataConversion.convertDoubleUnits(sub_depths,
        toIndex,
        201,
        101);
    }
    int source_time_interval = getControlSpecs().getTimeInterval();
    // A control interval that differs from this method's interval only raises a warning; the run
    // goes on with the control interval.
    if (source_time_interval < this.timeInterval.intValue()) {
      ErrorProcessor.notifyError(20043, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    if (source_time_interval > this.timeInterval.intValue()) {
      ErrorProcessor.notifyError(20044, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    // One ordinate per control step plus the start. For 1440 minutes at a 15-minute step this
    // gives 1440 / 15 + 1 = 97 values.
    max_time_interval = this.totalDuration.intValue() / source_time_interval + 1;
    if (max_time_interval <= 0) {
      max_time_interval = 500;
    }
    // Frequencies are scaled only when the input is not already converted from annual series and
    // conversion to annual series is asked for.
    boolean convertToArithmeticMean = !isConvertFromAnnualSeriesFlag()
      && isConvertToAnnualSeriesFlag();

    // scale factors for the 50, 20 and 10 percent exceedence frequencies
    if (convertToArithmeticMean && exceedenceFrequency.isDefined()) {
      double reductionFactor = 1.0;
      double exceedance = exceedenceFrequency.doubleValue();
      // Only exactly 50, 20 or 10 percent change the depths; any other frequency leaves the factor
      // at 1.0. At 50 percent a 3.0 depth becomes 3.0 * 0.88 = 2.64.
      if (exceedance == 50.0) {
        reductionFactor = 0.88;
      } else if (exceedance == 20.0) {
        reductionFactor = 0.96;
      } else if (exceedance == 10.0) {
        reductionFactor = 0.99;
      }
      for (i = 0; i < sub_depths.length; i++) {
        sub_depths[i] *= reductionFactor;
      }
    }
    double[] cumulative = new double[max_time_interval];
    StormPatternCalculator calculator = new StormPatternCalculator(this);
    calculator.setMaxDuration(this.totalDuration.intValue());
    calculator.setPercent(this.percentBeforePeakRainfall.intValue());
    calculator.setAdjuster(getDepthAreaReduction());
    // With one valid storm size and the shared curve, the cumulative curve is built once here and
    // reused for every dataset in the loop below.
    scratch = this.stormSize;
    // with no area reduction the depths do not depend on a storm area
    boolean noReduction = getDepthAreaReductionMethod() == RainfallType.NONE;
    if (noReduction || (this.stormSize.isDefined() && (this.stormSize.doubleValue() >= 0.0D))) {
      calculator.setScratch(scratch);
      if (this.uniformDepthDurationCurve) {
        cumulative = calculator.computeDepths(DURATIONS_MINUTES, sub_depths, source_time_interval);
      }
      numberOfValues.value = cumulative.length;
      if (numberOfValues.value < max_time_interval) {
        for (i = numberOfValues.value; i < max_time_interval; i++) {
          cumulative[i] = 0.0;
        }
      }
    }
    // applyList holds just the current dataset so its end time can be tested alone; a dataset
    // ending before the latest start is skipped.
    for (MetDataset d : dataSources) {
      applyList.clear();
      applyList.add(d);
      if ((latestStart.isDefined())
        && (latestStart.greaterThan(getEndTime(applyList)))) {
        continue;
      }
      FrequencyDepthSeries ts = (FrequencyDepthSeries) d.getComputation();
      // This branch runs when each dataset must supply its own storm size, either by choice or
      // because the common size is missing or negative; with no area reduction none is needed.
      if (!noReduction && ((!this.userSpecifiedStormArea)
        || (!this.stormSize.isDefined()) || (this.stormSize.doubleValue() < 0.0D))) {
        if (this.uniformDepthDurationCurve) {
          // A missing per-dataset storm size stops the whole run with -1 after error 20046 names
          // the series, so later datasets are not computed.
          if (!ts.getStormSize().isDefined()) {
            Object[] _e = new Object[1];
            _e[0] = ts.getName();
            ErrorProcessor.notifyError(20046, _e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
          }
          scratch = ts.getStormSize();
          calculator.setScratch(scratch);
          // Shared depth curve with this dataset's storm size: the curve is rebuilt for each
          // dataset.
          cumulative = calculator.computeDepths(DURATIONS_MINUTES, sub_depths, source_time_interval);
          numberOfValues.value = cumulative.length;
          if (numberOfValues.value < max_time_interval) {
            for (i = numberOfValues.value; i < max_time_interval; i++) {
              cumulative[i] = 0.0;
            }
          }
        } else {
          if (!ts.getStormSize().isDefined()) {
            Object[] _e = new Object[1];
            _e[0] = ts.getName();
            ErrorProcessor.notifyError(20046, _e, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
          }
          scratch = ts.getStormSize();
          HecDoubleArray depthsArray;
          if (exceedenceFrequency.isDefined()) {
            double exceedance = exceedenceFrequency.doubleValue();
            // Per-dataset depths come from the series itself, with 0.0 passed as the frequency
            // when none is defined.
            depthsArray = ts.computeDepthArray(convertToArithmeticMean, exceedance);
          } else {
            depthsArray = ts.computeDepthArray(convertToArithmeticMean, 0.0);
          }
          toIndex = depthsArray.numberElements();
          // The series may return fewer depths than the table holds; the remaining slots keep the
          // fill value, the negative of the largest float, in place of a depth.
          double[] values = new double[DURATIONS_MINUTES.length];
          Arrays.fill(values, -3.4028234663852886E38D);
          for (i = 0; i < toIndex; i++) {
            values[i] = depthsArray.element(i).value();
          }
          calculator.setScratch(scratch);
          cumulative = calculator.computeDepths(DURATIONS_MINUTES, values, source_time_interval);
          numberOfValues.value = cumulative.length;
          if (numberOfValues.value < max_time_interval) {
            for (i = numberOfValues.value; i < max_time_interval; i++) {
              cumulative[i] = 0.0;
            }
          }
        }
      } else if (!this.uniformDepthDurationCurve) {
        if (this.exceedenceFrequency.isDefined()) {
          double exceedance = this.exceedenceFrequency.doubleValue();
          HecDoubleArray duration_depths = ts.computeDepthArray(convertToArithmeticMean, exceedance);
          toIndex = duration_depths.numberElements();
          double[] values = new double[DURATIONS_MINUTES.length];
          Arrays.fill(values, -3.4028234663852886E38D);
          for (i = 0; i < toIndex; i++) {
            values[i] = duration_depths.element(i).value();
          }
          calculator.setScratch(scratch);
          cumulative = calculator.computeDepths(DURATIONS_MINUTES, values, source_time_interval);
        } else {
          HecDoubleArray duration_depths = ts.computeDepthArray(convertToArithmeticMean, 0.0D);
          toIndex = duration_depths.numberElements();
          double[] values = new double[DURATIONS_MINUTES.length];
          Arrays.fill(values, -3.4028234663852886E38D);
          for (i = 0; i < toIndex; i++) {
            values[i] = duration_depths.element(i).value();
          }
          calculator.setScratch(scratch);
          cumulative = calculator.computeDepths(DURATIONS_MINUTES, values, source_time_interval);
        }
        numberOfValues.value = cumulative.length;
        if (numberOfValues.value < max_time_interval) {
          for (i = numberOfValues.value; i < max_time_interval; i++) {
            cumulative[i] = 0.0;
          }
        }
      }
      // shiftValues receives the full array and the expected ordinate count; the first non-zero
      // code ends the run.
      return_code = ts.shiftValues(cumulative, max_time_interval);
      if (return_code != 0) {
        return return_code;
      }
      // Gives other threads a turn between datasets during long runs.
      Thread.yield();
    }
    return 0;
  }

  /**
   * Notifications are off during loading so each setter does not announce a change; the setters
   * still update the children as values arrive.
   */
  public void loadFromRecords(List<PropertyEntry> propertyEntries) {
    setNotificationsEnabled(false);
    List<HecDouble> loadDepths = new ArrayList<>();
    // One reusable quantity parses every numeric record with two decimals of precision.
    ParamRange doublePrecisionQuantity = new ParamRange();
    doublePrecisionQuantity.setPrecision(2);
    boolean depthAreaReductionSet = false;
    for (PropertyEntry property : propertyEntries) {
      if (property.key.equalsIgnoreCase("StormType")) {
        setStormType(FrequencyStormType.fromLabel(property.value));
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("ExceedenceFrequency") == 0) {
        doublePrecisionQuantity.setText(property.value);
        setExceedenceFrequency(new HecDouble(doublePrecisionQuantity.toHecDouble()));
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("SingleHypotheticalStormSize") == 0) {
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("ConvertFromAnnualSeries") == 0) {
        // Values other than Yes or No, ignoring case, leave the setting as it was but still mark
        // the record read.
        if (property.value.compareToIgnoreCase("Yes") == 0) {
          setConvertFromAnnualSeries(true);
        } else if (property.value.compareToIgnoreCase("No") == 0) {
          setConvertFromAnnualSeries(false);
        }
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("ConvertToAnnualSeries") == 0) {
        if (property.value.compareToIgnoreCase("Yes") == 0) {
          setConvertToAnnualSeries(true);
        } else if (property.value.compareToIgnoreCase("No") == 0) {
          setConvertToAnnualSeries(false);
        }
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("UniformDepthDurationCurve") == 0) {
        if (property.value.compareToIgnoreCase("Yes") == 0) {
          setUniformDepthDurationCurve(true);
        } else if (property.value.compareToIgnoreCase("No") == 0) {
          setUniformDepthDurationCurve(false);
        }
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("UserSpecifiedStormArea") == 0) {
        if (property.value.compareToIgnoreCase("Yes") == 0) {
          setUserSpecifiedStormArea(true);
        } else if (property.value.compareToIgnoreCase("No") == 0) {
          setUserSpecifiedStormArea(false);
        }
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("StormSize") == 0) {
        doublePrecisionQuantity.setText(property.value);
        setStormSize(new HecDouble(doublePrecisionQuantity.toHecDouble()));
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("TotalDuration") == 0) {
        doublePrecisionQuantity.setText(property.value);
        setTotalDuration(new HecDouble(doublePrecisionQuantity.toHecDouble()));
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("TimeInterval") == 0) {
        doublePrecisionQuantity.setText(property.value);
        setTimeInterval(new HecDouble(doublePrecisionQuantity.toHecDouble()));
        property.processed = true;
      } else if (property.key.compareToIgnoreCase("PercentOfDurationBeforePeakRainfall") == 0) {
        doublePrecisionQuantity.setText(property.value);
        setPercentBeforePeakRainfall(doublePrecisionQuantity.toHecDouble());
        property.processed = true;
      } else if (property.key.equalsIgnoreCase("Depth-AreaReductionMethod")) {
        RainfallType rainfallType = RainfallType.fromName(property.value);
        depthAreaReductionSet = true;
        property.processed = true;
        if (rainfallType == RainfallType.UNDEFINED) {
          continue;
        }
        setDepthAreaReductionMethod(rainfallType);
        getDepthAreaReduction().loadFromRecords(propertyEntries);
      } else if (property.key.compareToIgnoreCase("Depth") == 0) {
        property.processed = true;
        doublePrecisionQuantity.setText(property.value);
        loadDepths.add(new HecDouble(doublePrecisionQuantity.toHecDouble()));
      } else if (property.key.matches("(?i)depth\\d*")) {
        property.processed = true;
        int duration = Integer.parseInt(property.getKey().substring(5));
        if (!property.getValue().isEmpty()) {
          double depth = Double.parseDouble(property.getValue());
          // Only a positive depth is stored.
          if (depth > 0.0D) {
            depths.put(duration, new HecDouble(depth));
          }
        }
      } else if (property.key.compareToIgnoreCase("End") == 0) {
        property.processed = true;
      }
    }
    if (!loadDepths.isEmpty()) {
      // Twelve durations without 10, 30 and 4320; the third Depth record goes to 60 minutes. A
      // thirteenth record would index past this array.
      int[] durations = {5, 15, 60, 120, 180, 360, 720, 1440, 2880,
        5760, 10080, 14400};
      for (int i = 0; i < loadDepths.size(); i++) {
        //FRAGILE: depth count and indexes into durations[]
        depths.put(durations[i], loadDepths.get(i));
      }
      HecDouble _depth5 = depths.get(5);
      HecDouble _depth15 = depths.get(15);
      HecDouble _depth60 = depths.get(60);
      HecDouble _depth2880 = depths.get(2880);
      HecDouble _depth5760 = depths.get(5760);
      // The three missing durations are filled from their neighbours, so the map again has a value
      // for every standard duration.
      HecDouble depth10 = new HecDouble(interpolateLowDepth(_depth5, _depth15));
      HecDouble depth30 = new HecDouble(interpolateHighDepth(_depth15, _depth60));
      HecDouble depth4320 = new HecDouble(interpolateLogDepth(_depth2880, _depth5760));
      depths.put(10, depth10);
      depths.put(30, depth30);
      depths.put(4320, depth4320);
    }
    // Records without a reduction method get TP_40_TP_49, unlike a new object, which starts with
    // NONE.
    if (!depthAreaReductionSet) {
      setDepthAreaReductionMethod(RainfallType.TP_40_TP_49);
    }
    setNotificationsEnabled(true);
  }

  @Override
  public synchronized int writeParameters(PrintWriter out) {
    out.println();
    out.println("Precip Method Parameters: Frequency Based Hypothetical");
    writeBaseParameters(out);
    out.println("     Storm Type: " + getStormType());
    if (exceedenceFrequency.isDefined()) {
      out.println("     Exceedence Frequency: "
        + exceedenceFrequency.format(2));
    }
    // Always written as Yes, matching the load side, which ignores this key.
    out.println("     Single Hypothetical Storm Size: Yes");
    if (isConvertFromAnnualSeriesFlag()) {
      out.println("     Convert From Annual Series: Yes");
    } else {
      out.println("     Convert From Annual Series: No");
    }
    if (isConvertToAnnualSeriesFlag()) {
      out.println("     Convert to Annual Series: Yes");
    } else {
      out.println("     Convert to Annual Series: No");
    }
    if (uniformDepthDurationCurve) {
      out.println("     Uniform Depth Duration Curve: Yes");
    } else {
      out.println("     Uniform Depth Duration Curve: No");
    }
    if (userSpecifiedStormArea) {
      out.println("     User Specified Storm Area: Yes");
    } else {
      out.println("     User Specified Storm Area: No");
    }
    // Without a user storm area the size is written empty, since each dataset supplies its own.
    if (!userSpecifiedStormArea) {
      out.println("     Storm Size: ");
    } else {
      out.println("     Storm Size: " + this.stormSize.format(2));
    }
    out.println("     Total Duration: " + this.totalDuration.format(2));
    out.println("     Time Interval: " + this.timeInterval.format(2));
    out.println("     Percent of Duration Before Peak Rainfall: "
      + this.percentBeforePeakRainfall.format(2));
    DepthAreaReduction depthAreaReductionMethod = getDepthAreaReduction();
    if (depthAreaReductionMethod != null) {
      depthAreaReductionMethod.writeReport(out);
    }
    // US symbols keep the decimal point a period whatever the default locale, so the report reads
    // the same everywhere.
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    depths.forEach((duration, depth)
      -> out.println(String.format("     Depth %s: %s", duration, depth.string(false, symbols)))
    );
    out.println("End:");
    super.writeParameters(out);
    return 0;
  }

  /**
   * Collects only the FrequencyComponent children, in component order; other children are left
   * out.
   */
  private List<FrequencyComponent> getFrequencyChildren() {
    List<FrequencyComponent> children = new ArrayList<>();
    for (MetComponent c : getComponents()) {
      if (c instanceof FrequencyComponent) {
        FrequencyComponent fc = (FrequencyComponent) c;
        children.add(fc);
      }
    }
    return children;
  }

  /**
   * Filters by type instead of catching a cast failure, and unlike most propagate methods it does
   * not mark the model modified.
   */
  private void propagateStormType(FrequencyStormType stormType) {
    for (FrequencyComponent c : getFrequencyChildren()) {
      c.setStormType(stormType);
    }
  }

  /**
   * Children that are not FrequencyComponent throw on the cast; the failure is logged and the loop
   * moves on to the next child.
   */
  private void propagateConvertFromAnnualSeries(boolean convertFromAnnualSeries) {
    markModified();
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setConvertFromAnnualSeries(convertFromAnnualSeries);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateConvertToAnnualSeries(boolean convertToAnnualSeries) {
    markModified();
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setConvertToAnnualSeries(convertToAnnualSeries);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateUserSpecifiedStormArea() {
    markModified();
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setUserSpecifiedStormArea(this.userSpecifiedStormArea);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateUniformDepthDurationCurve() {
    markModified();
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setUniformDepthDurationCurve(this.uniformDepthDurationCurve);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  /**
   * Each child gets only the type and builds its own reduction method; the children are chosen by
   * type filter.
   */
  private void propagateDepthAreaReductionMethod(RainfallType reductionMethod) {
    markModified();
    for (FrequencyComponent c : getFrequencyChildren()) {
      c.setDepthAreaReductionMethod(reductionMethod);
    }
  }

  private void propagatePercentBeforePeakRainfall() {
    markModified();
    // All children share one copy, separate from this object's quantity, so later edits here do
    // not reach them without a new propagate call.
    ParamRange percent_before_peak = new ParamRange(this.percentBeforePeakRainfall);
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setPercentBeforePeakRainfall(percent_before_peak);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateTotalDuration() {
    markModified();
    ParamRange _totalDuration = new ParamRange(this.totalDuration);
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setTotalDuration(_totalDuration);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateStormSize() {
    markModified();
    ParamRange _stormSize = new ParamRange(this.stormSize);
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setStormSize(_stormSize);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateTimeInterval() {
    markModified();
    ParamRange _timeInterval = new ParamRange(this.timeInterval);
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setTimeInterval(_timeInterval);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateExceedenceFrequency() {
    markModified();
    ParamRange _exceedenceFrequency = new ParamRange(this.exceedenceFrequency);
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setExceedenceFrequency(_exceedenceFrequency);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  private void propagateDepths() {
    markModified();
    // One array of the depths, in ascending duration order, is handed to every child.
    HecDoubleArray _depths = getDepthArray();
    for (MetComponent c : getComponents()) {
      try {
        FrequencyComponent fc = (FrequencyComponent) c;
        fc.setDepths(_depths);
      } catch (ClassCastException ce) {
        //FRAGILE: Expected FrequencyComponent, got something else!
        LOGGER.log(Level.WARNING, ce, ce::getMessage);
      }
    }
  }

  /**
   * Weighted blend of the 5- and 15-minute depths for 10 minutes: with 1.0 and 2.0 it gives 0.59 *
   * 2.0 + 0.41 * 1.0 = 1.59. If either depth is zero or negative, the negative of the largest
   * float is returned instead.
   */
  static double interpolateLowDepth(HecDouble depth5, HecDouble depth15) {
    double dth5 = depth5.value();
    double dth15 = depth15.value();
    if ((dth5 <= 0.0D) || (dth15 <= 0.0D)) {
      return -3.4028234663852886E38D;
    }
    return 0.59D * dth15 + 0.41D * dth5;
  }

  /**
   * Weighted blend for 30 minutes, leaning slightly toward the 15-minute depth: with 2.0 and 3.0
   * it gives 0.49 * 3.0 + 0.51 * 2.0 = 2.49. Non-positive input gives the same fill value as
   * interpolateLowDepth.
   */
  static double interpolateHighDepth(HecDouble depth15, HecDouble depth60) {
    double dth15 = depth15.value();
    double dth60 = depth60.value();
    if ((dth15 <= 0.0D) || (dth60 <= 0.0D)) {
      return -3.4028234663852886E38D;
    }
    return 0.49D * dth60 + 0.51D * dth15;
  }

  // log-log interpolation of the 4320-minute depth between the 2880- and 5760-minute depths
  static double interpolateLogDepth(HecDouble depth2880, HecDouble depth5760) {
    double dth2880 = depth2880.value();
    double dth5760 = depth5760.value();
    double logdth4320;
    // Logarithms need positive input, so a zero or negative depth returns the fill value before
    // any log10 call.
    if ((dth2880 <= 0.0D) || (dth5760 <= 0.0D)) {
      return -3.4028234663852886E38D;
    }
    // A straight line in log-duration against log-depth, read at 4320. With 4.0 at 2880 and 6.0 at
    // 5760 the slope is log10(1.5) / log10(2) = 0.585, giving 4.0 * 1.5^0.585 = 5.07.
    logdth4320 = Math.pow(10.0D, (Math.log10(dth5760) - Math.log10(dth2880))
      / (Math.log10(5760.0D) - Math.log10(2880.0D))
      * (Math.log10(4320.0D) - Math.log10(2880.0D)) + Math.log10(dth2880));

    return logdth4320;
  }
}
