/*
 * Holds the Standard Project Storm's index precipitation, storm size and SWD distribution flag,
 * and turns them into StandardProjectComputation objects for met datasets. Each setter returns
 * early on an unchanged value; otherwise it stores the value, refreshes dependents and calls the
 * matching StandardProjectHandler callback on each child item. Validation checks both parameters,
 * then the current record's time window and interval, and then adds the base class's errors.
 * Summary writing and record reading use the same parameter names. The class declares no external
 * paired data.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamDefinitions;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.data.DataContext;
import hms.model.data.DataSet;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The parameters and methods of the Standard Project Storm method.
 */
public class StandardProjectStorm extends BasePrecipMethod
{

  /**
   * Logger
   */
  private static final Logger LOGGER = Logger
      .getLogger(StandardProjectStorm.class.getName());

  /** The index precipitation. */
  protected ParamRange indexPrecipitation;

  /** The storm size. */
  protected ParamRange stormSize;

  /** Whether the SWD distribution is used. */
  protected boolean useSwdDistribution;

  /**
   * Create an initialized Standard Project Storm method.
   *
   * @param owner The parent storm definition.
   */
  StandardProjectStorm(MetModel owner)
  {
    super(owner);

    // Both parameters start from their definitions in the method's unit system.
    indexPrecipitation = new ParamRange(ParamDefinitions.INDEX_PRECIPITATION, getUnitSystem());
    stormSize = new ParamRange(ParamDefinitions.STORM_SIZE, getUnitSystem());
    useSwdDistribution = false;
  }

  StandardProjectStorm(StandardProjectStorm source, MetModel owner)
  {
    super(source, owner);
    indexPrecipitation = new ParamRange(source.indexPrecipitation);
    stormSize = new ParamRange(source.stormSize);

    // Copies carry over all three values from the source.
    useSwdDistribution = source.useSwdDistribution;
  }

  /**
   * Set the index precipitation in specified units.
   *
   * @param param The param to copy from.
   * @return The parsing status of the params.
   */
  public synchronized int setIndexPrecipitationValue(final HecDouble param)
  {
    // An equal value returns status 0 and sends no notification.
    if (this.indexPrecipitation.getHecDouble().equals(param))
    {
      return 0;
    }

    // The status from setHecValue is returned only after children are notified, so a nonzero
    // status still triggers notification.
    int status = indexPrecipitation.setHecValue(param);
    notifyIndexPrecipitationChanged();
    return status;
  }

  /**
   * Set the index precipitation from a string.
   * @param units The text of the index precipitation.
   * @return The parsing status.
   */
  public synchronized int setIndexPrecipitationUnits(final String units)
  {
    // A case-insensitive text match is treated as no change.
    if (indexPrecipitation.toString().compareToIgnoreCase(units) == 0)
    {
      return 0;
    }

    int status = indexPrecipitation.setFromString(units);
    notifyIndexPrecipitationChanged();

    return status;
  }

  /**
   * Set the storm size in specified units.
   * @param param The param to copy from.
   * @return The parsing status of the params.
   */
  public synchronized int setStormSizeValue(final HecDouble param)
  {
    if (this.stormSize.getHecDouble().equals(param))
    {
      return 0;
    }

    int status = stormSize.setHecValue(param);

    notifyStormSizeChanged();
    return status;
  }

  /**
   * Set the storm size from a string.
   * @param units The text of the storm size.
   * @return The parsing status.
   */
  public synchronized int setStormSizeUnits(final String units)
  {
    if (this.stormSize.toString().compareToIgnoreCase(units) == 0)
    {
      return 0;
    }

    int status = this.stormSize.setFromString(units);

    notifyStormSizeChanged();
    return status;
  }

  /**
   * Set the use SWD distribution flag.
   */
  public synchronized void setUseSwdDistribution(boolean state)
  {
    if (useSwdDistribution == state) return;

    useSwdDistribution = state;
    notifySwdChanged();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void setDecimals(int decimals)
  {
    // The decimals are applied to both parameters before the base class handles its own.
    indexPrecipitation.setDecimals(decimals);
    stormSize.setDecimals(decimals);
    super.setDecimals(decimals);
  }

  /**
   * Get the index precipitation.
   * @return The parameter.
   */
  public synchronized ParamRange getIndexPrecipitation()
  {
    // Callers receive a new ParamRange rather than the field.
    return new ParamRange(indexPrecipitation);
  }

  /**
   * Get the storm size parameter.
   *
   * @return The parameter.
   */
  public synchronized ParamRange getStormSize()
  {
    return new ParamRange(stormSize);
  }

  /**
   * Get the use SWD distribution flag.
   * @return True if the flag is set.
   */
  public synchronized boolean isUseSwdDistribution()
  {
    return useSwdDistribution;
  }

  /**
   * Get the project type of this method.
   *
   * @return The project type.
   */
  @Override
  public PrecipMethod getProjectType()
  {
    return PrecipMethod.STANDARD_PROJECT;
  }

  /**
   * @return True if this method is implemented and supported.
   */
  @Override
  public boolean isSupported()
  {
    return true;
  }

  /**
   * Create a precip method for this dataset.
   *
   * @param target The dataset we are applying this storm to.
   * @return The parameter object, if successful. Return null if unable.
   */
  @Override
  public synchronized Computation
    createStorm(MetDataset target)
    {
      // Any exception from building the computation is reported against the dataset name and
      // turned into a null result.
      try
      {
        return new StandardProjectComputation(getUnitSystem(), target,
            this);
      }
      catch (final Exception exception)
      {
        Object[] args =  { target.getName() };
        ErrorProcessor.notifyError(20701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      return null;
    }

  public void readRecords(final List<PropertyEntry> records)
  {
    setSuspended(true);
    final ParamRange tempParam = new ParamRange();
    tempParam.setPrecision(2);

    for (PropertyEntry record: records)
    {
      if (record.processed) continue;

      // Names match case-insensitively, and values are parsed through tempParam at precision 2 and
      // passed to the value setters, so each real change notifies children.
      if (record.name.compareToIgnoreCase("IndexPrecipitation") == 0)
      {
        tempParam.setFromString(record.value);
        setIndexPrecipitationValue(tempParam.getHecDouble());
        record.processed = true;
      }
      else if (record.name.compareToIgnoreCase("StormSize") == 0)
      {
        tempParam.setFromString(record.value);
        setStormSizeValue(tempParam.getHecDouble());
        record.processed = true;
      }
      else if (record.name.compareToIgnoreCase("UseSwdDistribution") == 0)
      {
        // Only the text Yes, in any case, sets the flag; any other value clears it.
        setUseSwdDistribution(record.value.compareToIgnoreCase("Yes") == 0);
        record.processed = true;
      }
      else if (record.name.compareToIgnoreCase("End") == 0)
      {
        // End is consumed, but the loop keeps reading the remaining records.
        record.processed = true;
      }
    }
    setSuspended(false);
  }

  /**
   * Create a computation with the same parameters and a new dataset.
   * @param source The computation to copy.
   * @param dataset The dataset for the new computation.
   * @return The new computation, or null if unable.
   */
  public synchronized Computation createStormFrom(
      final Computation source,
      final MetDataset dataset)
  {
    try
    {
      // A source that is not a StandardProjectComputation throws ClassCastException here, which is
      // caught below and reported like any other failure.
      return new StandardProjectComputation((StandardProjectComputation) source,
          dataset, this);
    }
    catch (final Exception exception)
    {
      Object[] args =  { dataset.getName() };
      ErrorProcessor.notifyError(20701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    return null;
  }

  @Override
  public Computation createStormFromWithData(Computation source, MetDataset target, DataContext context)
  {
    // The data context is not used; the copy is made exactly as in createStormFrom.
    return createStormFrom(source, target);
  }

  @Override
  public void addDataDependencies(DataSet dataSet)
  {
  }

  /**
   * Validate this method with the given name.
   *
   * @param watershedDatas The basin's cached data sets.
   * @param name The name of this computation.
   * @return The number of errors.
   */
  @Override
  public int validateWithName(
      List<MetDataset> watershedDatas, String name)
  {
    return super.validateWithName(watershedDatas, name);
  }

  /**
   * This is a common validation method.
   * @param logInputs The met datasets to validate against.
   * @return The number of errors.
   */
  @Override
  public int validate(List<MetDataset> logInputs)
  {
    // Index precipitation reports at most one error, for being unset, having a bad status, or
    // having a standard value below 6.0. Storm size reports at most one, for being unset or having
    // a bad status. The time checks come next, and the base class's count is added last.
    int errors = 0;

    if (!indexPrecipitation.isSet())
    {
      addMessage(20703, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }
    else if (indexPrecipitation.getStatus() != 0)
    {
      addMessage(20704, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }
    else if (indexPrecipitation.getStandardValue().value() < 6.0)
    {
      addMessage(20707, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    if (!stormSize.isSet())
    {
      addMessage(20705, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }
    else if (stormSize.getStatus() != 0)
    {
      addMessage(20706, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    // Get the time window.
    try
    {
      // A null current record or time value throws NullPointerException, which skips the remaining
      // time checks with a logged warning and adds no error.
      int intervalMinutes = getCurrentRecord().getTimeInterval();
      final HecTime startDate = new HecTime(getCurrentRecord()
          .getEndTime());
      startDate.subtract(getCurrentRecord().getStartTime());
      // The HecTime difference is divided by 60 before comparison with 96, and any smaller result
      // is reported as an error quoting that figure.
      int duration = startDate.value() / 60;
      if (duration < 96)
      {
        Object[] arguments =
        {
          Integer.toString(duration)
        };
        addMessage(20702, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++errors;
      }

      // Standard project storms allow the time interval to be any of
      // 1, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, or 360
      if (intervalMinutes != 1 &&
          intervalMinutes != 5 &&
          intervalMinutes != 6 &&
          intervalMinutes != 10 &&
          intervalMinutes != 12 &&
          intervalMinutes != 15 &&
          intervalMinutes != 20 &&
          intervalMinutes != 30 &&
          intervalMinutes != 60 &&
          intervalMinutes != 120 &&
          intervalMinutes != 180 &&
          intervalMinutes != 360)
      {
        addMessage(20708, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++errors;
      }

    }
    catch (final NullPointerException keepGoing)
    {
      LOGGER.log(Level.WARNING, keepGoing, keepGoing::getMessage);
    }

    errors += super.validate(logInputs);
    return errors;
  }

  /**
   * Write the standard project storm parameters to file. First write the
   * common storm parameters. Then write the standard project storm
   * parameters, including the index precipitation and storm size.
   *
   * @param output The write buffer to write text into.
   * @return The result of the base summary.
   */
  @Override
  public synchronized int writeSummary(PrintWriter output)
  {
    // The block opens with a blank line and a header, followed by the shared base parameters.
    output.println();
    output.println("Precip Method Parameters: Standard Project Storm");
    writeBaseParameters(output);

    // Both values are printed with 2 decimals.
    output.println("     Index Precipitation: "
        + indexPrecipitation.format(2));
    output.println("     Storm Size: " + stormSize.format(2));

    // The flag line appears only when the flag is set, so its absence means the flag is off.
    if (useSwdDistribution)
    {
      output.println("     Use SWD Distribution: Yes");
    }

    // End: closes this method's block before the base class writes its own summary, whose result
    // is returned.
    output.println("End:");
    return super.writeSummary(output);
  }

  /**
   * Notify the children that the storm area has changed.
   */
  private void notifyStormSizeChanged()
  {
    // Dependents are refreshed before children are notified.
    refreshDependents();

    // A child that is not a StandardProjectHandler fails the cast; the exception is logged and the
    // loop moves on to the next child.
    Iterator<?> iterator = getChildItems().iterator();
    // One copy of the storm size is made and shared by every child.
    final ParamRange newSize = new ParamRange(stormSize);

    while (iterator.hasNext())
    {
      try
      {
        final StandardProjectHandler child =
            (StandardProjectHandler) iterator.next();
        child.onStormSizeChanged(newSize);
      }
      catch (final ClassCastException exception)
      {
        LOGGER.log(Level.WARNING, exception, exception::getMessage);
      }
    }
  }

  /**
   * Notify the children that the index precipitation has changed.
   */
  private void notifyIndexPrecipitationChanged()
  {
    refreshDependents();

    Iterator<?> iterator = getChildItems().iterator();
    // As with storm size, a single copy of the index precipitation is passed to all children.
    final ParamRange newParam = new ParamRange(indexPrecipitation);

    while (iterator.hasNext())
    {
      try
      {
        final StandardProjectHandler child =
            (StandardProjectHandler) iterator.next();
        child.onIndexPrecipitationChanged(newParam);
      }
      catch (final ClassCastException exception)
      {
        LOGGER.log(Level.WARNING, exception, exception::getMessage);
      }
    }
  }

  /**
   * Notify the children that the SWD distribution flag has changed.
   */
  private void notifySwdChanged()
  {
    refreshDependents();

    Iterator<?> iterator = getChildItems().iterator();
    while (iterator.hasNext())
    {
      try
      {
        final StandardProjectHandler child =
            (StandardProjectHandler) iterator.next();
        // Children receive the flag's current value.
        child.onSwdChanged(useSwdDistribution);
      }
      catch (final ClassCastException exception)
      {
        LOGGER.log(Level.WARNING, exception, exception::getMessage);
      }
    }
  }
}
