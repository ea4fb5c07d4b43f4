/*
 * Models a basin element that splits its combined inflow into an outflow passed downstream and a
 * diverted flow sent along one divert-to connection. The flow split is handed to a replaceable
 * diverter chosen by DiversionType, and the sediment split to an optional sediment method chosen
 * by SedimentMethod; replacing either disposes the old one and notifies listeners. For each
 * period, computeAt or computeStep calls the diverter and stores the diverted flow in
 * stageSeriesOf(), the outflow in outflowSeries() and both in the DiversionOutput, which getValue
 * and getFlowTo then hand to neighbouring elements. The sediment pass in newComputedState runs
 * separately and divides the inputs' load per step in divideSediment. prepareForRun and both
 * compute paths cast getOutput() to DiversionOutput, and resetForSimulation is what sets that
 * output.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.basin.diverter.ConstantFlowDiverter;
import hms.model.basin.diverter.FlowDiverter;
import hms.model.basin.diverter.InflowDiversion;
import hms.model.basin.diverter.SedimentDiverter;
import hms.model.basin.diverter.SedimentLoadMethod;
import hms.model.data.DataComparators;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;
import hms.model.NumericMethodParameter;
import hms.model.TimeStep;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.diversion.NoneDiverter;
import hms.model.basin.diversion.Diverter;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diversion.EfficiencySediment;
import hms.model.basin.component.ElementTypeEvent;
import hms.model.basin.diverter.LateralWeirDiverter;
import hms.model.basin.cache.DiversionCache;
import hms.model.basin.component.DiversionComponent;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.sediment2.SedimentAmount;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.element.ElementType;
import hms.model.project.Project2;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.DataSet;
import hms.model.data.output.DiversionOutput;
import hms.model.BasinChangeListener;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class Diversion
  extends BasinElement2 implements BranchElement
{
  /**
   * The single outgoing divert link, or null when unconnected; connectTo and setLink refuse a
   * second link, and the disconnect methods dispose and null it.
   */
  private BasinConnection divertTo;
  /**
   * Created lazily by observedRoute(); holds the diverted flow per period.
   */
  private TimeSeriesRecord divertedFlow;
  /**
   * Created lazily by unregulatedStageSeries(); stageSeriesOf() picks it over divertedFlow only
   * while both isRegulated() and isRegulatedNow() hold.
   */
  private TimeSeriesRecord unregulatedDivertedFlow;
  /**
   * Starts as a NoneDiverter so methods that call the diverter without a null check work on a new
   * element; dispose() sets it to null.
   */
  private Diverter diverter = new NoneDiverter(this);
  /**
   * Null unless a sediment method has been set or copied; replaced only through
   * createSedimentMethod, copySedimentMethod or copyStateFrom.
   */
  private ElementTypeEvent sedimentMethod;
  private DiversionComponent component;
  /**
   * Created lazily by hasObservedSediment() and holds the diverted sediment load.
   */
  private SedimentLoadSeries divertedSediment;
  private DiversionCache extraCache;
  
  /**
   * Diverted flow of the last computeAt call, which getValue returns for the divert target's cell;
   * computePeriod does not update it.
   */
  private double computedFlow;
  /**
   * Set true by prepareForRun (markComputed) and false by markClean (sortLinks).
   */
  private boolean computed2;

  public Diversion(String name, int x, int y, Basin model, double minX, double minY, double maxX, double maxY)
  {
    super(name, x, y, model, minX, minY, maxX, maxY);
    
    divertTo = null;
    divertedSediment = null;
    sedimentMethod = null;
    extraCache = null;
    component = null;
    // The field initializer has already put a NoneDiverter in place; the component is created only
    // when enabled.
    if (isComponentEnabled()) {
      ensureComponent();
    }
  }

  public Diversion(Basin model, Diversion source)
  {
    super(model, source);
    
    // A copied element starts with no divert link even if the source had one.
    divertTo = null;
    // Each diverter type is rebuilt through its own copy constructor, so the copy is bound to this
    // element rather than to the source.
    diverter = copyDiverter(source.diverter);
    
    divertedSediment = null;
    sedimentMethod = null;
    // The sediment method is copied only when sediment is present; otherwise it stays null.
    if (isSedimentPresent()) {
      copySedimentMethod(source.sedimentMethod);
    }
    extraCache = null;
    component = null;
    if (isComponentEnabled()) {
      ensureComponent();
    }
  }

  @Override
  public void dispose()
  {
    // Each owned part is disposed and then nulled before the base class is disposed.
    if (divertTo != null) {
      divertTo.dispose();
      divertTo = null;
    }
    if (diverter != null) {
      diverter.dispose();
      diverter = null;
    }
    if (sedimentMethod != null) {
      sedimentMethod.dispose();
      sedimentMethod = null;
    }
    divertedSediment = null;
    
    super.dispose();
  }
  
  @Override
  protected void refreshComponents()
  {
    // Keeps the sediment method and the component in line with the current flags: each is created
    // with defaults when its flag is on and disposed when it is off.
    super.refreshComponents();
    
    if (isSedimentPresent()) {
      ensureSedimentMethod();
    } else
      clearSedimentMethod();
    if (isComponentEnabled()) {
      ensureComponent();
    } else {
      clearComponent();
    }
  }
  
  private ElementTypeEvent ensureSedimentMethod()
  {
    // A missing method becomes ZERO through setSedimentMethod, which also fires the
    // sediment-method-changed event; an existing method is kept as it is.
    if (sedimentMethod == null) {
      setSedimentMethod(SedimentMethod.ZERO);
    }
    return sedimentMethod;
  }
  
  private void clearSedimentMethod() {
    if (sedimentMethod != null) {
      sedimentMethod.dispose();
    }
    sedimentMethod = null;
  }
  
  private DiversionComponent ensureComponent() {
    if (component == null) {
      component = new DiversionComponent(this);
      // Registering with the base class makes the base and this class hold the same component.
      super.setComponent(component);
    }
    return component;
  }
  
  private void clearComponent() {
    if (component != null) {
      component.dispose();
    }
    component = null;
    // Passing the now null field also clears the base class's reference.
    super.setComponent(component);
  }

  /**
   * Each diverter type is copied through its own copy constructor bound to this element. A type
   * without a case here, UNSPECIFIED included, throws IllegalArgumentException, so a new
   * DiversionType needs a case.
   */
  private Diverter copyDiverter(Diverter source)
  {
    Diverter copy = null;
    DiversionType type = source.getType();
    
    switch (type)
    {
    case INFLOW_DIVERSION: 
      copy = new InflowDiversion((InflowDiversion)source, this);
      
      break;
    case LATERAL_WEIR: 
      copy = new LateralWeirDiverter((LateralWeirDiverter)source, this);
      
      break;
    case PUMP: 
      copy = new hms.model.basin.diverter.Diverter((hms.model.basin.diverter.Diverter)source, this);
      
      break;
    case CONSTANT: 
      copy = new ConstantFlowDiverter((ConstantFlowDiverter)source, this);
      
      break;
    case NONE: 
      copy = new NoneDiverter((NoneDiverter)source, this);
      
      break;
    case SPECIFIED: 
      copy = new FlowDiverter((FlowDiverter)source, this);
      
      break;
    default: 
      throw new IllegalArgumentException("Diversion.copyDiverter: method = " + type);
    }
    
    return copy;
  }
  
  private synchronized ElementTypeEvent createSedimentMethod(SedimentMethod method)
  {
    // Asking for the method already in place returns it unchanged and fires no event.
    if ((sedimentMethod != null) && (sedimentMethod.getMethod().equals(method))) {
      return sedimentMethod;
    }
    ElementTypeEvent previous = sedimentMethod;
    
    // EFFICIENCY and SPECIFIED_LOAD have their own classes; any other method, ZERO included, gets
    // a SedimentDiverter.
    if (method.equals(SedimentMethod.EFFICIENCY)) {
      sedimentMethod = new EfficiencySediment(this);
    } else if (method.equals(SedimentMethod.SPECIFIED_LOAD)) {
      sedimentMethod = new SedimentLoadMethod(this);
    } else
      sedimentMethod = new SedimentDiverter(this);
    if (previous != null) {
      // Settings are copied from the old method before it is disposed, so its state is still
      // readable during the copy.
      sedimentMethod.copyFrom(previous);
      previous.dispose();
      previous = null;
    }
    // The event fires on every change, including the first creation when there was no previous
    // method.
    fireSedimentMethodChanged();
    return sedimentMethod;
  }
  
  /**
   * Unlike createSedimentMethod, this fires no event; a null source, or a method outside the three
   * handled here, leaves the field null.
   */
  private synchronized ElementTypeEvent copySedimentMethod(ElementTypeEvent source) {
    if (sedimentMethod != null) {
      sedimentMethod.dispose();
      sedimentMethod = null;
    }
    if (source != null) {
      SedimentMethod method = source.getMethod();
      if (method.equals(SedimentMethod.EFFICIENCY)) {
        sedimentMethod = new EfficiencySediment((EfficiencySediment)source, this);
      }
      else if (method.equals(SedimentMethod.SPECIFIED_LOAD)) {
        sedimentMethod = new SedimentLoadMethod((SedimentLoadMethod)source, this);
      }
      else if (method.equals(SedimentMethod.ZERO)) {
        sedimentMethod = new SedimentDiverter((SedimentDiverter)source, this);
      } else
        sedimentMethod = null;
    }
    return sedimentMethod;
  }

  /**
   * Returns the current sediment method, which may be null.
   */
  public synchronized ElementTypeEvent enableRouting()
  {
    return sedimentMethod;
  }

  public synchronized ElementTypeEvent setSedimentMethod(SedimentMethod method)
  {
    createSedimentMethod(method);
    
    return sedimentMethod;
  }

  /**
   * Returns the current diverter, which is null after dispose().
   */
  public synchronized Diverter disableRouting()
  {
    return diverter;
  }

  public synchronized DiversionType findComputationAncestor()
  {
    // UNSPECIFIED is returned only when the diverter has been disposed.
    if (diverter != null) {
      return diverter.getType();
    }
    return DiversionType.UNSPECIFIED;
  }
  
  @Override
  public void setName(String name)
  {
    // The base rename is skipped when the comparator sees the old and new names as equal; a null
    // on either side always goes to the base.
    if ((getName() != null) && (name != null) && (DataComparators.nameComparator().compare(getName(), name) == 0)) {
      return;
    }
    super.setName(name);
  }

  public synchronized Diverter setDiverterType(DiversionType type)
  {
    // Asking for the type already in place keeps the existing diverter and its settings and fires
    // no event.
    if ((diverter != null) && (diverter.getType().equals(type))) {
      return diverter;
    }
    if (diverter != null) {
      diverter.dispose();
      diverter = null;
    }
    
    // A type with no branch here, NONE and UNSPECIFIED included, gets a NoneDiverter.
    if (type.equals(DiversionType.INFLOW_DIVERSION)) {
      diverter = new InflowDiversion(this);
    } else if (type.equals(DiversionType.LATERAL_WEIR)) {
      diverter = new LateralWeirDiverter(this);
    } else if (type.equals(DiversionType.PUMP)) {
      diverter = new hms.model.basin.diverter.Diverter(this);
    } else if (type.equals(DiversionType.CONSTANT)) {
      diverter = new ConstantFlowDiverter(this);
    } else if (type.equals(DiversionType.SPECIFIED)) {
      diverter = new FlowDiverter(this);
    } else
      diverter = new NoneDiverter(this);
    // The event fires only after the new diverter is in place, so listeners read the new type.
    fireDiverterChanged();
    return diverter;
  }

  @Override
  public synchronized void setIntervalIndex(int index)
  {
    // The diverter gets the index first and has no null check; the sediment method gets it only
    // when one exists.
    diverter.setIntervalIndex(index);
    super.setIntervalIndex(index);
    if (sedimentMethod != null) {
      sedimentMethod.setIntervalIndex(index);
    }
  }

  @Override
  public void setPathnames(String prefix, String suffix)
  {
    super.setPathnames(prefix, suffix);
    String safeName = getSafeName();
    // The diverted flow series is always named, whatever the regulation state, and takes the
    // element's index.
    observedRoute().setPathname(prefix, safeName, DataComparators.divertedFlowParameter(), suffix);
    
    observedRoute().setIndex(getIndex());
    
    // The unregulated diverted series is named only while regulation is active, and gets category
    // 2.
    if (isRegulatedNow()) {
      unregulatedStageSeries().setPathname(prefix, safeName, DataComparators.unregulatedDivertedFlowParameter(), suffix);
      
      unregulatedStageSeries().setCategory(2);
      unregulatedStageSeries().setIndex(getIndex());
    }
    
    diverter.setPathnames(prefix, suffix);
    
    if (isSedimentPresent()) {
      // hasObservedSediment() creates the diverted sediment series here if needed, which
      // setTimeWindow later relies on.
      hasObservedSediment().setPathname(prefix, getSafeName(), DataComparators.divertedSedimentParameter(), suffix);
      
      hasObservedSediment().setUnitSystem(getRun().getSettings().getUnitSystem());
    }
  }

  @Override
  public void setTimeWindow(HecTime start, HecTime end, int interval)
  {
    super.setTimeWindow(start, end, interval);
    observedRoute().setTimeWindow(start, end, interval);
    if (isRegulatedNow()) {
      unregulatedStageSeries().setTimeWindow(start, end, interval);
    }
    diverter.setTimeWindow(start, end, interval);
    if (isSedimentPresent()) {
      // Uses the field directly, so the diverted sediment series must already exist when sediment
      // is present, as setPathnames ensures.
      divertedSediment.setTimeWindow(start, end, interval);
    }
  }

  @Override
  public List getOutputSeries()
  {
    // Each series is tagged before it is added; a null series is skipped, and the diverter's own
    // series come last.
    List list = super.getOutputSeries();

    HmsTimeSeries series = combinedInflow().getTimeSeries();
    if (series != null) {
      series.setSeriesTag(hms.model.data.SeriesTag.of(hms.model.data.SeriesKind.COMBINED_INFLOW));
      
      list.add(series);
    }
    
    if (isRegulatedNow()) {
      series = unregulatedInflow().getTimeSeries();
      if (series != null) {
        series.setSeriesTag(hms.model.data.SeriesTag.of(hms.model.data.SeriesKind.COMBINED_UNREGULATED_INFLOW));
        
        list.add(series);
      }
    }
    // The diverted flow reported here is always observedRoute(), even when stageSeriesOf() picks
    // the unregulated series.
    series = observedRoute().getTimeSeries();
    if (series != null) {
      series.setSeriesTag(hms.model.data.SeriesTag.of(hms.model.data.SeriesKind.DIVERTED_FLOW));
      
      list.add(series);
    }
    
    list.addAll(diverter.getOutputSeries());
    return list;
  }
  
  @Override
  public List getDataTypes()
  {
    // Lists tags in the same order as getOutputSeries, but without checking whether each series
    // exists.
    List list = super.getDataTypes();
    list.add(hms.model.data.SeriesTag.of(hms.model.data.SeriesKind.COMBINED_INFLOW));
    if (isRegulatedNow()) {
      list.add(hms.model.data.SeriesTag.of(hms.model.data.SeriesKind.COMBINED_UNREGULATED_INFLOW));
    }
    
    list.add(hms.model.data.SeriesTag.of(hms.model.data.SeriesKind.DIVERTED_FLOW));
    list.addAll(diverter.getDataTypes());
    return list;
  }
  
  @Override
  public List getSedimentDataSets()
  {
    List list = super.getSedimentDataSets();
    // The inflow and diverted sediment data sets are appended only when sediment is present.
    if (isSedimentPresent()) {
      list.addAll(inflowSediment().getDataSets());
      list.addAll(hasObservedSediment().getDataSets());
    }
    return list;
  }

  @Override
  public RegulationStatus getRegulationState()
  {
    // Any diverter type other than NONE, UNSPECIFIED included, makes the element regulated.
    if (findComputationAncestor().equals(DiversionType.NONE)) {
      return super.getRegulationState();
    }
    return RegulationStatus.REGULATED;
  }
  
  @Override
  public void setSourceData(DataSet data)
  {
    // The lock makes the base, the diverter and the sediment method take the new data as one step.
    lock.lock();
    try {
      super.setSourceData(data);
      if (diverter != null) {
        diverter.setSourceData(data);
      }
      if (sedimentMethod != null) {
        sedimentMethod.setSourceData(data);
      }
    } finally {
      lock.unlock();
    }
  }
  
  @Override
  public ElementType getElementType()
  {
    return ElementType.DIVERSION;
  }

  public BasinElement observedFlowGage()
  {
    // Returns the target of the divert link, or null when unconnected.
    if (divertTo != null) {
      return divertTo.getTarget();
    }
    return null;
  }

  public BasinElement4 observedStageGage()
  {
    if (divertTo != null) {
      // Returns the cell of the divert target; this is the element that getValue matches to return
      // computedFlow.
      return divertTo.getTarget().getCell();
    }
    return null;
  }

  public HmsTimeSeries observedSedimentGage()
  {
    // Returns whichever diverted flow series stageSeriesOf() picks, regulated or not.
    return stageSeriesOf().getTimeSeries();
  }

  public SedimentLoadSeries hasObservedSediment()
  {
    if (divertedSediment == null) {
      divertedSediment = new SedimentLoadSeries(getComputeSettings(), SeriesTag.of(SeriesKind.DIVERTED_SEDIMENT), DssDataType.PER_CUM);
    }
    return divertedSediment;
  }

  /**
   * Returns 0 or -1. With check set, a target not upstream of this element is reported as error
   * 40361. With no link, a new connection is made. A link to a different target is reported as
   * 40362. Connecting again to the current target returns 0 and changes nothing.
   */
  public int connectTo(BasinElement target, boolean check)
  {
    int status = 0;
    if ((check) && (!target.isUpstreamOf(this))) {
      Object[] args = new Object[2];
      
      args[0] = getName();
      args[1] = target.getName();
      ErrorProcessor.notifyError(40361, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      status = -1;
    } else if (divertTo == null) {
      // constructed for its side effect, the result is not kept here
      new BasinConnection(this, target);
      connectionChanged(divertTo);
    } else if (!divertTo.getTarget().equals(target)) {
      Object[] args = new Object[2];
      
      args[0] = getName();
      args[1] = target.getName();
      ErrorProcessor.notifyError(40362, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      status = -1;
    }
    return status;
  }

  @Override
  public int connect(BasinElement target, boolean check)
  {
    return connectTo(target, check);
  }

  @Override
  public void clearConnection()
  {
    // Removes the divert link through compareOrder on its target; does nothing when unconnected.
    if (divertTo != null) {
      compareOrder(divertTo.getTarget());
    }
  }

  public BasinConnection sedimentSeries()
  {
    return divertTo;
  }
  
  @Override
  public int validateStep(ConnectionLink link)
  {
    int status = 0;
    // Only the current divert link is disposed and cleared here; any other link is left to the
    // base class.
    if ((link != null) && (link.equals(divertTo))) {
      divertTo.dispose();
      divertTo = null;
    } else {
      status = super.validateStep(link);
    }
    return status;
  }

  /**
   * Returns 0 after disconnecting the divert link, or -1 when there is none.
   */
  public int unregulatedOutflowSeriesOf()
  {
    if (divertTo != null) {
      BasinElement target = divertTo.getTarget();
      divertTo.disconnect();
      divertTo = null;
      // Re-sets the former target's inputs to its own list only after the link is gone.
      target.setInputs(target.getInputs());
      
      connectionChanged(divertTo);
      return 0;
    }
    return -1;
  }
  
  @Override
  public int compareOrder(BasinElement element)
  {
    // Removing the divert target disposes the link, re-sets the target's inputs and returns 0; any
    // other element goes to the base class.
    if ((divertTo != null) && (element.equals(divertTo.getTarget()))) {
      divertTo.dispose();
      divertTo = null;
      element.setInputs(element.getInputs());
      
      connectionChanged(divertTo);
      
      return 0;
    }
    return super.compareOrder(element);
  }

  @Override
  public int applyConfig(BasinConnection connection)
  {
    int status = 0;
    ConnectionLink link = sedimentSeries();
    // Only the link currently held is removed, followed by a listener check; any other connection
    // is reported as error 40008 with status -1.
    if ((connection != null) && (connection.equals(link))) {
      link.dispose();
      divertTo = null;
      validateListeners();
    } else {
      Object[] args = new Object[2];
      
      args[0] = getName();
      args[1] = connection.getTarget().getName();
      ErrorProcessor.notifyError(40008, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      status = -1;
    }
    return status;
  }
  
  public int setLink(BasinConnection connection)
  {
    // A link is accepted only when none is held, even one to the same target; otherwise error
    // 40362 is reported and the existing link stays.
    if (divertTo != null) {
      Object[] args = new Object[2];
      
      args[0] = getName();
      args[1] = connection.getTarget().getName();
      ErrorProcessor.notifyError(40362, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

      return -1;
    }
    divertTo = connection;
    return 0;
  }

  public TimeSeriesRecord stageSeriesOf()
  {
    // The unregulated series is used only when both flags are true; for example, isRegulated()
    // true with isRegulatedNow() false still writes to divertedFlow.
    if ((isRegulated()) && (isRegulatedNow())) {
      return unregulatedStageSeries();
    }
    return observedRoute();
  }

  public TimeSeriesRecord observedRoute()
  {
    // Both diverted series are created on first use as instantaneous values measured in M3/S or
    // CFS.
    if (divertedFlow == null)
    {
      double factor = MeasuredValue.factor(120, 220);
      
      divertedFlow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));

      divertedFlow.setKind(hms.model.data.SeriesKind.DIVERTED_FLOW);
    }
    return divertedFlow;
  }

  public TimeSeriesRecord unregulatedStageSeries()
  {
    if (unregulatedDivertedFlow == null)
    {
      double factor = MeasuredValue.factor(120, 220);
      
      unregulatedDivertedFlow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", factor));

      unregulatedDivertedFlow.setKind(hms.model.data.SeriesKind.UNREGULATED_DIVERTED_FLOW);
    }
    return unregulatedDivertedFlow;
  }
  
  @Override
  public int countBlendEntries()
  {
    int count = 0;
    
    // Counts validation errors: those of the base class, the diverter, and, when sediment is
    // present, one for a missing sediment method (reported as 40372) or else the method's own
    // count.
    count = super.countBlendEntries();
    
    count += disableRouting().validate();
    if (isSedimentPresent()) {
      if (enableRouting() == null) {
        Object[] args = new Object[1];
        args[0] = getName();
        reportError(40372, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        count++;
      } else {
        count += enableRouting().validate(this);
      }
    }
    return count;
  }

  @Override
  public void resetForSimulation()
  {
    Project2 run = getRun();
    // A fresh DiversionOutput is sized by the run's start time and period count, and is set before
    // the base reset runs.
    output = new DiversionOutput(this, run.getStartTime(), run.getPeriodCount());

    super.resetForSimulation();

    observedRoute().setIndex(getIndex());
    observedRoute().setUnitSystem(getRun().getSettings().getUnitSystem());
    observedRoute().setTimeWindow(run);

    // The diverter is initialized only after the diverted flow series has its index, unit system
    // and time window.
    disableRouting().initialize();
    
    if (isRegulatedNow()) {
      unregulatedStageSeries().setIndex(getIndex());
      unregulatedStageSeries().setUnitSystem(getRun().getSettings().getUnitSystem());
      unregulatedStageSeries().setTimeWindow(run);
    }
  }

  @Override
  void updateRegulation()
  {
    super.updateRegulation();
    // A NONE diverter just takes the previous flow as its initial flow. Any other diverter is
    // replaced by a NONE one, whose pathnames are set again and which is then initialized.
    if (findComputationAncestor().equals(DiversionType.NONE)) {
      disableRouting().setInitialFlow(getPreviousFlow());
    } else {
      Diverter noneDiverter = setDiverterType(DiversionType.NONE);
      noneDiverter.setInitialFlow(getPreviousFlow());
      
      setPathnames(getRun().getPathPrefix(), getRun().getPathSuffix());
      
      noneDiverter.initialize();
    }
  }

  @Override
  protected void prepareForRun()
  {
    // Clears whichever diverted series stageSeriesOf() picks, while the output is given the values
    // of observedRoute().
    stageSeriesOf().clear();

    ((DiversionOutput)getOutput()).setDivertedValues(observedRoute().getValues());
    outflowSeries().clear();
    diverter.prepareForRun();
    super.prepareForRun();
    // Ends with the element marked ready and BASIN_COMPUTED, and sets computed2 through
    // markComputed.
    setReady(true);
    setComputeState(ComputeState.BASIN_COMPUTED);
    markComputed();
  }

  @Override
  public int computeAt(HecTime time, boolean flag)
  {
    int status = 0;
    boolean acquired = false;
    try {
      // updateSemaphore serializes this method; acquired makes sure it is released only if acquire
      // succeeded.
      updateSemaphore.acquire();
      acquired = true;
      // A negative base status, or an element already computed, returns before the diverter runs.
      status = super.computeAt(time, flag);
      if (status < 0)
      {
        return status;
      }
      if (isComputed())
      {
        return status;
      }
      // History is recorded only when the run iterates more than once.
      if (getRun().getIterationCount() > 1) {
        history().setEnabled(true);
        getOutput().setRegulated(isRegulated());
      }
      else {
        history().setEnabled(false);
      }
      setCurrentTime(time);
      
      super.combineInflows();
      
      // A requested flag on an element that is not flagged is reported as warning 40373 and
      // dropped before the diverter sees it.
      if ((flag) && (!isFlagged())) {
        Object[] args = new Object[1];
        args[0] = getName();
        reportError(40373, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        flag = false;
      }
      diverter.initializeAt(time, flag);
      // computeAt always works on period 0, and computePeriod handles later periods.
      diverter.computePeriod(0, time);
      
      double outflow = diverter.getOutflow();
      outflowSeries().setValue(0, outflow);
      
      double diverted = diverter.getDivertedFlow();
      stageSeriesOf().setValue(0, diverted);
      
      // The diverted flow is kept in computedFlow so getValue can return it to the divert target.
      setComputedFlow(diverted);
      setOutflow(outflow);
      setComputed(true);
      try
      {
        DiversionOutput diversionOutput = (DiversionOutput)getOutput();
        diversionOutput.addDivertedFlow(diverted, isRegulated());
        diversionOutput.addOutflow(outflow, isRegulated());
      } catch (NullPointerException e) {}
      if (blendMethod != null) {
        blendMethod.compute(0, time, getRun().getPeriodCount());
      }
    } catch (InterruptedException e) { status = -1; return status;
    } finally {
      if (acquired)
        updateSemaphore.release();
    }
    return status;
  }

  @Override
  public double getValue(BasinElement4 element, HecTime time, boolean flag)
  {
    // The element is computed on demand before a value is read.
    if (!isComputed()) {
      computeAt(time, flag);
    }
    double value = -3.4028234663852886E38D;
    
    // The downstream element gets the base value and the divert target's cell gets computedFlow;
    // any other element gets the initial constant unchanged.
    if (getDownstreamBasinElement().equals(element)) {
      value = super.getValue(element, time, flag);
    } else if (observedStageGage().equals(element)) {
      value = computedFlow;
    }
    return value;
  }
  
  private void setComputedFlow(double flow) {
    computedFlow = flow;
  }

  @Override
  public void computeTimeSeries()
  {
    disableRouting().computeTimeSeries();
  }

  protected void sortLinks()
  {
    // Only resets computed2; markClean calls it after the base clean.
    computed2 = false;
  }

  private void markComputed()
  {
    computed2 = true;
  }

  @Override
  protected void markClean()
  {
    super.markClean();
    sortLinks();
  }
  
  @Override
  public ComputeState computeStep(int period, HecTime time, int count)
  {
    boolean acquired = false;
    try
    {
      // computeSemaphore serializes this method and newComputedState.
      computeSemaphore.acquire();
      acquired = true;
      ComputeState state = getPreviousState();
      // A period already computed, or left unchanged, is returned as it is without running the
      // diverter again.
      if ((state == ComputeState.COMPUTED_NO_CHANGE) || (state == ComputeState.PERIOD_COMPUTED))
      {
        return state;
      }
      // Upstream elements are computed for this period before the diverter uses their inflow.
      super.computeUpstreamPeriod(period, time, count);
      return computePeriod(period, time, count);
    } catch (InterruptedException e) {
      // Interruption returns FAILED, and the semaphore is still released in finally.
      return ComputeState.FAILED;
    } finally {
      if (acquired)
        computeSemaphore.release();
    }
  }

  @Override
  ComputeState computePeriod(int period, HecTime time, int count)
  {
    // Same split as computeAt but at the given period, with no flag and no update of computedFlow.
    diverter.computePeriod(period, time);
    
    double diverted = diverter.getDivertedFlow();
    double outflow = diverter.getOutflow();
    
    stageSeriesOf().setValue(period, diverted);
    outflowSeries().setValue(period, outflow);
    try
    {
      DiversionOutput diversionOutput = (DiversionOutput)getOutput();
      diversionOutput.addDivertedFlow(diverted, isRegulated());
      diversionOutput.addOutflow(outflow, isRegulated());
    } catch (NullPointerException e) {}
    if (blendMethod != null) {
      blendMethod.compute(period, time, count);
    }
    // Each period that is computed returns PERIOD_COMPUTED, which later computeStep calls return
    // without recomputing.
    ComputeState state = ComputeState.PERIOD_COMPUTED;
    updateComputeState(state);
    return state;
  }

  /**
   * The divert-to target takes the diverted flow, with or without a downstream element; the
   * downstream element takes the outflow. Any unmatched element gets the same value as in getValue.
   */
  @Override
  public double getFlowTo(BasinElement element, int period)
  {
    double value = -3.4028234663852886E38D;
    if (element.equals(observedFlowGage())) {
      value = stageSeriesOf().getValue(period);
    } else if (element.equals(getUpstream())) {
      value = outflowSeries().getValue(period);
    }
    return value;
  }

  /**
   * Sediment pass. Nothing is recomputed when the element is noteworthy, or when the base state is
   * unchanged and the last computed time is at or after the latest input. A missing method
   * defaults to ZERO. A class count of 0 marks both sediment series empty; any other count divides
   * the inputs' load through the method (divideSediment).
   */
  @Override
  public ComputeState newComputedState()
  {
    boolean acquired = false;
    try
    {
      computeSemaphore.acquire();
      acquired = true;
      
      if (isNoteworthy()) {
        return ComputeState.COMPUTED_NO_CHANGE;
      }
      ComputeState state = super.newComputedState();
      if (state == ComputeState.FAILED) {
        return state;
      }
      HecTime lastTime = getLastComputedTime();
      if ((state == ComputeState.COMPUTED_NO_CHANGE) && (lastTime.isDefined()) && (lastTime.greaterThanEqualTo(getLatestInputTime(lastTime, false, Optional.empty()))))
      {
        return state;
      }
      if (sedimentMethod == null) {
        setSedimentMethod(SedimentMethod.ZERO);
      }
      int count = getRun().getSedimentPeriodCount();
      // Both sediment series are first sized by the run's sediment period count; divideSediment
      // sizes them again by the length of the inputs' load.
      outflowSediment().allocate(count);
      hasObservedSediment().allocate(count);
      // The class count of the sediment method decides whether the load is divided at all.
      switch (sedimentMethod.getClassCount()) {
      case 0: 
        outflowSediment().markEmpty(getIndex());
        hasObservedSediment().markEmpty(getIndex());

        break;
      default:
        divideSediment();
      }
      // Both series are finished on either branch.
      outflowSediment().finish();
      hasObservedSediment().finish();
      
      setSedimentComputed(true);
      
      // The run's progress advances once for each sediment computation that completes.
      getRun().getProgress().step();
      return ComputeState.SEDIMENT_COMPUTED;
    } catch (InterruptedException e) {
      return ComputeState.FAILED;
    } finally {
      if (acquired)
        computeSemaphore.release();
      // Yields on every exit, early returns and failures included.
      Thread.yield();
    }
  }
  
  /**
   * Step by step over the window of the inputs' load, the load they deliver is divided by the
   * sediment method between the load that goes downstream and the load diverted.
   */
  private void divideSediment()
  {
    SedimentLoadSeries inflow = inflowSediment();
    // The inputs' load is summed into inflow before its length is read.
    sumInputSediment(inflow);
    int count = inflow.getLoadSeries().size();
    outflowSediment().allocate(count);
    hasObservedSediment().allocate(count);
    TimeSeriesRecord flow = getOutflow();
    // By use below, table 0 takes the input amount, table 1 gives the downstream load and table 2
    // gives the diverted load; all three take the outflow series' time window.
    List<SedimentComponent> tables = List.of(getSedimentTable(), getStageTable(), getFlowTable());
    for (SedimentComponent table : tables) {
      table.setTimeWindow(flow.getStartTime(), flow.getEndTime(), flow.getIntervalMinutes());
    }
    // The step starts at previous() of the outflow's first step and moves by next() after each
    // compute, so index 0 is computed with that previous step and index 1 with the step after it.
    TimeStep step = TimeStep.of(flow.getStartTime(), flow.getIntervalMinutes()).previous();
    for (int i = 0; i < count; i++) {
      SedimentAmount amount = new SedimentAmount(getProjectTemperatureMethod());
      // The grade count of the inflow is also used for the outflow and diverted series, so all
      // three need the same number of grades.
      for (int g = 0; g < inflow.getGrades().size(); g++) {
        amount.setAmount(g, inflow.getGrades().get(g).getValue(i));
      }
      tables.get(0).setAmount(i, amount);
      sedimentMethod.computeSediment(step);
      for (int g = 0; g < inflow.getGrades().size(); g++) {
        outflowSediment().getGrades().get(g).setValue(i, tables.get(1).getAmount(i).getAmount(g));
        hasObservedSediment().getGrades().get(g).setValue(i, tables.get(2).getAmount(i).getAmount(g));
      }
      step = step.next();
    }
    outflowSediment().computeTotals();
    hasObservedSediment().computeTotals();
  }

  @Override
  public synchronized int copyStateFrom(BasinElement4 element)
  {
    // Only another Diversion is copied; any other element type is ignored, and the result is
    // always 0.
    if (element.getElementType().equals(ElementType.DIVERSION)) {
      super.copyStateFrom(element);
      Diversion other = (Diversion)element;
      if (other.diverter != null) {
        // The diverter type is matched first, which keeps the current diverter when the type is
        // the same, and then its settings are copied.
        setDiverterType(other.findComputationAncestor());
        if (diverter != null) {
          diverter.copyFrom(other.diverter);
        }
      } else if (diverter != null) {
        diverter.dispose();
        diverter = null;
      }
      if (other.sedimentMethod != null) {
        // createSedimentMethod fires the sediment-method-changed event only when the method type
        // actually changes.
        createSedimentMethod(other.enableRouting().getMethod());
        if (sedimentMethod != null) {
          sedimentMethod.copyFrom(other.sedimentMethod);
        }
      } else if (sedimentMethod != null) {
        sedimentMethod.dispose();
        sedimentMethod = null;
      }
    }
    return 0;
  }

  @Override
  public void writeSummary(PrintWriter writer)
  {
    super.writeSummary(writer);
    if (divertTo != null) {
      writer.println("     Divert To: " + divertTo.getTargetName());
    }
    
    // The diverter is written without a null check; the sediment method and component are written
    // only when present and their flags are on.
    diverter.writeSummary(writer);
    
    if ((sedimentMethod != null) && (isSedimentPresent())) {
      sedimentMethod.writeSummary(writer);
    }
    if ((component != null) && (isComponentEnabled())) {
      component.writeSummary(writer);
    }
  }

  public void readProperties(List records)
  {
    ParamRange number = new ParamRange();
    number.setPrecision(2);
    // Starts from an INFLOW_DIVERSION diverter; keys read before a Diverter key of another type
    // are applied to this default, which setDiverterType then replaces.
    setDiverterType(DiversionType.INFLOW_DIVERSION);
    int size = records.size();
    for (int index = 0; index < size; index++) {
      PropertyEntry record = (PropertyEntry)records.get(index);
      // Records already marked used are skipped, so each key is read once even though
      // diverter.readProperties gets the whole list.
      if (!record.used)
      {
        if (record.key.equalsIgnoreCase("Diverter")) {
          // an unknown name (here and for the sediment method) is left a keyword not read, the
          // method as with none given
          if (DiversionType.fromName(record.value).equals(DiversionType.UNSPECIFIED)) continue;
          setDiverterType(DiversionType.fromName(record.value));
          record.used = true;
          // The new diverter reads its own keys from the full list.
          diverter.readProperties(records);
        } else if (record.key.equalsIgnoreCase("MaximumDiversionVolume")) {
          record.used = true;
          number.parse(record.value);
          diverter.setMaximumVolume(number.getDouble());
        } else if (record.key.equalsIgnoreCase("MaximumDiversionFlow")) {
          record.used = true;
          number.parse(record.value);
          diverter.setMaximumFlow(number.getDouble());
        } else if (record.key.equalsIgnoreCase("InflowDiversionTableName")) {
          record.used = true;
          // A table name only applies when the current diverter is an InflowDiversion; for other
          // types the record is consumed and ignored.
          try {
            ((InflowDiversion)diverter).setTableName(record.value);
          }
          catch (ClassCastException e) {}
        } else if (record.key.equalsIgnoreCase("DiversionTableInDSS")) {
          // This key is consumed without its value being read.
          record.used = true;
        } else if (record.key.equalsIgnoreCase("SedimentMethod")) {
          // The value must match an enum constant name exactly and is case sensitive, unlike the
          // key, which is compared ignoring case.
          if (Arrays.stream(SedimentMethod.values()).noneMatch(m -> m.name().equals(record.value))) continue;
          record.used = true;
          setSedimentMethod(SedimentMethod.valueOf(record.value));
          if (sedimentMethod != null) {
            sedimentMethod.readProperties(records);
          }
        }
      }
    }
  }

  @Override
  public int writeEnd(PrintWriter writer)
  {
    // Stops at the first non-zero status, so "End:" is written only when the base and the diverter
    // both succeed.
    int status = super.writeEnd(writer);
    if (status != 0) {
      return status;
    }
    
    status = diverter.writeProperties(writer);
    if (status != 0) {
      return status;
    }
    
    writer.println("End:");
    return status;
  }

  @Override
  public int readRecords(List records)
  {
    int status = 0;
    Iterator iterator = records.iterator();
    // Reads until an End record; only Diverter records are handled, and the status returned is
    // that of the last readMethod call.
    while (iterator.hasNext()) {
      PropertyEntry record = (PropertyEntry)iterator.next();
      
      if (!record.used) {
        if (record.key.compareToIgnoreCase("Diverter") == 0) {
          record.used = true;
          status = diverter.readMethod(record.value, records); } else
          if (record.key.compareToIgnoreCase("End") == 0) {
            record.used = true;
            break;
          }
      }
    }
    return status; }
  
  @Override
  public int fillParameter(NumericMethodParameter parameter, HecDouble value) { return 0; }
  
  @Override
  public void setParameter(NumericMethodParameter parameter, boolean flag) {
    diverter.setParameter(parameter, flag);
  }
  
  @Override
  public ParamRange getParameterInfo(NumericMethodParameter parameter) {
    // Gives a new, default ParamRange on every call.
    return new ParamRange();
  }

  private void fireDiverterChanged()
  {
    validateListeners();
    List snapshot;
    // The listener list is copied under its lock, so listeners may change the list while they are
    // being notified.
    synchronized (listeners) {
      snapshot = new ArrayList(listeners);
    }
    Iterator iterator = snapshot.iterator();
    while (iterator.hasNext()) {
      // A listener that fails either cast is skipped through the ClassCastException.
      try {
        ((BasinListenerAdapter)(BasinChangeListener)iterator.next()).diverterTypeChanged(diverter.getType());
      }
      catch (ClassCastException e) {}
    }
  }

  private void fireSedimentMethodChanged()
  {
    validateListeners();
    List snapshot;
    synchronized (listeners) {
      snapshot = new ArrayList(listeners);
    }
    Iterator iterator = snapshot.iterator();
    while (iterator.hasNext()) {
      try {
        // A listener that is a BasinListenerAdapter but not a BasinElementAdapter still gets
        // sedimentMethodChanged, because only the inner cast fails.
        BasinListenerAdapter listener = (BasinListenerAdapter)iterator.next();
        listener.sedimentMethodChanged(sedimentMethod.getMethod());
        
        try
        {
          ((BasinElementAdapter)listener).acceptSedimentMethod(sedimentMethod.getMethod());
        } catch (ClassCastException e) {}
      } catch (ClassCastException e) {}
    }
  }

  public void fireDiverterReplaced()
  {
    validateListeners();
    List snapshot;
    synchronized (listeners) {
      snapshot = new ArrayList(listeners);
    }
    Iterator iterator = snapshot.iterator();
    while (iterator.hasNext()) {
      // Hands the current diverter instance to each BasinElementAdapter listener; others are
      // skipped.
      try {
        ((BasinElementAdapter)(BasinChangeListener)iterator.next()).acceptDiverter(diverter);
      }
      catch (ClassCastException e) {}
    }
  }

  public void fireSedimentMethodReplaced()
  {
    validateListeners();
    List snapshot;
    synchronized (listeners) {
      snapshot = new ArrayList(listeners);
    }
    Iterator iterator = snapshot.iterator();
    while (iterator.hasNext()) {
      // Hands the current sediment method to each BasinElementAdapter listener; others are
      // skipped.
      try {
        ((BasinElementAdapter)(BasinChangeListener)iterator.next()).handleElementEvent(sedimentMethod);
      }
      catch (ClassCastException e) {}
    }
  }
  
  public synchronized void setSpecifiedFlag(boolean allowMissing)
  {
    Diverter current = disableRouting();
    // Applies only to a SPECIFIED diverter; any other type, or no diverter, is left unchanged.
    if ((current != null) && (current.getType().equals(DiversionType.SPECIFIED))) {
      ((FlowDiverter)current).setAllowMissing(allowMissing);
    }
  }
  
  @Override
  public int validateSeriesPath(String path, String name, GageType gageType) {
    // The count adds up the base class, the diverter, and the sediment method and component when
    // present; the three other validate methods below sum in the same way.
    int count = super.validateSeriesPath(path, name, gageType);
    count += diverter.validateSeriesPath(path, name, gageType);
    if (sedimentMethod != null) {
      count += sedimentMethod.validateSeriesPath(path, name, gageType);
    }
    if (component != null) {
      count += component.validateSeriesPath(path, name, gageType);
    }
    
    return count;
  }
  
  @Override
  public int validateSeries(String name, GageType gageType)
  {
    int count = super.validateSeries(name, gageType);
    count += diverter.validateSeries(name, gageType);
    if (sedimentMethod != null) {
      count += sedimentMethod.validateSeries(name, gageType);
    }
    if (component != null) {
      count += component.validateSeries(name, gageType);
    }
    
    return count;
  }
  
  @Override
  public int validatePairedPath(String path, String name, PairedDataType pairedDataType) {
    int count = super.validatePairedPath(path, name, pairedDataType);
    count += diverter.validatePairedPath(path, name, pairedDataType);
    if (sedimentMethod != null) {
      count += sedimentMethod.validatePairedPath(path, name, pairedDataType);
    }
    if (component != null) {
      count += component.validatePairedPath(path, name, pairedDataType);
    }
    
    return count;
  }
  
  @Override
  public int validatePaired(String name, PairedDataType pairedDataType)
  {
    int count = super.validatePaired(name, pairedDataType);
    count += diverter.validatePaired(name, pairedDataType);
    if (sedimentMethod != null) {
      count += sedimentMethod.validatePaired(name, pairedDataType);
    }
    if (component != null) {
      count += component.validatePaired(name, pairedDataType);
    }
    
    return count;
  }

  @Override
  public ConnectionLink getUpstreamLink()
  {
    // The upstream link reported for this element is the divert link, or null when unconnected.
    return sedimentSeries();
  }
}
