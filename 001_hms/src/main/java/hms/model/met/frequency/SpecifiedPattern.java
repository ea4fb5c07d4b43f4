/*
 * Builds a storm hyetograph from a named cumulative-percentage table, spreading the storm depth
 * over a duration in hours by reading the table's percent at each step's share of that duration.
 * The table is found lazily through the model registry and cached until the pattern name changes.
 * At that point the PatternCurveBuilder is rebuilt and PatternChangeListener children are
 * notified; duration changes go to the same children. Validation requires a set, well-parsed
 * duration and a table whose x values start and bottom out at 0 and end and peak at 100. Records,
 * summary and data dependencies all use the same pattern name.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.Dimension2;
import hms.model.data.DataComparators;
import hms.util.PropertyEntry;
import hms.model.Parameter2;
import hms.model.SamplerParameter;
import hms.model.data.ModelRegistry;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The parameters and methods for the specified pattern storm method.
 */
public class SpecifiedPattern extends PrecipListener
{

  /** The storm duration parameter, in hours. */
  private ParamRange stormDuration;

  /** The name of the pattern table. */
  private SamplerParameter patternName;

  /** The cumulative percentage table named by the pattern. */
  private TableData percentTable;

  /** The hyetograph builder for this storm. */
  private PatternCurveBuilder patternCurve;

  /**
   * Create a SpecifiedPattern method from its parent storm.
   * @param parent The parent storm.
   */
  public SpecifiedPattern(HypotheticalStorm parent)
  {
    super(parent);

    // The duration defaults to a 1 to 300 range in hours with no physical dimension; the table and
    // builder stay null until a name is set or the table is first needed.
    stormDuration = new ParamRange(1d, 300d, 1, Dimension2.NON_DIMENSIONAL, "HR", "HR");
    patternName = new SamplerParameter(HypotheticalStormParameter.STORM_PATTERN);

    percentTable = null;
    patternCurve = null;
  }

  public SpecifiedPattern(SpecifiedPattern source, HypotheticalStorm parent)
  {
    super(source, parent);

    this.stormDuration = new ParamRange(source.getStormDuration());
    this.patternName = new SamplerParameter(source.patternName);
    // Copies take only the duration and pattern name; the cached table and builder stay null so
    // they are resolved for this copy.
    this.percentTable = null;
    this.patternCurve = null;
  }

  @Override
  public void dispose()
  {
    if (patternCurve != null)
    {
      patternCurve.dispose();
      patternCurve = null;
    }

    super.dispose();
  }

  /**
   * Get the method type.
   * @return The method type.
   */
  @Override
  public StormPatternType getMethodType()
  {
    return StormPatternType.SPECIFIED_PATTERN;
  }

  @Override
  protected int getDurationMinutes()
  {
    // The hours are multiplied by 60, so a 6 hour storm yields 360 minutes.
    return getStormDuration().getHours() * 60;
  }

  @Override
  public synchronized void setDuration(final int duration)
  {
    super.setDuration(duration);
    // The null check guards calls made while stormDuration is not yet assigned.
    if (stormDuration != null) stormDuration.setDecimals(duration);
  }

  @Override
  public int validate(MessageLog log)
  {
    // Base-class errors are counted first and pattern errors are added to them.
    int errors = super.validate(log);
    final ParamRange duration = getStormDuration();
    if (!duration.isSet())
    {
      log.addMessage(23600, new Object[0],
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }
    else if (duration.getStatus() != 0)
    {
      log.addMessage(23601, new Object[0],
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }

    final String patternName = getPatternName();
    if (patternName == null || patternName.isEmpty())
    {
      log.addMessage(23602, new Object[0],
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }
    else
    {
      // The table checks run only when the name resolves, since each of them reads the table.
      final TableData percent = getPercentTable();

      if (percent == null)
      {
        Object[] args = { patternName };
        log.addMessage(23603, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++errors;
      }
      else
      {
        final int VALID = 1;
        errors += percent.countIssues();
        boolean isValid = percent.hasValidValues(2, VALID);

        double minX = percent.minimum(2);
        double startX = percent.startValue(2);
        double maxX = percent.maximum(2);
        double endX = percent.endValue(2);

        if (!isValid)
        {
          Object[] args = { patternName };
          log.addMessage(23604, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++errors;
        }

        // The cumulative table must both start at and bottom out at 0, so a first x value of 5
        // fails even when the values are otherwise valid.
        if (minX != 0.0 || startX != 0.0)
        {
          Object[] args = { patternName };
          log.addMessage(23605, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++errors;
        }
        // The table must likewise end at and peak at exactly 100, so a table ending at 99.5 adds
        // one error.
        if (maxX != 100.0 || endX != 100.0)
        {
          Object[] args = { patternName };
          log.addMessage(23606, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++errors;
        }
      }
    }

    return errors;
  }

  /**
   * Returns a leading zero followed by one value per step, each being the depth gained during that
   * step. For example, 360 minutes at a 60 minute step gives 7 slots. At step 1 the time share is
   * 100*60/360, about 16.7; if the table reads 20 there and the storm depth is 10, the cumulative
   * depth is 2.0 and result[1] is 2.0. If the table reads 35 at step 2 and 50 at step 3, result[3]
   * is 1.5.
   */
  @Override
  protected double[] computeHyetograph(final int digitalStep)
  {
    final int totalDuration = getDurationMinutes();
    // The steps that cover the duration (the last one may be partial), plus one extra slot for time zero.
    final int stepCount = (totalDuration + digitalStep - 1) / digitalStep + 1;
    double[] result = new double[stepCount];
    double priorDepth = 0.0;
    result[0] = priorDepth;

    final TableData percent = getPercentTable();
    int elapsedTime = digitalStep;
    double endDepth = priorDepth;

    final int Y_COLUMN = 2;
    final double precipitation =
      getDepthParam().getHecValue().value();
    // The depth parameter passes through scaleDepth before it is distributed.
    final double stormDepth = scaleDepth(precipitation);

    for (int i = 1; i < stepCount; ++i)
    {
      priorDepth = endDepth;

      // Elapsed time as a percentage of the storm duration is the x value looked up in the table.
      final double timeFraction =  100.0 * Math.min(elapsedTime, totalDuration) / totalDuration;
      final double fraction = percent.interpolate(timeFraction, Y_COLUMN);
      endDepth = stormDepth * fraction / 100.0;
      // Each entry holds the increase over the previous cumulative depth, not the cumulative depth
      // itself.
      double delta = endDepth - priorDepth;

      result[i] = delta;
      elapsedTime += digitalStep;
    }

    return result;
  }

  /**
   * Get the table named after the storm pattern.
   * @return The cumulative percentage table.
   */
  private TableData getPercentTable()
  {
    // A null lookup result is not remembered, so an unresolved name is looked up again on the next
    // call.
    if (percentTable == null)
    {
      percentTable =
          hms.model.data.ModelRegistry
              .findPointAlt(getPatternName(), PairedDataType.PERCENT_TABLE);
    }
    return percentTable;
  }

  /**
   * Get the length of this storm's duration.
   * @return The storm duration parameter.
   */
  public synchronized ParamRange getStormDuration()
  {
    // Callers receive a new ParamRange rather than the field itself.
    return new ParamRange(stormDuration);
  }

  /**
   * Set the storm duration. The units are always in hours.
   * @param param The parameter containing duration and units.
   */
  public synchronized void setStormDurationValue(final HecDouble param)
  {
    // An unchanged value returns without notifying children.
    if (this.stormDuration.getHecDouble().equals(param))
    {
      return;
    }

    stormDuration.setHecValue(param);

    propagateStormDuration(stormDuration);
  }

  /**
   * Set the storm duration from a string.
   * @param units The text of the duration.
   */
  public synchronized void setStormDurationUnits(final String units)
  {
    // The current text is compared case-insensitively with the new text, and a match skips parsing
    // and notification.
    if (stormDuration.toString().equalsIgnoreCase(units))
    {
      return;
    }

    stormDuration.setFromString(units);
    propagateStormDuration(stormDuration);
  }

  /**
   * Get the name of the percentage precipitation table.
   * @return The name as a string.
   */
  public synchronized String getPatternName()
  {
    return patternName.getValue();
  }

  /**
   * Set the name of the percentage precipitation table.
   * @param name The name of the table in the model pool.
   */
  @Override
  public synchronized void setPatternName(final String name)
  {
    // An equal name, null included, returns before the cache and builder are touched.
    if (Objects.equals(this.patternName.getValue(), name))
    {
      return;
    }

    this.patternName.setValue(name);
    // The old table and builder belong to the previous name, so they are dropped before the new
    // one is resolved.
    percentTable = null;

    if (patternCurve != null)
    {
      patternCurve.dispose();
    }
    patternCurve = null;

    final TableData data = getPercentTable();
    if (data != null)
    {
      // A builder exists only while the name resolves to a table.
      patternCurve = new PatternCurveBuilder(this, data);
    }

    // Children hear of the new name even when no table was found.
    propagatePatternName(patternName.getValue());
  }

  /**
   * Recieve notification that data has been edited and renamed in the model
   * pool. If the old name matches the pattern name, then we update to the
   * new name.
   * @param oldName The previous name of the data.
   * @param newName The new name of the data.
   * @param type The type of the data.
   * @return The number of changed references.
   */
  @Override
  public int onDataChanged(String oldName,
                           String newName,
                           PairedDataType type)
  {
    // Only percent-table renames that match the pattern name under the data manager's name matcher
    // count here. Each match goes through setPatternName so the cache, builder and children
    // follow, and this override counts only its own match.
    int counted = 0;
    if (type.equals(PairedDataType.PERCENT_TABLE))
    {
      final String dataName = getPatternName();
      if (dataName != null && dataName.length() > 0 &&
          DataComparators.getComparator().equals(oldName, dataName))
      {
        setPatternName(newName);
        ++counted;
      }
    }
    return counted;
  }

  /**
   * Get a list of the method's data items.
   * @return A list of the data items.
   */
  @Override
  public List<Parameter2<?>> getDataItems()
  {
    // The pattern name is the method's only data item, returned in an immutable list.
    return List.of(patternName);
  }

  /**
   * Add your owned data to the data set.
   * Declare that you are requesting this data.
   * @param requestor The shared data set.
   */
  @Override
  public void addDataDependencies(DataSet requestor)
  {
    super.addDataDependencies(requestor);
    final String patternName = getPatternName();

    // A null or empty name registers no reference.
    if (patternName != null && patternName.length() > 0)
    {
      requestor.addReference(new DataReference(requestor, patternName,
                                               PairedDataType.PERCENT_TABLE));
    }
  }

  @Override
  public void writeSummary(PrintWriter output)
  {
    super.writeSummary(output);
    final ParamRange duration = getStormDuration();
    // The duration line is written only when the duration is set.
    if (duration.isSet())
    {
      output.println("     Storm Duration: " + duration);
    }

    final String patternname = getPatternName();
    if (patternname != null && patternname.length() > 0)
    {
      output.println("     Pattern Name: " + patternname);
    }
  }

  @Override
  public void readRecords(List<PropertyEntry> records)
  {
    // One temporary range at precision 2 parses each StormDuration text before its value is
    // applied through the setter.
    final ParamRange durationRange = new ParamRange();
    durationRange.setPrecision(2);

    for (PropertyEntry entry : records)
    {
      // Entries consumed elsewhere are skipped, and this loop reads through all remaining records
      // without stopping at an End entry.
      if (entry.processed) continue;

      if (entry.name.equalsIgnoreCase("StormDuration"))
      {
        durationRange.setFromString(entry.value);
        setStormDurationValue(durationRange.getHecDouble());
        entry.processed = true;
      }
      else if (entry.name.equalsIgnoreCase("PatternName"))
      {
        setPatternName(entry.value);
        entry.processed = true;
      }
    }
  }

  private List<PatternChangeListener> getChildren()
  {
    // Keeps only the child items that are PatternChangeListener instances.
    List<PatternChangeListener> children = new ArrayList<>();
    for (ListenerNotifier child: getChildItems())
    {
      if (child instanceof PatternChangeListener)
      {
        children.add((PatternChangeListener) child);
      }
    }
    return children;
  }

  /**
   * Notify children that the storm duration has changed.
   * @param stormDuration The new value of the duration parameter.
   */
  private void propagateStormDuration(final ParamRange stormDuration)
  {
    final List<PatternChangeListener> children = getChildren();
    for (PatternChangeListener child : children)
    {
      // Every listener receives the live stormDuration field, not the copy that getStormDuration
      // hands out.
      child.onStormDurationChanged(stormDuration);
    }
  }

  /**
   * Notify children that the pattern name has changed.
   * @param patternName The new pattern name.
   */
  private void propagatePatternName(final String patternName)
  {
    final List<PatternChangeListener> children = getChildren();
    for (PatternChangeListener child : children)
    {
      child.onPatternNameChanged(patternName);
    }
  }
}
