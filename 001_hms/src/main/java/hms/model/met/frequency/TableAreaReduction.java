/*
 * Scales precipitation values by a single area-reduction factor, looked up by the storm's depth
 * parameter in a paired-data table named by a sampler parameter. The table is found lazily through
 * the model registry and cached until the name changes. A rename also rebuilds the AreaReducer and
 * notifies every TableNameListener child and the owner's dependents. Validation checks the name,
 * the table's presence and values, and the depth against the table's index-2 range: a depth below
 * the range only warns, but one above it is an error. Record reading, summary writing and
 * data-dependency registration all key off the same table name.
 */
package hms.model.met.frequency;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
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
 * An area reduction method that retrieves the reduction parameters
 * from a table. The value of the area reduction table depends on the
 * depth parameter. For the general method see
 * {@link DepthAreaReduction}. The parameters of a depth-area
 * reduction may be separated into two principle categories, the
 * depth parameters and the area reduction table.
 */
public class TableAreaReduction extends DepthAreaReduction
{

  /** Area reduction index table name. */
  private final SamplerParameter tableName;

  /** The data set containing the area reduction table. */
  private TableData reductionTable;

  /** The area reducer built from the reduction table. */
  private AreaReducer reducer;

  /**
   * Construct a table area reduction with default parameters.
   *
   */
  public TableAreaReduction(BasePrecipMethod owner)
  {
    // The name starts from the storm area reduction curve definition; no table or reducer is
    // resolved until a name is set or the table is first needed.
    super(owner);
    tableName =
        new SamplerParameter(HypotheticalStormParameter.STORM_AREA_REDUCTION_CURVE);
  }

  public TableAreaReduction(TableAreaReduction source,
                            BasePrecipMethod owner)
  {
    super(owner);
    // Only the table name is taken from the source; the cached table and reducer stay null so they
    // are resolved again for this copy.
    tableName = new SamplerParameter(source.tableName);
  }

  @Override
  public void dispose()
  {
    // The reducer is released and nulled before the base class is disposed, so a second dispose
    // does not repeat it.
    if (reducer != null)
    {
      reducer.dispose();
      reducer = null;
    }
    super.dispose();
  }

  @Override
  public RainfallType getMethodType()
  {
    return RainfallType.USER_SPECIFIED;
  }

  /**
   * Multiplies every input value by one factor chosen by where the depth falls against the table's
   * extremes in the storm's unit system: above the maximum it uses the table's end value, inside the range an
   * interpolated value, and below the minimum the default 1.0. For example, with a range of 10 to
   * 100, a depth of 50 and an interpolated factor of 0.9 turn {2.0, 4.0} into {1.8, 3.6}, while a
   * depth of 5 returns {2.0, 4.0}.
   */
  @Override
  public double[] applyReduction(double[] sums,
                                 double[] input)
  {
    // A new array is returned, so the input array is never written to.
    final double[] result = new double[input.length];
    final double depth = getDepthParam().getHecValue().value();

    final TableData table = getReductionTable();
    final int system = getOwner().getUnitSystem();
    final double maximum = table.maximum(system);
    final double minimum = table.minimum(system);
    double factor = 1.0;

    if (depth > maximum)
    {
      factor = table.endValue(system);
    }
    else if (depth >= minimum)
    {
      factor = table.interpolate(depth, system);
    }

    for (int i = 0; i < input.length; ++i)
    {
      result[i] = factor * input[i];
    }

    return result;
  }

  /** Used to read in the reduction table on request and store in
      reductionTable. */
  private TableData getReductionTable()
  {
    // The lookup runs only while the cache is null, so a name the registry cannot resolve is
    // looked up again on every call; setTableName clears the cache.
    if (reductionTable == null)
    {
      reductionTable = hms.model.data.ModelRegistry.findPointAlt(getTableName(),
                                         PairedDataType.AREA_REDUCTION_FACTOR);
    }
    return reductionTable;
  }

  @Override
  public void writeSummary(PrintWriter output)
  {
    output.println("     Depth-Area Reduction Method: " + getMethodType());

    final String tableName = getTableName();
    // The table line is written only for a non-empty name.
    if (tableName != null && tableName.length() > 0)
    {
      output.println("     Reduction Table Name: " + tableName);
    }
  }

  @Override
  public void readRecords(List<PropertyEntry> records)
  {

    for (PropertyEntry entry : records)
    {
      // Entries already consumed are skipped, and only a case-insensitive ReductionTableName match
      // is consumed here.
      if (entry.processed) continue;

      if (entry.name.equalsIgnoreCase("ReductionTableName"))
      {
        setTableName(entry.value);
        entry.processed = true;
      }
      else if (entry.name.equalsIgnoreCase("End"))
      {
        // Reading stops at the first unprocessed End entry, so any later records are left
        // unprocessed.
        break;
      }
    }
  }

  @Override
  public int validate(MessageLog log)
  {
    // Each problem adds one to the count: a missing name, an unresolved table, the table's own
    // counted issues, invalid values at index 2, and a depth above the table maximum. The checks
    // after the name run only when the table resolves, since they all read it.
    int errors = 0;
    final String reductionName = getTableName();
    if (reductionName == null || reductionName.isEmpty())
    {
      log.addMessage(23500, new Object[0],
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errors;
    }
    else
    {
      final TableData reduction = getReductionTable();
      if (reduction == null)
      {
        Object[] args = {reductionName};
        log.addMessage(23501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++errors;
      }
      else
      {
        final int DEQ = 0;
        errors += reduction.countIssues();
        if (!reduction.hasValidValues(2, DEQ))
        {
          Object[] args = {reductionName};
          log.addMessage(23502, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++errors;
        }

        // A depth below the table minimum only raises a warning inside checkReductionLimits
        // without failing it, so it adds no error here.
        if (!checkReductionLimits())
        {
          ++errors;
        }
      }
    }
    return errors;
  }

  /**
   * Check that the parameters are within the limits.
   * @return True if the parameters are within the limits.
   */
  @Override
  boolean checkReductionLimits()
  {
    // Starts from the base class result and can only turn it false, which happens when a set depth
    // exceeds the table maximum. A depth under the minimum only warns, matching applyReduction,
    // which then leaves values unscaled.
    final ParamRange depthParam = getDepthParam();

    boolean useable = super.checkReductionLimits();
    final String reductionName = getTableName();
    final TableData reduction = getReductionTable();

    double dataValue = reduction.minimum(2);
    // Each range is a copy of the depth parameter holding the table limit, so the message reports
    // the limit through that parameter beside the depth value and its units.
    ParamRange range = new ParamRange(depthParam);
    range.setValue(dataValue, 2);
    // An unset depth skips both comparisons and produces no message.
    if (depthParam.isSet() && depthParam.getHecValue().value() < dataValue)
    {
      ErrorProcessor.notifyError(23504, new Object[] {
              reductionName,
              Double.valueOf(depthParam.getDoubleValue()),
              depthParam.getUnits(),
              Double.valueOf(range.getDoubleValue())
      }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    dataValue = reduction.maximum(2);
    range = new ParamRange(depthParam);
    range.setValue(dataValue, 2);
    if (depthParam.isSet() && depthParam.getHecValue().value() > dataValue)
    {
      ErrorProcessor.notifyError(23503, new Object[] {
              reductionName,
              Double.valueOf(depthParam.getDoubleValue()),
              depthParam.getUnits(),
              Double.valueOf(range.getDoubleValue())
      }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      useable = false;
    }

    return useable;
  }

  /**
   * Get the name of the reduction table.
   * @return The name of the curve table.
   */
  public synchronized String getTableName()
  {
    return tableName.getValue();
  }

  /**
   * Set the name of the reduction table.
   * @param name The name of the curve table.
   */
  public synchronized void setTableName(final String name)
  {
    // Setting the current name again, null included, returns at once without clearing the cache or
    // notifying children.
    if (Objects.equals(name, tableName.getValue()))
    {
      return;
    }

    tableName.setValue(name);
    // The cached table and the old reducer belong to the previous name, so both are dropped before
    // the new name is resolved.
    reductionTable = null;

    if (reducer != null)
    {
      reducer.dispose();
      reducer = null;
    }

    final TableData data = getReductionTable();
    // A new AreaReducer is built only when the registry resolves the name; otherwise reducer stays
    // null.
    if (data != null)
    {
      reducer = new AreaReducer(this, data);
    }

    // Children and the owner's dependents are told of the change even when no table was found.
    propagateTableName(tableName.getValue());

  }

  /**
   * Receive the name of the data that changed.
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
    int counter = super.onDataChanged(oldName, newName, type);

    // Only area-reduction-factor renames are matched here, after the base class has counted its
    // own. A match under the data manager's name matcher goes through setTableName, so the cache,
    // reducer and children follow, and adds one to the count.
    if (type.equals(PairedDataType.AREA_REDUCTION_FACTOR))
    {
      final String dataName = getTableName();
      if (dataName != null && dataName.length() > 0
          && DataComparators.getComparator().equals(oldName, dataName))
      {
        setTableName(newName);
        ++counter;
      }
    }
    return  counter;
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
    final String reductionTable = getTableName();

    // Only a non-empty name registers a reference, so an unnamed method declares no table
    // dependency.
    if (reductionTable != null && reductionTable.length() > 0)
    {
      requestor.addReference(new DataReference(requestor,
              reductionTable, PairedDataType.AREA_REDUCTION_FACTOR));
    }
  }

  private List<TableNameListener> getChildren()
  {
    // Keeps, in their existing order, only the child items that are TableNameListener instances.
    List<TableNameListener> children = new ArrayList<>();
    for (ReductionChild child: getChildItems())
    {
      if (child instanceof TableNameListener)
      {
        children.add((TableNameListener) child);
      }
    }
    return children;
  }

  /**
   * Inform the children that the table name has changed.
   * @param name The name of the reduction table.
   */
  private void propagateTableName(String name)
  {
    final List<TableNameListener> children = getChildren();
    for (TableNameListener child: children)
    {
      child.onTableNameChanged(name);
    }

    // After the listeners, the owner refreshes its dependents once per change.
    getOwner().refreshDependents();
  }

  @Override
  List<Parameter2<?>> getParameters()
  {
    // The table name is the only parameter, returned in an immutable list.
    return List.of(tableName);
  }
}
