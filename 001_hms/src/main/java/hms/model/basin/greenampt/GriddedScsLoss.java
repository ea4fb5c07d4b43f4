/*
 * Implements the gridded SCS curve number loss method for one subbasin. It holds a potential
 * retention scale factor, an initial abstraction ratio and the name of a curve number grid; the
 * grid record is looked up lazily through ModelRegistry and cached in curveNumberGrid. Changing
 * the grid name under stateLock drops the cached grid and rebuilds the CurveNumberLink, then
 * notifies LossObserver listeners after the lock is released. Property records, copyFrom and
 * setParameterValue all go through the same setters, and countErrors checks both parameters and
 * the grid before a run. getValueAt samples the grid either at a transformed map location or at
 * cell indices.
 */
package hms.model.basin.greenampt;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.ElementKind;
import hms.model.ParameterOwner;
import hms.model.Parameter2;
import hms.model.basin.BasinChild;
import hms.model.basin.BasinLink;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.datasource.DataSource;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.terrain.projection.TransformCache;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.d.RecordHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class GriddedScsLoss
  extends BasinElement
{
  private static final Logger LOGGER = Logger.getLogger(
    GriddedScsLoss.class.getName());
  /**
   * Shared template for the initial abstraction ratio, built with 0.0 and 1.0 as its range ends;
   * the constructors and createParameterByName copy it rather than use it directly.
   */
  private static final DoubleParameter initialAbstractionParam =
    new DoubleParameter(
    GriddedScsLossParameter.INITIAL_ABSTRACTION_RATIO,
    new ParamRange(0.0D, 1.0D,
    4, Dimension2.NON_DIMENSIONAL, "", ""));

  /**
   * Template for the potential retention scale factor, with 0.0 and 10.0 as range ends; each
   * instance works on its own copy.
   */
  private static final DoubleParameter scaleFactorParam = new DoubleParameter
    (GriddedScsLossParameter.POTENTIAL_RETENTION_SCALE_FACTOR,
     new ParamRange(0.0D, 10.0D,
    4, Dimension2.NON_DIMENSIONAL, "", ""));

  /**
   * Templates searched by name in createParameterByName; filled once by the static block below.
   */
  private static final List<Parameter2<?>> PARAMETERS = new ArrayList<>();
  protected DoubleParameter potentialRetentionParam;
  protected DoubleParameter initialAbstractionRatioParam;
  protected String curveNumberGridName;
  /**
   * Lazily looked-up record for curveNumberGridName. It is cleared when the name changes or the
   * element is disposed, and countErrors or getCurveNumberGrid look it up again on next use.
   */
  protected GridRecord curveNumberGrid;
  /**
   * Caches coordinate transforms requested by getValueAt, keyed by source and grid coordinate
   * system names; cleared on dispose.
   */
  private final TransformCache lookupCache;
  /**
   * Link to the registered curve number record, set only when the name matched a registered
   * record. It is detached before it is replaced or dropped.
   */
  private CurveNumberLink curveNumberLink;

  static
  {
    PARAMETERS.add(initialAbstractionParam);
    PARAMETERS.add(scaleFactorParam);
  }

  /**
   * Builds a fresh element with defaults: scale factor 1.0, initial abstraction ratio 0.2,
   * impervious value 0.0 and no grid. Every parameter is given the link's index.
   */
  public GriddedScsLoss(BasinLink l)
  {
    super(l);

    int i = l.getIndex();

    this.potentialRetentionParam = new DoubleParameter(scaleFactorParam);
    this.potentialRetentionParam.setIndex(i);

    this.initialAbstractionRatioParam = new DoubleParameter(
      initialAbstractionParam);
    this.initialAbstractionRatioParam.setIndex(i);

    this.imperviousParam = new DoubleParameter(
      ElementKind.UNDEFINED, new ParamRange());
    this.imperviousParam.setIndex(i);
    this.imperviousParam.setValue(new HecDouble(0.0D, -1));

    this.potentialRetentionParam.setValue(new HecDouble(1.0D, 1));
    this.initialAbstractionRatioParam.setValue
      (new HecDouble(0.2D, 1));

    this.curveNumberGridName = "";
    this.curveNumberGrid = null;

    this.lookupCache = new TransformCache();
    this.curveNumberLink = null;
  }

  /**
   * Copies the other element's parameters and grid name, but not its cached grid, link or
   * transform cache. The link is rebuilt here from the registry, so a name with no registered
   * record leaves curveNumberLink null.
   */
  public GriddedScsLoss(GriddedScsLoss other, BasinLink l)
  {
    super(other, l);

    this.potentialRetentionParam =
      new DoubleParameter(other.getPotentialRetentionParam());
    this.initialAbstractionRatioParam =
      new DoubleParameter(other.getInitialAbstractionRatioParam());

    this.curveNumberGridName = other.curveNumberGridName;
    this.curveNumberGrid = null;
    this.lookupCache = new TransformCache();
    this.curveNumberLink = null;

    // A null or empty name means no grid was chosen, so no registry lookup is made.
    if (this.curveNumberGridName == null ||
      this.curveNumberGridName.length() <= 0)
    {
      return;
    }

    GridRecord gRecord = ModelRegistry.findRecord(
      this.curveNumberGridName, GridType.SCS_CURVE_NUMBER);

    if (gRecord != null)
    {
      this.curveNumberLink = new CurveNumberLink(this, gRecord);
    }
  }

  /**
   * Detaches the link and drops the cached grid and cached transforms before the superclass
   * dispose runs.
   */
  @Override
  public void dispose()
  {
    if (this.curveNumberLink != null)
    {
      this.curveNumberLink.detach();
      this.curveNumberLink = null;
    }

    this.curveNumberGrid = null;
    this.lookupCache.clear();
    super.dispose();
  }

  @Override
  public void createAccumulator()
  {
    this.accumulator = new LossAccumulator(this);
  }

  private DoubleParameter getPotentialRetentionParam()
  {
    return this.potentialRetentionParam;
  }

  private DoubleParameter getInitialAbstractionRatioParam()
  {
    return this.initialAbstractionRatioParam;
  }

  /**
   * Replaces the name only if either name is null or the name comparator finds them different; an
   * equal name changes nothing and sends no notification. The name, cached grid and link change
   * together under stateLock.
   */
  public void setCurveNumberGridName(String name)
  {
    boolean refreshLink = false;
    this.stateLock.lock();

    try
    {
      if ((this.curveNumberGridName == null) || (name == null) ||
        (DataComparators.getNameComparator().compare(this.curveNumberGridName, name) != 0))
      {
        this.curveNumberGridName = name;
        // Clearing the cache forces the next lookup to use the new name instead of returning the
        // old record.
        this.curveNumberGrid = null;

        // The old link is detached before a new one is made, so at most one link exists at a time.
        if (this.curveNumberLink != null)
        {
          this.curveNumberLink.detach();
          this.curveNumberLink = null;
        }

        if ((this.curveNumberGridName != null) &&
          (this.curveNumberGridName.length() > 0))
        {
          GridRecord gRecord = ModelRegistry.findRecord(
            this.curveNumberGridName, GridType.SCS_CURVE_NUMBER);

          if (gRecord != null)
          {
            this.curveNumberLink = new CurveNumberLink(this, gRecord);
          }
        }

        // The refresh is deferred so that refreshCurveNumberLink and the observer callbacks run
        // without stateLock held.
        refreshLink = true;
      }
    }
    finally
    {
      this.stateLock.unlock();
    }

    if (refreshLink)
    {
      refreshCurveNumberLink();
    }
  }

  /**
   * The text and value setters for both parameters hand off to the base apply methods and return
   * whatever those report.
   */
  public int setPotentialRetentionText(String text)
  {
    return applyParameterText(getPotentialRetentionParam(), text);
  }

  public int setPotentialRetentionValue(HecDouble val)
  {
    return applyParameterValue(getPotentialRetentionParam(), val);
  }

  public int setInitialAbstractionRatioText(String text)
  {
    return applyParameterText(getInitialAbstractionRatioParam(), text);
  }

  public int setInitialAbstractionRatioValue(HecDouble val)
  {
    return applyParameterValue(getInitialAbstractionRatioParam(), val);
  }

  /**
   * Keeps both parameter indices in step with the element's index before the superclass updates
   * its own.
   */
  @Override
  public synchronized void setIndex(int index)
  {
    getPotentialRetentionParam().setIndex(index);
    getInitialAbstractionRatioParam().setIndex(index);

    super.setIndex(index);
  }

  public String getCurveNumberGridName()
  {
    this.stateLock.lock();

    try
    {
      return this.curveNumberGridName;
    }
    finally
    {
      this.stateLock.unlock();
    }
  }

  /**
   * Under stateLock, returns a new ParamRange built from the parameter's range, so the caller
   * never receives the parameter's own range object.
   */
  public ParamRange getPotentialRetentionParamValue()
  {
    this.stateLock.lock();

    try
    {
      ParamRange range = new ParamRange(
        getPotentialRetentionParam().getParamRange());

      return range;
    }
    finally
    {
      this.stateLock.unlock();
    }
  }



  public ParamRange getInitialAbstractionRatioParamValue()
  {
    this.stateLock.lock();

    try
    {
      ParamRange range = new ParamRange(
        getInitialAbstractionRatioParam().getParamRange());

      return range;
    }
    finally
    {
      this.stateLock.unlock();
    }
  }

  @Override
  public LossMethodType getMethodType()
  {
    return LossMethodType.GRIDDED_SCS_LOSS;
  }

  /**
   * Adds this element's problems to the superclass count. A parameter that is not required only
   * produces a note and is not counted; a required one with a nonzero status counts one error. A
   * missing name, a record that cannot be found or an unavailable record each count one, and an
   * available time-series grid adds whatever checkCoverage returns. Example: a required scale
   * factor with a bad status plus an empty grid name add 2 to the superclass count.
   */
  @Override
  public int countErrors()
  {
    int errorCount = super.countErrors();
    // The subbasin name is the only argument of the parameter messages and the missing-name
    // message.
    Object[] args = new Object[1];
    args[0] = subbasin.getName();

    ParamRange retentionRange = getPotentialRetentionParam().getParamRange();
    if (!retentionRange.isRequired())
    {
      addMessage(40480, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
    else if (retentionRange.getStatus() != 0)
    {
      addMessage(40481, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }

    ParamRange ratioRange = getInitialAbstractionRatioParam().getParamRange();
    if (!ratioRange.isRequired())
    {
      addMessage(40482, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }
    else if (ratioRange.getStatus() != 0)
    {
      addMessage(40483, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }


    if (this.curveNumberGridName.length() == 0)
    {
      addMessage(40485, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errorCount++;
    }
    else
    {
      // Looks up and caches the record as a side effect, so later calls skip the lookup.
      if (this.curveNumberGrid == null)
      {
        this.curveNumberGrid = ModelRegistry.getRecordStore().getGridRecord(this.curveNumberGridName, GridType.SCS_CURVE_NUMBER);
      }

      if (this.curveNumberGrid == null)
      {
        Object[] gridArgs = new Object[2];
        gridArgs[0] = this.curveNumberGridName;
        gridArgs[1] = subbasin.getName();
        addMessage(40487, gridArgs,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errorCount++;
      }
      else if (this.curveNumberGrid.checkAllRecords(true))
      {
        // Only time-series grids are checked against the time window here; a static grid passes
        // once it is available.
        if (this.curveNumberGrid.isTimeSeries())
        {
          errorCount += this.curveNumberGrid.checkCoverage(getTimeWindow());
        }
      }
      else
      {
        Object[] gridArgs = new Object[2];
        gridArgs[0] = this.curveNumberGridName;
        gridArgs[1] = subbasin.getName();
        addMessage(40486, gridArgs,
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        errorCount++;
      }

    }

    // This check is separate from the ones above: it applies to any grid that was found, time
    // series or not, whenever the control specs define a time window.
    if ((subbasin.getSimulation().getControlSpecs().hasTimeWindow()) && (this.curveNumberGrid != null))
    {
      if (!DataTimeUtil.covers(this.curveNumberGrid.getGridInfo(),
        subbasin.getSimulation().getControlSpecs().getTimeWindow()))
      {
        Object[] gridArgs = new Object[2];
        gridArgs[0] = this.curveNumberGridName;
        gridArgs[1] = subbasin.getName();
        addMessage(40488, gridArgs,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        errorCount++;
      }

    }

    return errorCount;
  }

  @Override
  public boolean isUsable()
  {
    return true;
  }

  /**
   * Follows a rename of the referenced curve number grid by taking the new name, which rebuilds
   * the link and notifies observers. The returned count grows by one for each reference updated.
   */
  @Override
  public int onItemRenamed(String oldName, String newName, GridType gType)
  {
    int i = super.onItemRenamed(oldName, newName, gType);

    if ((gType.equals(GridType.SCS_CURVE_NUMBER)) &&
      (DataComparators.getNameComparator().equals(oldName, getCurveNumberGridName())))
    {
      setCurveNumberGridName(newName);
      i++;
    }

    return i;
  }

  /**
   * When the referenced grid is removed, the name becomes empty. That detaches the link, and
   * countErrors then reports a missing grid name.
   */
  @Override
  public int onItemRemoved(String name, GridType gType)
  {
    int i = super.onItemRemoved(name, gType);

    if ((gType.equals(GridType.SCS_CURVE_NUMBER)) &&
      (DataComparators.getNameComparator().equals(name, getCurveNumberGridName())))
    {
      setCurveNumberGridName("");
      i++;
    }

    return i;
  }

  @Override
  public void onReset()
  {
    super.onReset();
  }

  @Override
  public void setActive(boolean active)
  {
  }

  @Override
  public void onSave()
  {
    super.onSave();
  }

  /**
   * Registers the grid as a dependency of the data set only when a name is set; requireNonNull
   * fails at that point if the data set is null.
   */
  @Override
  public void attachDataSet(DataSet dataSet)
  {
    super.attachDataSet(dataSet);

    if ((this.curveNumberGridName != null) && (this.curveNumberGridName.length() > 0))
    {
      Objects.requireNonNull(dataSet);
      dataSet.addReference(new DataReference(dataSet,
          this.curveNumberGridName, GridType.SCS_CURVE_NUMBER));
    }
  }

  /**
   * With a coordinate system name, the two values are a location in that system; they are sampled
   * at the subbasin's current time. Without one, they are truncated to int cell indices, so (3.7,
   * 5.2) reads cell (3, 5).
   */
  double getValueAt(double x, double y, String coordinateSystem)
  {
    GridRecord grid = getCurveNumberGrid();
    double d;
    if ((coordinateSystem != null) && (!coordinateSystem.isEmpty())) {
      String gridCoordinateSystem = grid.getGrid().getCoordinateSystem();
      // Convert the location into the grid's coordinate system
      double[] gridLocation = this.lookupCache.getTransform(coordinateSystem, gridCoordinateSystem)
        .transform(x, y);
      d = grid.getValueAt(gridLocation[0], gridLocation[1], subbasin.getUnitSystem());
    } else {
      d = grid.getValueAt((int)x, (int)y, subbasin.getUnitSystem());
    }
    return d;
  }

  /**
   * Looks up the record on first use and returns null if no record has that name. On every call,
   * if the D part of the data source's DSS pathname is longer than one character, the data source
   * is pointed at the project's DSS file.
   */
  GridRecord getCurveNumberGrid()
  {
    if (this.curveNumberGrid == null) {
      this.curveNumberGrid = ModelRegistry.getRecordStore().getGridRecord(this.curveNumberGridName, GridType.SCS_CURVE_NUMBER);
    }
    if (this.curveNumberGrid != null)
    {
      DataSource dataSource = this.curveNumberGrid.getDataSource2();
      DSSPathname pathname = new DSSPathname(dataSource.getPathname());
      if (pathname.dPart().length() > 1) {
        this.curveNumberGrid.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
      }
    }
    return this.curveNumberGrid;
  }

  /**
   * Ignores elements of another loss method. The grid name is set first, then both values are
   * taken from the other element's ranges, and the superclass copies its own part last.
   */
  @Override
  public synchronized void copyFrom(BasinElement element)
  {
    if (!element.getMethodType().equals(LossMethodType.GRIDDED_SCS_LOSS)) {
      return;
    }
    GriddedScsLoss source = (GriddedScsLoss)element;
    setCurveNumberGridName(source.getCurveNumberGridName());

    setPotentialRetentionValue(source.getPotentialRetentionParamValue().getValue());
    setInitialAbstractionRatioValue(source.getInitialAbstractionRatioParamValue().getValue());

    super.copyFrom(element);
  }

  /**
   * A nonzero superclass result is returned at once and nothing more is written. Otherwise the
   * grid line is printed only for a non-empty name, both parameters follow, and 0 is returned.
   */
  @Override
  public synchronized int writeReport(PrintWriter out)
  {
    int result = super.writeReport(out);
    if (result != 0) {
      return result;
    }
    if (this.curveNumberGridName.length() > 0) {
      out.println("     Curve Number Grid: " + this.curveNumberGridName);
    }
    getPotentialRetentionParam().writeReport(out);
    getInitialAbstractionRatioParam().writeReport(out);

    return 0;
  }

  @Override
  public int loadProperties(String name, List<PropertyEntry> entries)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addChild(BasinChild child)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeChild(BasinChild child)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Walks the property entries and skips any already marked handled. A name matching a parameter's
   * blank-free name is handled through the parameter enum. Otherwise the CurveNumberGrid key and
   * the other named keys are matched ignoring case. Entries that match nothing stay unhandled, and
   * a block-end entry stops the walk.
   */
  @Override
  public boolean applyLossRecords(List<PropertyEntry> entries)
  {
    // One scratch range with precision 2 parses the text of every value handled by the named keys
    // below.
    ParamRange range = new ParamRange();
    range.setPrecision(2);
    Iterator iterator = entries.iterator();
    while (iterator.hasNext())
    {
      PropertyEntry entry = (PropertyEntry)iterator.next();

      if (entry.handled) {
        continue;
      }
      // fromName returns UNDEFINED for unknown names; that matches no case, so the entry falls
      // through to the checks below.
      switch (GriddedScsLossParameter.fromName(entry.name))
      {
      case INITIAL_ABSTRACTION_RATIO:
        setInitialAbstractionRatioValue(DoubleParameter.parseValue(entry.value));
        entry.handled = true;
        break;
      case POTENTIAL_RETENTION_SCALE_FACTOR:
        setPotentialRetentionValue(DoubleParameter.parseValue(entry.value));
        entry.handled = true;
      }

      if (entry.handled) {
        continue;
      }
      if (entry.name.compareToIgnoreCase("CurveNumberGrid") == 0)
      {
        entry.handled = true;
        setCurveNumberGridName(entry.value);
      }

      else if (entry.name.compareToIgnoreCase("PotentialAbstractionScaleFactor") == 0)
      {
        entry.handled = true;
        // setText parses the entry text into the scratch range, and its value is then applied
        // through the regular setter.
        range.setText(entry.value);
        setPotentialRetentionValue(range.getValue());
      }

      else if (entry.name.compareToIgnoreCase("InitialAbstractionFactor") == 0)
      {
        entry.handled = true;
        range.setText(entry.value);
        setInitialAbstractionRatioValue(range.getValue());
      }

      else if (entry.name.compareToIgnoreCase("PercentImperviousArea") == 0)
      {
        entry.handled = true;
        range.setText(entry.value);
        setImperviousValue(range.getValue());
      }

      else if (RecordHelper.isBlockEnd(entry.name)) {
        // A block end closes this element's properties; any later entries are not read here.
        return false;
      }

    }

    return false;
  }

  /**
   * Runs updateCurveNumberLink first. It then copies the listener list while holding its monitor
   * and notifies each LossObserver of the current grid name outside that monitor. Because the loop
   * runs over the copy, listeners added or removed during notification do not affect it.
   */
  private void refreshCurveNumberLink()
  {
    markModified();

    List<?> observers = null;
    synchronized (this.listeners) {
      observers = new ArrayList<>(this.listeners);
    }

    observers.stream().filter(LossObserver.class::isInstance).map(LossObserver.class::cast).forEach((observer) -> observer.onCurveNumberGridChanged(curveNumberGridName));
  }

  /**
   * Fires the generic change first, then tells each LossObserver which parameter changed, passing
   * a new ParamRange built from the parameter's value. UNDEFINED matches no case, so it triggers
   * no specific callback.
   */
  @Override
  protected void onParameterChanged(Parameter2<?> parameter)
  {
    super.fireParameterChanged(parameter);

    List<?> observers = null;
    synchronized (this.listeners) {
      observers = new ArrayList<>(this.listeners);
    }
    ParamRange range = new ParamRange((ParamRange) parameter.getValue());

    GriddedScsLossParameter type = (GriddedScsLossParameter) parameter.getType();
    observers.stream().filter(LossObserver.class::isInstance).map(LossObserver.class::cast).forEach((observer) -> {
      switch (type)
      {
      case INITIAL_ABSTRACTION_RATIO:
        observer.onInitialAbstractionChanged(range);
        break;
      case POTENTIAL_RETENTION_SCALE_FACTOR:
        observer.onPotentialRetentionChanged(range);
      }
    });
  }

  @Override
  protected void onParameterAdded(Parameter2<?> parameter)
  {
  }

  @Override
  protected void onParameterRemoved(Parameter2<?> parameter)
  {
  }

  /**
   * Returns 1 when the value was applied and 0 when the parameter is of another type; UNDEFINED
   * throws IllegalArgumentException.
   */
  @Override
  public int setParameterValue(Parameter2<?> parameter, HecDouble value)
  {
    int i = 0;

    if ((parameter.getType() instanceof GriddedScsLossParameter))
    {
      GriddedScsLossParameter type =
          (GriddedScsLossParameter) parameter.getType();

      switch (type)
    {
    case INITIAL_ABSTRACTION_RATIO:
      setInitialAbstractionRatioValue(value);
      i++;
      break;
    case POTENTIAL_RETENTION_SCALE_FACTOR:
      setPotentialRetentionValue(value);
      i++;
      break;
    default:
      throw new IllegalArgumentException(
        "parameter type = " + type);
    }
    }
    return i;
  }

  /**
   * Returns an empty ParamRange for parameters of other types and a new range built from the
   * matching parameter for this method's two; UNDEFINED throws.
   */
  @Override
  public ParamRange getParameterRange(Parameter2<?> parameter)
  {
    ParamRange range = new ParamRange();

    if ((parameter.getType() instanceof GriddedScsLossParameter))
    {
      GriddedScsLossParameter type = (GriddedScsLossParameter) parameter.getType();

      switch (type)
      {
      case INITIAL_ABSTRACTION_RATIO:
        range = getInitialAbstractionRatioParamValue();
        break;
      case POTENTIAL_RETENTION_SCALE_FACTOR:
        range = getPotentialRetentionParamValue();
        break;
      default:
        throw new IllegalArgumentException("parameter type = " + type);
      }

    }

    return range;
  }

  /**
   * Claims a parameter only when its category equals this element's parameter category and its
   * type is a gridded SCS parameter; otherwise returns null.
   */
  @Override
  public ParameterOwner findOwner(DoubleParameter parameter)
  {
    GriddedScsLoss owner = null;

    if ((getParameterCategory() == parameter.getMethod().getCategory()) && ((parameter.getType() instanceof GriddedScsLossParameter)))
    {
      owner = this;
    }

    return owner;
  }

  /**
   * Each call builds a new list, initial abstraction ratio first and potential retention second;
   * the list getters below use the same order.
   */
  @Override
  public List<DoubleParameter> getParameters()
  {
    ArrayList list = new ArrayList();
    list.add(getInitialAbstractionRatioParam());
    list.add(getPotentialRetentionParam());

    return list;
  }

  @Override
  public List<DoubleParameter> getSecondaryParameters()
  {
    ArrayList list = new ArrayList();

    list.add(getInitialAbstractionRatioParam());
    list.add(getPotentialRetentionParam());

    return list;
  }

  @Override
  public List<Parameter2<?>> getParameterItems()
  {
    ArrayList list = new ArrayList();

    list.add(getInitialAbstractionRatioParam());
    list.add(getPotentialRetentionParam());

    return list;
  }

  @Override
  public List<DoubleParameter> getAllParameters() {
    ArrayList list = new ArrayList();

    list.add(getInitialAbstractionRatioParam());
    list.add(getPotentialRetentionParam());

    return list;
  }

  /**
   * This method has no child parameters, so a new empty list is returned.
   */
  @Override
  public List<DoubleParameter> getChildParameters() {
    return new ArrayList();
  }

  /**
   * Finds a template whose name equals the argument ignoring case and returns a new
   * DoubleParameter made from it with the given index; an unknown name throws
   * IllegalArgumentException.
   */
  public static Parameter2<?> createParameterByName(String name, int index)
  {
    Iterator iterator = PARAMETERS.iterator();

    while (iterator.hasNext()) {
      Parameter2 template = (Parameter2) iterator.next();

      if ((template.getName().equalsIgnoreCase(name)) && ((template instanceof DoubleParameter))) {
        return new DoubleParameter((DoubleParameter) template, index);
      }
    }
    throw new IllegalArgumentException(name + " is not a valid GriddedScsLoss parameter");
  }
}
