/*
 * Models a pump diversion element that, at each time step, solves for the diverter stage that
 * matches the inflow against the combined pump flow and rating-table diverted flow. It then
 * records the pump flow and, when a tailwater table is named, a tailwater stage. Each rating table
 * is kept as a name, as a RatingTableHandle resolved from ModelRegistry when the name is set, and
 * as a RatingTableHolder that only initialize allocates. The call order is connectData,
 * initialize, setInitialState, then compute for each step. Setters and createPump change state
 * under the inherited lock and fire listener events only after releasing it.
 */
package hms.model.basin.diverter;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.Formatter;
import hms.util.PropertyEntry;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.RootFinder;
import hms.model.basin.RatingTableHolder;
import hms.model.basin.BasinElement2;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.PumpComponent;
import hms.model.basin.hydraulics.StructureType;
import hms.model.data.DataComparators;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.DataSet;
import hms.model.data.DataReference;
import hms.model.data.TableData;
import hms.model.data.PairedDataType;
import hms.model.data.DataElement;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for computing the Diverter
 * flows and stages.
 */
public class Diverter extends BasinElement {
  
   /**
    * Used only by getPumpType to log the case where no pump is set.
    */
   private static final Logger LOG = Logger.getLogger(Diverter.class.getName()); 

  /**
   * The rating table names and structures.
   */
  private String diverterRatingTableName;
  private String tailwaterRatingTableName;
  /**
   * Handles to the resolved tables. They are null when the name is empty or ModelRegistry had no
   * match, and the matching name setter rebuilds them whenever the name changes.
   */
  private RatingTableHandle diverterStageTable;
  private RatingTableHandle tailwaterStageTable;
  /**
   * Holders used during computation. Only initialize allocates them, and a table name change
   * disposes and nulls them, so they stay null until the next initialize.
   */
  private RatingTableHolder diverterRating = null;
  private RatingTableHolder tailwaterRating = null;
  /**
   * Zero flow. It is the flow for the zero-flow stage bound in compute and the inflow lookup
   * argument in setInitialState.
   */
  private static final int OFFSET_VALUE = 0;

  /**
   * The configured structure element.
   */
  PumpComponent pump = null;

  /**
   * The current time.
   */
  LocalDateTime currentTime;

  /**
   * The tailwater time series.
   */
  protected TimeSeriesRecord tailwaterSeries;

  /**
   * The channel stage time series.
   */
  protected TimeSeriesRecord channelSeries;

  /**
   * Constructor.
   * 
   * @param basin the parent basin.
   */
  public Diverter(BasinElement2 basin) {
    // Empty names mean no table is configured; handles, holders, stage series and pump all start
    // null.
    super(basin);
    diverterRatingTableName = "";
    tailwaterRatingTableName = "";
  }

  /**
   * Copy constructor.
   * 
   * @param n the instance being copied.
   * @param parent the parent of the new instance.
   */
  public Diverter(Diverter n, BasinElement2 parent) {
    super(n, parent);
    diverterRatingTableName =n.diverterRatingTableName;
    // Don't move references !  leave that up the caller or re-create nulls.
    diverterStageTable = null;
    // The source's handle is read first, and if it is null the table is looked up by name. A fresh
    // handle bound to this instance is then made, so the copy does not share the source's handle.
    // Holders and stage series are left null for initialize and the lazy getters to build.
    if ((diverterRatingTableName != null) && (diverterRatingTableName.length() > 0)) {
      TableData t = n.diverterStageTable(true);
      if (t != null) {
        diverterStageTable = new RatingTableHandle(this, t);
      }
    }
    tailwaterStageTable = null;
    // A null tailwater name in the source becomes an empty string here, whereas a null diverter
    // name is copied as null.
    if (n.tailwaterRatingTableName != null) {
      tailwaterRatingTableName = n.tailwaterRatingTableName;
      if ((tailwaterRatingTableName != null) && (tailwaterRatingTableName.length() > 0)) {
        TableData t = n.tailwaterStageTable(true);
        if (t != null) {
          tailwaterStageTable = new RatingTableHandle(this, t);
        }
      }
    } else {
      tailwaterRatingTableName = "";
    }

    // The pump is rebuilt through createPump so it belongs to this element's basin, then takes the
    // source pump's settings.
    if (n.getPump() != null) {
      createPump(n.getPump().getType());
      if (pump != null) {
        pump.copyFrom(n.getPump());
      }
    }
  }

  /**
   * Return the diverter stage table if defined.
   * @param attemptLoad
   */
  private TableData diverterStageTable(boolean attemptLoad) {
    // A null handle makes getTable throw NullPointerException, which is the signal to fall back to
    // a registry lookup by name; with attemptLoad false the result is null instead. Example: after
    // the setter found no table the handle is null, so validate (true) retries the lookup while
    // connectData (false) gets null.
    TableData stage = null;
    try { stage = (TableData) this.diverterStageTable.getTable(); }
    catch (NullPointerException e) {
      if (attemptLoad)
      stage = ModelRegistry.findPointAlt(diverterRatingTableName,PairedDataType.STAGE_FLOW_TABLE);
    }
    return stage;
  }


  /**
   * Return the tailwater stage table if defined.
   * @param attemptLoad
   */
  private TableData tailwaterStageTable(boolean attemptLoad) {
    // Same fallback as diverterStageTable, keyed on the tailwater name.
    TableData stage = null;
    try { 
      stage = (TableData) this.tailwaterStageTable.getTable();
    }
    catch (NullPointerException e) {
      if (attemptLoad)
      stage = ModelRegistry.findPointAlt(tailwaterRatingTableName,PairedDataType.STAGE_FLOW_TABLE);
    }
    return stage;
  }

  /**
   * Releases handles, pump and holders, and drops both stage series so the getters would recreate
   * them empty. The superclass is disposed last, after this element's own resources.
   */
  @Override
  public void dispose() {
  
    if (this.diverterStageTable != null) {
      this.diverterStageTable.dispose();
      this.diverterStageTable  = null;
    }
    
    if (this.tailwaterStageTable != null) {
      this.tailwaterStageTable.dispose();
      this.tailwaterStageTable = null;
    }
    this.tailwaterSeries  = null;
    this.channelSeries = null;
    
    if (pump != null) {
      pump.dispose();
      pump = null;
    }
    if (this.diverterRating != null) {
      this.diverterRating.clearListener();
      this.diverterRating = null;
    }
    if (this.tailwaterRating != null) {
      this.tailwaterRating.clearListener();
      this.tailwaterRating = null;
    }
    super.dispose();
  }

  /**
   * Return the channel stage time series
   */
  private TimeSeriesRecord channelStageSeries() {
    // Created on first use, so rename, setTimeWindow and getTimeSeries work before compute has
    // ever run. The unit arguments are fixed here; initialize later applies the basin's unit
    // system and output mask.
    if (channelSeries == null) {
      
      double nominal = MeasuredValue.conversionFactor(100, 200);
      channelSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, 
          new MeasuredValue("M","FT", nominal));
      
      channelSeries.setType(SeriesKind.CHANNEL_STAGE);
    }
    return channelSeries;
  }

  /**
   * Return the tailwater stage time series
   */
  private TimeSeriesRecord tailwaterStageSeries() {
    // Built like the channel series but tagged TAILWATER_STAGE. It exists even with no tailwater
    // table, though getTimeSeries reports it only when a tailwater holder exists.
    if (tailwaterSeries == null) {
      
      double nominal = MeasuredValue.conversionFactor(100, 200);
      tailwaterSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, 
          new MeasuredValue("M","FT", nominal));
      
      tailwaterSeries.setType(SeriesKind.TAILWATER_STAGE);
    }
    return tailwaterSeries;
  }

  /**
   * Returns the superclass count, plus one per problem found here, plus whatever the table and
   * pump validations return. The diverter table is required: an empty name reports 42870 and an
   * unresolved name reports 42871. The tailwater table is checked only when named, and a missing
   * pump reports 42876. Example: no diverter name, a named but unresolved tailwater, and a pump
   * returning 0 gives super + 2.
   */
  @Override
  public int validate() {
    int n = super.validate();
    
    BasinElement2 e = this.getBasin();
    Object[] idArgs = new Object[] { e.getName() };
    ErrorLevel level = ErrorLevel.ERROR;
    
    if ((getDiverterRatingTableName() != null) && (getDiverterRatingTableName().length()!=0)) {
      TableData disStage = diverterStageTable(true); 
      if (disStage == null) {
        Object[] dsTableArgs = new Object[] { getDiverterRatingTableName(), e.getName() };
        reportError(42871, dsTableArgs, level,ErrorDestination.DISPLAYLIST);
        n++;
      } else {
        n += disStage.validate();
      }
    } else {
      reportError(42870, idArgs, level, ErrorDestination.DISPLAYLIST);
      n++;
    }
  
    if ((getTailwaterRatingTableName() != null) && (getTailwaterRatingTableName().length()!=0)) {     // Tailwater not required.
      TableData twStage = tailwaterStageTable(true); 
      if (twStage == null) {
        Object[] dsTableArgs = new Object[] { getTailwaterRatingTableName(), e.getName() };
        reportError(42877, dsTableArgs, level,ErrorDestination.DISPLAYLIST);
        n++;
      } else {
        n += twStage.validate();
      }
    }
   
    if (getPump() == null) {
      reportError(42876, idArgs, level, ErrorDestination.DISPLAYLIST);
      n++;
    } else {
      n += getPump().validate();
    }
    return n;
  }

  /**
   * Names go through the setters, so a changed name fires change events and drops the holders.
   * When the source has no pump, createPump(UNDEFINED_PUMP) disposes any current pump and leaves
   * none, since only HEAD_DISCHARGE_PUMP builds an instance.
   */
  @Override
  public synchronized void copyFrom(BasinElement s) {
    super.copyFrom(s);
    if (s instanceof Diverter) {
      Diverter id = (Diverter) s;
      setDiverterRatingTableName(id.getDiverterRatingTableName());
      setTailwaterRatingTableName(id.getTailwaterRatingTableName());
      
      if (id.getPump() != null) {
        createPump(id.getPump().getType());
        if (pump != null) {
          pump.copyFrom(id.getPump());
        }
      }
      else {
        createPump(StructureType.UNDEFINED_PUMP);
      }
    }
  }

  /**
   * Propagate the unit system to the pump as well.
   */
  @Override
  public synchronized void setUnitSystem(int precision) {
    // The pump holds its own unit setting, so it is updated separately, and only when a pump
    // exists.
    super.setUnitSystem(precision);

    if (pump != null) {
      pump.setUnitSystem(precision);
    }
  }

  /**
   * Compute the flows and stages for this diversion.
   * The diverter stage is solved first, then the pump flow
   * and the tailwater stage.
   */
  @Override
  public void compute(TimeStep timeStep) {

    // The step reads the zero-flow stage bound, fetches and range-checks the inflow, takes the
    // stage at that inflow as the other bound, solves, range-checks and stores the stage, then
    // drives the pump and tailwater. currentTime is set first because DiverterStageFunction passes
    // it to the pump on every trial. Holder and pump must already exist from initialize.
    BasinElement2 basinElement = getBasin();
    currentTime = timeStep.getEndTime();

    // Initialize the stage root finder.
    DiverterStageFunction psf = new DiverterStageFunction(this);
    RootFinder rootFinder = new RootFinder();

    // The stage at zero flow bounds the solution.
    double x1 = diverterRating.interpolateX(OFFSET_VALUE, false);
    if (x1 == -3.4028234663852886E38) {
        throw new ModelException("Undefined stage from rating table");
      }

    // Compute the inflow.
    double dFlow = getInflow().valueAt(timeStep);
    // A missing inflow aborts the step unless run options allow replacing missing values. In that
    // case it is reported as a warning and treated as zero flow, which must still pass the
    // minimum-flow check below.
    if (dFlow == -3.4028234663852886E38) {
      boolean error = !getBasin().getBasin().allowsMissingInflow(); 
      // Missing inflow is an error unless missing values may be replaced.
      Object[] args = new Object[] { getBasin().getName(), Formatter.formatDateTime(currentTime) };
      ErrorLevel level =  (error) ? ErrorLevel.ERROR : ErrorLevel.WARNING;
      ErrorProcessor.notifyError(42878, args, level, ErrorDestination.DISPLAYLIST);
      if (error) {
        throw new ModelException(ErrorProcessor.getMessage(42878, args));
      } else {
        dFlow = 0;    
      }
    }

    // Inflow outside the diverter table's flow range is always fatal. The message arguments are
    // the inflow, the table name and the element name, with the inflow limited to four decimals in
    // the configured locale, so 12.345678 is shown as 12.3457.
    if (dFlow < diverterRating.getXValue(2) ) {
      Object[] args = new Object[3];
      NumberFormat nf = NumberFormat.getNumberInstance(
          DataComparators.getLocale());
      nf.setMaximumFractionDigits(4);
      args[0] = nf.format(dFlow);
      args[1] = diverterRatingTableName;
      args[2] = basinElement.getName();
      ErrorProcessor.notifyError(42872,
          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException(ErrorProcessor.getMessage(42872, args));
    }
   
    
    
    // Same report for inflow above the table's maximum flow, using error 42873.
    if (dFlow > diverterRating.getYValue(2)) {
      Object[] args = new Object[3];
      NumberFormat nf = NumberFormat.getNumberInstance(
          DataComparators.getLocale());
      nf.setMaximumFractionDigits(4);
      args[0] = nf.format(dFlow);
      args[1] = diverterRatingTableName;
      args[2] = basinElement.getName();
      ErrorProcessor.notifyError(42873,
          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException(ErrorProcessor.getMessage(42873, args));
    }
    
    // Stage at the full inflow from the rating alone. Together with x1 it forms the bracket given
    // to the solver, and it is also the initial value of stage.
    double x0 = diverterRating.interpolateX(dFlow,false);
    if (x0 == -3.4028234663852886E38) throw new ModelException("Undefined stage from rating table");
    double stage = x0;
    // The solver gets the inflow as target, both bracket stages and a tolerance of 0.00001. A
    // solver IllegalStateException becomes the undefined marker, so the finally block reports it
    // the same way as an undefined result.
    try {
      // Compute the Diverter stage by bracketing a zero flow difference.
    
      stage = rootFinder.findRoot(psf,dFlow,x0, x1,
                                                0.00001);
    } catch (IllegalStateException e) {
      stage = -3.4028234663852886E38;
    } finally {
      // These checks run in finally, after either a normal solve or a caught solver failure. A
      // solved stage below or above the table's stage range is fatal (42874 and 42875), reported
      // with the inflow value.
      if (stage == -3.4028234663852886E38) {
              throw new ModelException("Undefined stage from solver");
            }
  
     
      // Check solution range
      if (stage < diverterRating.getXMin(2)) {
        Object[] args = new Object[3];
        NumberFormat nf = NumberFormat.getNumberInstance(
            DataComparators.getLocale());
        nf.setMaximumFractionDigits(4);
        args[0] = nf.format(dFlow);
        args[1] = diverterRatingTableName;
        args[2] = basinElement.getName();
        ErrorProcessor.notifyError(42874,
            args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        throw new ModelException(ErrorProcessor.getMessage(42874, args));
      }
      if (stage > diverterRating.getYMin(2)) {
        Object[] args = new Object[3];
        NumberFormat nf = NumberFormat.getNumberInstance(
            DataComparators.getLocale());
        nf.setMaximumFractionDigits(4);
        args[0] = nf.format(dFlow);
        args[1] = diverterRatingTableName;
        args[2] = basinElement.getName();
        ErrorProcessor.notifyError(42875,
            args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        throw new ModelException(ErrorProcessor.getMessage(42875, args));
      }
      // Only a stage that passed every check is stored for this step.
      channelStageSeries().setValue(timeStep,stage);
      
    }
       
    //Pump at solved stage and flow.
    pump.setStage(stage,currentTime);
    // The pump was just moved from the solver's last trial stage to the final stage, so this flow
    // matches the stored stage. saveState then keeps that pump state for the next step.
    double pumpFlow = getPumpFlow(stage);
    pump.saveState();
    // Set the inflow and pump flow.
    setFlows(dFlow,pumpFlow);
       
    // Update the tailwater stage if defined.
    if (tailwaterRating != null) {
      // This runs after setFlows, so the lookup uses the outflow that call leaves. No tailwater is
      // recorded when initialize found no tailwater name.
      double p0 = getOutflow();                  
      double tailwater = tailwaterRating.interpolateX(p0,false);
      tailwaterStageSeries().setValue(timeStep,tailwater);
    }
    Thread.yield();                           
  }

  /**
   * Get the pump flow at pool elevation stage.
   *
   * @param stage the elevation to compute the pump flow at.
   * @return the inflow to the pump at pool elevation stage.
   */
  protected double getPumpFlow(double stage) {
    // Also called by DiverterStageFunction on every trial, after that trial stage has been set on
    // the pump.
    return pump.computeFlow(stage);
  }

  /**
   * Get the flow in the diversion at pool elevation stage.
   *
   * @param stage the elevation to compute the diversion flow at.
   * @return the diverted flow at pool elevation stage.
   */
  protected double getDiverterFlow(double stage) {  
    // Diverted flow read from the diverter rating at the given stage; DiverterStageFunction calls
    // it on each trial.
    return(diverterRating.interpolateY(stage,true));
  }

  @Override
  public DiversionType getDiversionType() {
    // Fixed to PUMP; loadElement and setInitialState compare the selected type against this.
    return DiversionType.PUMP;
  }

  /**
     * This overloaded method is used when an edit action renames the basin
     * element labels.  It renames the stage series as well.
     */
    @Override
    public void rename(String oldLabel, String newLabel) {
      // Both stage series are renamed even when no tailwater table is set, because the getters
      // create them on demand.
      super.rename(oldLabel, newLabel);
      String parentId = getBasin().getLocation();

      tailwaterStageSeries().rename(oldLabel,
              parentId, DataComparators.getTailwaterStageLabel(), newLabel);

      channelStageSeries().rename(oldLabel,
              parentId, DataComparators.getChannelStageLabel(), newLabel);
    }

  /**
   * Override timestep resizing, pass the window through to
   * the stage series.
   */
  @Override
  public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
    // Keeps both stage series on the same window and interval as the base series.
    super.setTimeWindow(start, end, interval);
    tailwaterStageSeries().setTimeWindow(start, end, interval);
    channelStageSeries().setTimeWindow(start, end, interval);
  }

  @Override
  public List<HmsTimeSeries> getTimeSeries() {
    // The channel stage is added whenever it yields a series. The tailwater stage is added only
    // when a tailwater holder exists, which initialize creates only for a non-empty tailwater
    // name.
    List<HmsTimeSeries> records = super.getTimeSeries();
    HmsTimeSeries o = null;
  
    o = channelStageSeries().getTimeSeries();
    if (o != null) {
      o.setDataElement(DataElement.forKind(SeriesKind.CHANNEL_STAGE));
      records.add(o);
    }
    if (tailwaterRating != null) {  // See initialize...
      o = tailwaterStageSeries().getTimeSeries();
      if (o != null) {
        o.setDataElement(DataElement.forKind(SeriesKind.TAILWATER_STAGE));
        records.add(o);
      }
    }
    return records;
  }

  /**
   * Connect the external data storage data objects and dependencies.
   */
  @Override
  public void connectData(DataSet source) {
    // Registers a reference for each named table, passing the resolved table when a handle exists
    // and only the name otherwise. attemptLoad false keeps this from triggering a registry lookup,
    // and empty names register nothing.
    super.connectData(source);
    if (((diverterRatingTableName != null)) && (diverterRatingTableName.length()>0)) {
      DataReference paired = null;
      try {
        TableData pdtable = diverterStageTable(false);
        if (pdtable != null)
          paired = new DataReference(source,diverterRatingTableName,
            PairedDataType.STAGE_FLOW_TABLE, pdtable);
        else paired = new DataReference(source,diverterRatingTableName,
                  PairedDataType.STAGE_FLOW_TABLE);
      } catch (NullPointerException npe ) {
        paired = new DataReference(source,diverterRatingTableName,
                PairedDataType.STAGE_FLOW_TABLE);
      }
      source.addReference(paired);
    }

    if (((tailwaterRatingTableName != null)) && (tailwaterRatingTableName.length()>0)) {
      DataReference paired = null;
      try {
        TableData pdtable = tailwaterStageTable(false);
        if (pdtable != null)
          paired = new DataReference(source,tailwaterRatingTableName,
            PairedDataType.STAGE_FLOW_TABLE, pdtable);
        else paired = new DataReference(source,tailwaterRatingTableName,
                  PairedDataType.STAGE_FLOW_TABLE);
      } catch (NullPointerException npe ) {
        paired = new DataReference(source,tailwaterRatingTableName,
                PairedDataType.STAGE_FLOW_TABLE);
      }
      source.addReference(paired);
    }

    // The pump registers its own data references.
    if (pump != null) {
      pump.connectData(source);
    }
  }

  /**
   * Initialize the diverter.
   */
  @Override
  public void initialize() {
    // Must run after any table name change and before setInitialState and compute. It is the only
    // place the holders are allocated and the pump receives its tailwater settings.
    super.initialize();
    BasinElement2 basinElement = getBasin();
      
    // Both series take the basin unit system and the run's output mask, even when the tailwater
    // series will not be reported.
    channelStageSeries().setUnitSystem(basinElement.getUnitSystem());
    //get the output mask from the parent model.
    channelStageSeries().setStorageMode(getModel().getOptions().getStorageMode());
    
    tailwaterStageSeries().setUnitSystem(basinElement.getUnitSystem());
    //get the output mask from the parent model.
    tailwaterStageSeries().setStorageMode(getModel().getOptions().getStorageMode());
    

    // Allocate rating table holders.
    if (diverterRating == null) {
      diverterRating = new RatingTableHolder(basinElement);
    }
  
    // The table may be null when the name does not resolve; validate reports that case.
    diverterRating.setRatingTable(diverterStageTable(true));
    // There are four cases. No holder plus a name creates one; no holder and no name stays null; a
    // holder plus a name rebinds its table; a holder with no name is disposed.
    if (tailwaterRating == null) {
      if (tailwaterRatingTableName != null && tailwaterRatingTableName.length()>0) {
        tailwaterRating = new RatingTableHolder(basinElement);
        tailwaterRating.setRatingTable(tailwaterStageTable(true));
      }
    } else {
      if (tailwaterRatingTableName != null && tailwaterRatingTableName.length()!=0) {
        tailwaterRating.setRatingTable(tailwaterStageTable(true));
      } else {
    	tailwaterRating.clearListener();
        tailwaterRating = null;
      }
    }
    
    // With a tailwater holder, the pump gets it and a default tailwater of 0.0; without one, it
    // gets null and the undefined marker. pump.initialize runs last so it sees these settings, and
    // a pump must exist by this point.
    if ( tailwaterRating != null) {  
    	pump.setTailwaterRating(tailwaterRating);
    	pump.setDefaultTailwater(0.0);
    }
    else {
    	pump.setTailwaterRating((RatingTableHolder) null);
        //No tailwater defined, use the undefined value.
        pump.setDefaultTailwater(-3.4028234663852886E38);
      }

    pump.initialize();
  }

  @Override
  public void setInitialState(TimeStep timeStep, boolean verifyIfStale) {
    // If verification was requested but the selected type is not PUMP, a warning is reported and
    // verification is turned off for the pump.
    if ((verifyIfStale) && (getSelectedType() != getDiversionType() )) {
      Object[] args = new Object[2];
      args[0] = getSelectedType().getName();
      args[1] = getBasin().getName();
      reportError(42878, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      verifyIfStale = false;
    }

    pump.setVerify(verifyIfStale);
    // The initial pump stage comes from the inflow's first value (OFFSET_VALUE, 0) through the
    // diverter rating rather than from the solver, and it is stamped with the step's start time.
    double pFlow = getInflow().valueAt(OFFSET_VALUE);
    double inStage = diverterRating.interpolateX(pFlow,false);    
    if (inStage == -3.4028234663852886E38) {
            throw new ModelException("Undefined stage from rating table");
          }
    pump.setStage(inStage,timeStep.getStartTime());
    pump.saveState();
  }

  /**
   * Load the diverter element.
   *
   * @return the number of parse errors detected processing this element.
   */
  @Override
  public int loadElement(String key, List<PropertyEntry> list) {
    // The key picks the diversion type, and any type other than PUMP goes to loadDefaultElement
    // and returns 0. For PUMP, the pump parses its own entries, then the first unprocessed
    // EndDiverter entry is marked processed so later parsers skip it. The returned count comes
    // only from the pump.
    int errors = 0;
    DiversionType dType = DiversionType.fromName(key);
    setSelectedType(dType);
    if (!getSelectedType().equals(getDiversionType())) {
      // Run our parent key.
      loadDefaultElement(list);
      return errors;
    }

    // Locate the pump entries if present.
    if (pump != null) {
      errors = pump.loadElement(list);
    }

    // Locate our end diverter keyword.
    for (PropertyEntry n : list) {
      if (!n.processed) {
        if (n.key.compareToIgnoreCase("EndDiverter") == 0) {
          n.processed = true;
          break;
        }
      }
    }
    setDefined(true);
    return errors;
  }

  /**
   * Write ourselves, invoked when saving since our keys are not in the default
   * list.  Writes the pump attributes followed by the end of the diverter
   * element.
   */
  @Override
  public int writeElement(PrintWriter out) {
    // Writes the base element, then the pump's lines, then the closing line. The returned count is
    // the pump's, or 0 when there is no pump.
    super.writeElement(out);
    int errors = 0;

    // Write our pump attributes if defined.

    if (pump != null) {
      errors = pump.writeElement(out);
    }

    // Close the diverter element.

    out.println("  End Diverter:");
    return errors;
  }

  /**
   * Return configuration attributes as name=value pairs.
   *
   * @param out the PrintWriter;
   */
  @Override
  public synchronized void writeAttributes(PrintWriter out) {
    // Names are written as stored, so an empty name gives an empty value after its label.
    super.writeAttributes(out);
    out.println("     Diverter Rating Table Name: " + diverterRatingTableName);
    out.println("     Tailwater Rating Table Name: " + tailwaterRatingTableName);
    if (pump != null) {
      pump.writeAttributes(out);
    }
    out.println("     End Diverter:");
  }

  /**
     * Load supported key values from a list of properties.
     *
     * @param list the list to use.
     */
    @Override
    public void loadProperties(List<PropertyEntry> list) {
      // Processed entries are skipped. A Pump entry creates a pump of the named type and hands it
      // that entry plus every following entry through the first EndPump, or all remaining entries
      // if none follows. Only Pump and EndPump are marked here, so entries in between are skipped
      // later only if the pump marks them. An unknown pump type gets no sublist. The table names
      // go through their setters, which fire events.
      super.loadProperties(list);

      PropertyEntry n = null;

      int len = list.size();
      for (int i = 0; i < len; i++) {
        n = list.get(i);
        if (n.processed) {
          continue;
        }
        if (n.key.compareToIgnoreCase("Pump") == 0) {
          StructureType type = StructureType.fromString(n.value);
          PumpComponent o = createPump(type);
          n.processed = true;
          if (o != null) {

            List<PropertyEntry> mine = new ArrayList<PropertyEntry>();
            mine.add(n);

            // We have a pump structure, add subsequent tokens until EndPump.
            for (int j = i + 1; j < len; j++) {
              n = list.get(j);
              mine.add(n);
              if (n.key.equalsIgnoreCase("EndPump")) {
                n.processed = true;
                break;
              }
            }
            o.loadProperties(mine);
          }
        } else if (n.key.equalsIgnoreCase("DiverterRatingTableName")) {
          n.processed = true;
          setDiverterRatingTableName(n.value);
        } else if (n.key.equalsIgnoreCase("TailwaterRatingTableName")) {
          n.processed = true;
          setTailwaterRatingTableName(n.value);
        } else if (n.key.equalsIgnoreCase("EndDiverter")) {
          n.processed = true;
          break;
        }
      }
    }

    public PumpComponent getPump() {
      lock.lock();
      try {
        return pump;
      } finally {
        lock.unlock();
      }
    }

    public StructureType getPumpType() {
      lock.lock();
      try {
        // When no pump is set, the null dereference is caught and logged at WARNING, and
        // UNDEFINED_PUMP is returned.
        StructureType type = StructureType.UNDEFINED_PUMP;
        try {
          type = pump.getType();
        } catch (NullPointerException e) {
          LOG.log(Level.WARNING, e, e::getMessage);
        }
        return type;
      } finally {
        lock.unlock();
      }
    }

    public PumpComponent createPump(StructureType type) {
      // The current pump is returned unchanged, with no event, when it already has the requested
      // type. Otherwise the old pump is disposed, and only HEAD_DISCHARGE_PUMP builds a new one
      // with a pump count of 1; any other type leaves no pump and returns null. Listeners are
      // notified after unlocking whenever the pump changed, receiving null in the no-pump case.
      PumpComponent newPump = null;
      boolean result = false;
      lock.lock();
      try {
        if (pump != null && pump.getType().equals(type)) {
          return pump;
        }
        if (pump != null) {
          pump.dispose();
          pump = null;
          result = true;
        }
        if (type.equals(StructureType.HEAD_DISCHARGE_PUMP)) {
          pump = new HeadDischargePump(getBasin());
        }
        if (pump == null) {
          return null;
        }
        pump.setPumpCount(1);
        newPump = pump;
        result = true;
        return newPump;
      } finally {
        lock.unlock();
        if (result) {
          notifyPumpChanged(newPump);
        }
      }
    }

    public int setDiverterRatingTableName(String newName) {
      // A name equal to the current one under the collator returns at once without events.
      // Otherwise the holder and handle are disposed, a new handle is made only if ModelRegistry
      // finds the name, and listeners are notified after unlocking. The holder stays null until
      // initialize runs again. A null name skips both the comparison and the lookup, and the
      // result is always 0.
      boolean result = false;
      int n = 0;
      lock.lock();
      try {
        if(diverterRatingTableName != null && newName != null &&
                DataComparators.getCollator().compare(diverterRatingTableName, newName) == 0) {
          return n;
        }
        diverterRatingTableName = newName;
        if (diverterRating != null) {
          diverterRating.clearListener();
          diverterRating = null;
        }
        if (diverterStageTable != null) {
          diverterStageTable.dispose();
          diverterStageTable = null;
        }
        if (diverterRatingTableName != null && diverterRatingTableName.length() > 0) {
          TableData t =
                  ModelRegistry.findPointAlt(diverterRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
          if (t != null) {
            diverterStageTable = new RatingTableHandle(this, t);
          }
        }
        result = true;
        return n;
      } finally {
        lock.unlock();
        if (result) {
          notifyDiverterTableChanged();
        }
      }
    }

    public String getDiverterRatingTableName() {
      lock.lock();
      try {
        return diverterRatingTableName;
      } finally {
        lock.unlock();
      }
    }

    public int setTailwaterRatingTableName(String newName) {
      // Mirrors setDiverterRatingTableName for the tailwater table, including the dropped holder
      // that initialize must rebuild.
      boolean result = false;
      int n = 0;
      lock.lock();
      try {
        if(tailwaterRatingTableName != null && newName != null &&
                DataComparators.getCollator().compare(tailwaterRatingTableName, newName) == 0) {
          return n;
        }
        tailwaterRatingTableName = newName;
        if (tailwaterRating != null) {
          tailwaterRating.clearListener();
          tailwaterRating = null;
        }
        if (tailwaterStageTable != null) {
          tailwaterStageTable.dispose();
          tailwaterStageTable = null;
        }
        if (tailwaterRatingTableName != null && tailwaterRatingTableName.length() > 0) {
          TableData t =
                  ModelRegistry.findPointAlt(tailwaterRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
          if (t != null) {
            tailwaterStageTable = new RatingTableHandle(this, t);
          }
        }
        result = true;
        return n;
      } finally {
        lock.unlock();
        if (result) {
          notifyTailwaterTableChanged();
        }
      }    }

    public String getTailwaterRatingTableName() {
      lock.lock();
      try {
        return tailwaterRatingTableName;
      } finally {
        lock.unlock();
      }
    }

    // Apply the parameter through the base handling.
    @Override
    protected void setParameter(Parameter2<?> n) {
      // Delegates to the base applyParameter with no diverter-specific handling.
      super.applyParameter(n);
    }

    // Notify all listeners of updated pump.
    private void notifyPumpChanged(PumpComponent newPump) {
        // fireModified runs first, then only the listeners that are DiverterListener instances get
        // the callback.
        fireModified();
        getListeners().stream().filter(DiverterListener.class::isInstance).map(DiverterListener.class::cast)
                .forEach((e) -> e.pumpChanged(newPump));
    }

    // Notify all listeners of an updated diverter rating table name.
    private void notifyDiverterTableChanged() {
        fireModified();
        getListeners().stream().filter(DiverterListener.class::isInstance).map(DiverterListener.class::cast)
                .forEach((e) -> e.diverterRatingTableChanged(diverterRatingTableName));
    }

    // Notify all listeners of an updated tailwater rating table name.
    private void notifyTailwaterTableChanged() {
      fireModified();
      getListeners().stream().filter(DiverterListener.class::isInstance).map(DiverterListener.class::cast)
              .forEach((e) -> e.tailwaterRatingTableChanged(tailwaterRatingTableName));
    }

    /**
   * Rename a paired data table label, override the two default labels here in this
   * one place.
   */
  @Override
  public int renamePairedData(String oldName, String newName, PairedDataType refName) {
    // Only stage-flow tables are handled here. Both names are checked, so a table used as both
    // diverter and tailwater adds 2 to the count and fires two change events.
    int n = super.renamePairedData(oldName,newName,refName);
    if (refName.equals(PairedDataType.STAGE_FLOW_TABLE)) {
      if (DataComparators.getCollator().equals(oldName, getDiverterRatingTableName())) {
        setDiverterRatingTableName(newName);
        n++;
      }
      if (DataComparators.getCollator().equals(oldName, getTailwaterRatingTableName())) {
        setTailwaterRatingTableName(newName);
        n++;
      }
    }
    return n;
  }

  /**
   * Clear a paired data table label, override the two default labels here in this
   * one place.
   */
  @Override
  public int clearPairedData(String label, PairedDataType type) {
    // Matching names are set to empty, so validate then reports a missing diverter table, and the
    // tailwater output disappears after the next initialize.
    int n = super.clearPairedData(label,type);
    if (type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
      if (DataComparators.getCollator().equals(label,getDiverterRatingTableName())) {
        setDiverterRatingTableName("");
        n++;
      }
      if (DataComparators.getCollator().equals(label, getTailwaterRatingTableName())) {
        setTailwaterRatingTableName("");
        n++;
      }
    }
    return n;
  }

}
