/*
 * Holds the reservoir sediment settings shared by all release methods: whether deposition updates
 * reservoir capacity, a deposition shape per grain type and a porosity. It also holds the result
 * series for bottom, suspended and auxiliary sediment and for bottom elevation. create and copy
 * pick the concrete subclass from a SedimentMethodType, and subclasses supply advance, which
 * solveStep drives and, in capacity mode, repeats around the reservoir's routing solve. Setters
 * mark the reservoir modified on a real change and notify registered SedimentListeners from a
 * snapshot of the list. Series are created lazily, filled by readRecord, sized by setWindow and
 * switched by setInterval and updateTimeSteps, while refresh also logs a mass balance; everything
 * reaches the reservoir through a reference that dispose clears.
 */
package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.fileutil.TimeFormatter;
import hms.util.DataTimeUtil;
import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.InflowSeriesBoundary;
import hms.model.basin.sediment.SedimentData;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.model.basin.sediment.SedimentProperties2;
import hms.model.data.DataListener;
import hms.model.data.DataNames;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesDescriptor;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.DataItem;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class SedimentMethod
{
   /**
    * Owner of these settings; every accessor below goes through it, and dispose sets it to null.
    */
   private ReservoirElement reservoir;

   /**
    * When true, solveStep re-solves routing against deposition, validate runs its checks and the
    * bottom elevation series is kept; when false all of that is skipped.
    */
   private boolean updateReservoirCapacity;

   /**
    * One deposition shape per grain type, seeded for all seven types in the constructor; as an
    * EnumMap it iterates in the enum's declaration order.
    */
   private final Map<GrainType, DepositionShape> depositionShapes;

   private final ParamRange porosity;

   /**
    * Created only by readRecord when the reservoir has auxiliary sediment; otherwise it stays
    * null, which callers test for.
    */
   private SedimentInflow auxiliarySedimentSeries;

   /**
    * Bottom and suspended series are made on first use by their getters or by readRecord, and the
    * copy constructor never carries them over.
    */
   private SedimentInflow bottomSedimentSeries;

   private SedimentInflow suspendedSedimentSeries;

   /**
    * Made on demand by getBottomElevationSeries and used only while reservoir capacity is updated.
    */
   private TimeSeriesRecord bottomElevationSeries;

   /**
    * Registered listeners; add, remove and every notification snapshot lock on the list itself.
    */
   protected final List<SedimentListener> listeners;

   /**
    * Builds a method with default settings for the given type; any constant without a case here
    * raises IllegalArgumentException.
    */
   public static SedimentMethod create(SedimentMethodType sedimentMethodType, ReservoirElement reservoir)
   {
      final SedimentMethod result;
      switch (sedimentMethodType)
      {
         case BRUNE_VARIABLE_TRAP:
            result = new BruneVariableTrap(reservoir);
            break;
         case CHEN_VARIABLE_TRAP:
            result = new ChenVariableTrap(reservoir);
            break;
         case EFFICIENCY_TRAP:
            result = new SedimentTrap(reservoir);
            break;
         case PASS_THROUGH:
            result = new PassThroughMethod(reservoir);
            break;
         case SPECIFIED_RELEASE:
            result = new SpecifiedReleaseMethod(reservoir);
            break;
         case ZERO:
            result = new ZeroMethod(reservoir);
            break;
         default:
            throw new IllegalArgumentException("Unknown sediment release method: " + sedimentMethodType);
      }

      return result;
   }

   /**
    * Duplicates a method for another reservoir. Types with their own settings get a typed copy
    * constructor, and the cast matches because the switch is on getMethodType; PASS_THROUGH and
    * ZERO copy only the shared base settings.
    */
   public static SedimentMethod copy(SedimentMethod sedimentMethod, ReservoirElement reservoir)
   {
      final SedimentMethod result;
      final SedimentMethodType type = sedimentMethod.getMethodType();
      switch (type)
      {
         case BRUNE_VARIABLE_TRAP:
            result = new BruneVariableTrap((BruneVariableTrap) sedimentMethod, reservoir);
            break;
         case CHEN_VARIABLE_TRAP:
            result = new ChenVariableTrap((ChenVariableTrap) sedimentMethod, reservoir);
            break;
         case EFFICIENCY_TRAP:
            result = new SedimentTrap((SedimentTrap) sedimentMethod, reservoir);
            break;
         case PASS_THROUGH:
            result = new PassThroughMethod(sedimentMethod, reservoir);
            break;
         case SPECIFIED_RELEASE:
            result = new SpecifiedReleaseMethod((SpecifiedReleaseMethod) sedimentMethod, reservoir);
            break;
         case ZERO:
            result = new ZeroMethod(sedimentMethod, reservoir);
            break;
         default:
            throw new IllegalArgumentException("Unknown reservoir sediment method: " + type);
      }

      return result;
   }

   /**
    * Defaults: clay and silt deposit in a V shape, every other type has no shape, capacity
    * updating is off and porosity is 0.0 within the range 0 to 1.
    */
   protected SedimentMethod(ReservoirElement reservoir)
   {
      this.reservoir = reservoir;

      depositionShapes = new EnumMap<>(GrainType.class);
      depositionShapes.put(GrainType.CLAY, DepositionShape.V_SHAPE);
      depositionShapes.put(GrainType.SILT, DepositionShape.V_SHAPE);
      depositionShapes.put(GrainType.SAND, DepositionShape.NONE);
      depositionShapes.put(GrainType.GRAVEL, DepositionShape.NONE);
      depositionShapes.put(GrainType.COBBLE, DepositionShape.NONE);
      depositionShapes.put(GrainType.BOULDER, DepositionShape.NONE);
      depositionShapes.put(GrainType.UNSPECIFIED, DepositionShape.NONE);

      porosity = new ParamRange(0d, 1d, 3, Dimension2.NON_DIMENSIONAL, "", "");
      porosity.setValue(new HecDouble(0.0, 1));

      auxiliarySedimentSeries = null;
      bottomSedimentSeries = null;
      suspendedSedimentSeries = null;

      listeners = new ArrayList<>();
   }

   /**
    * Copies the capacity flag, shape map and porosity from source but not its listeners or series,
    * so the copy starts with no results and no observers.
    */
   protected SedimentMethod(SedimentMethod source, ReservoirElement reservoir)
   {
      this.reservoir = reservoir;

      updateReservoirCapacity = source.isUpdateReservoirCapacity();

      // A separate EnumMap, so later shape changes on either method don't reach the other.
      depositionShapes = new EnumMap<>(source.depositionShapes);
      porosity = new ParamRange(source.porosity);

      auxiliarySedimentSeries = null;
      bottomSedimentSeries = null;
      suspendedSedimentSeries = null;

      listeners = new ArrayList<>();
   }

   /**
    * Duplicates are allowed because the list is a plain ArrayList; remove drops one occurrence.
    */
   public void addListener(SedimentListener sedimentListener)
   {
      synchronized (listeners)
      {
         listeners.add(sedimentListener);
      }
   }

   public void removeListener(SedimentListener sedimentListener)
   {
      synchronized (listeners)
      {
         listeners.remove(sedimentListener);
      }
   }

   /**
    * Returns the live list, not a copy; a caller that iterates it should lock on it as the methods
    * here do.
    */
   protected List<SedimentListener> getListeners()
   {
      return listeners;
   }

   /**
    * Detaches every listener, then clears the list and the reservoir reference; any later call
    * that reaches getReservoir fails.
    */
   public void dispose()
   {
      if (listeners != null && listeners.size() > 0)
      {
         synchronized (listeners)
         {
            // detach calls removeListener, which edits listeners, so iterating this copy avoids a
            // ConcurrentModificationException; the lock is reentrant, so removeListener can take
            // it again on this thread.
            final List<SedimentListener> sedimentListeners = new ArrayList<>(listeners);
            for (SedimentListener listener : sedimentListeners)
            {
               listener.detach();
            }

            listeners.clear();
         }
      }

      reservoir = null;
   }

   ReservoirElement getReservoir()
   {
      return reservoir;
   }

   protected Project2 getProject()
   {
      return getReservoir().getProject();
   }

   public abstract SedimentMethodType getMethodType();

   public abstract void setSequence(int sequence);

   public abstract void loadState(SedimentMethod state);

   public abstract int readRecords(List<PropertyEntry> records);

   public abstract int simulate(TimeStep ts, boolean showErrors);

   /**
    * Subclass step that moves sediment state forward by one time step; solveStep may call it
    * several times for the same step.
    */
   protected abstract void advance(TimeStep step);

   /**
    * Without capacity updating this is a single advance call. With it, sediment is advanced,
    * routing is solved and sediment is re-advanced until the pool elevation changes by less than
    * 0.01 between passes, and the final bottom elevation is recorded.
    */
   public void solveStep(TimeStep step)
   {
      final ReservoirElement reservoir = getReservoir();

      final RouteChange funcSolve = reservoir.getRouteElement();
      if (isUpdateReservoirCapacity())
      {
         // Only capacity mode calls solve below, so only it opens the routing step first.
         funcSolve.beginStep();
      }

      advance(step);

      if (isUpdateReservoirCapacity())
      {
         boolean converged = false;

         final TimeSeriesRecord elevationSeries = reservoir.getRouteElement().getElevationSeries();
         // Elevation before any re-solve; each pass compares against the value from the pass
         // before.
         double previous = elevationSeries.getValue(step);

         // Re-solve the step until the pool elevation settles or 20 passes are done
         for (int iteration = 0; !converged && iteration < 20; ++iteration )
         {
            funcSolve.solve(step);

            final double current = elevationSeries.getValue(step);
            // Example: previous is 100.00 and solve gives 100.25, so the gap of 0.25 fails,
            // previous becomes 100.25 and sediment advances again; a next solve of 100.255 differs
            // by 0.005 and ends the loop. If 20 passes never settle, the loop stops with the last
            // values.
            if (Math.abs(previous - current) < 0.01)
            {
               converged = true;
            }
            else
            {
               previous = current;

               // The new elevation changes deposition, so sediment advances again before the next
               // solve; after an unsettled last pass, this advance is the final one.
               advance(step);
            }
         }

         // Written whether or not the loop converged.
         writeBottomElevation(step);
      }
   }

   /**
    * Counts setting errors and logs each one to messageLog; nothing is checked unless reservoir
    * capacity is updated. Example: a storage-outflow table plus sand with no shape gives 2.
    */
   public int validate(MessageLog messageLog)
   {
      int errors = 0;

      //Validate tables
      if (isUpdateReservoirCapacity())
      {
         final ReservoirElement reservoir = getReservoir();
         final OutflowType tableType = reservoir.getRouteElement().getTableType();
         // Elevation-based tables pass, a storage-outflow or unspecified table adds one error, and
         // any other value throws.
         switch (tableType)
         {
            case ELEVATION_AREA:
            case ELEVATION_AREA_OUTFLOW:
            case ELEVATION_STORAGE:
            case ELEVATION_STORAGE_AREA:
            case ELEVATION_STORAGE_AREA_OUTFLOW:
            case ELEVATION_STORAGE_OUTFLOW:
               break;
            case STORAGE_OUTFLOW:
            case UNSPECIFIED_TABLE:
            {
               final Object[] args = new Object[1];
               args[0] = reservoir.getName();
               messageLog.log(46850, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
               break;
            }
            default:
               throw new IllegalArgumentException("Unknown table type " + tableType);
         }

         //Validate deposition shapes, one shape per grain size
         Object[] args;
         for (Map.Entry<GrainType, DepositionShape> entry : depositionShapes.entrySet())
         {
            GrainType grainSize = entry.getKey();
            DepositionShape shape = entry.getValue();
            // UNSPECIFIED is exempt and every other type left at NONE is its own error; the
            // constructor defaults would fail four types, though switching capacity on replaces
            // them.
            if (grainSize != GrainType.UNSPECIFIED && shape == DepositionShape.NONE)
            {
               args = new Object[2];
               args[0] = grainSize.getName();
               args[1] = reservoir.getName();
               messageLog.log(46851, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
            }
         }

         //Validate porosity
         final ParamRange porosity = getPorosity();
         // A missing porosity and an out-of-range porosity each add one error; only a checkRange
         // result of 0 passes.
         if (!porosity.hasValue())
         {
            messageLog.log(46855, new Object[]{reservoir.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
         }
         else
         {
            final int porosityCompareResult = porosity.checkRange();
            if (porosityCompareResult != 0)
            {
               messageLog.log(46856, new Object[]{reservoir.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
            }
         }
      }

      return errors;
   }

   /**
    * Reapplies the reservoir's unit system to the series, then logs the mass balance notes.
    */
   public void refresh()
   {
      setInterval(getReservoir().getUnitSystem());

      reportMassBalance();
   }

   /**
    * Logs one note per basin-element entry over the project time window: inflow minus outflow
    * minus auxiliary minus the change in suspended and bottom sediment. Returns without a note
    * when the reservoir has no sediment inflow.
    */
   private void reportMassBalance()
   {
      final ReservoirElement reservoir = getReservoir();
      final int unitType = reservoir.getUnitSystem();
      final BasinElement basinElement = getElement();

      final SedimentInflow inflows = reservoir.getSedimentInflow();
      if (inflows == null)
      {
         return;
      }

      final SedimentInflow outflows = reservoir.getSedimentOutflow();
      final SedimentInflow auxiliaryInflows = getAuxiliarySeries();

      final ComputeBuffer inflowTotals = new ComputeBuffer(basinElement);
      final ComputeBuffer outflowTotals = new ComputeBuffer(basinElement);
      final ComputeBuffer auxiliaryInflowTotals = new ComputeBuffer(basinElement);

      // Start amounts are the values before the first step and end amounts those at the last step,
      // so the changes span the whole window.
      final TimeStep startStep = TimeStep.first(reservoir.getProject());

      final ComputeBuffer startBottomSediment = new ComputeBuffer(getBottomSeries().getPriorValues(startStep));
      final ComputeBuffer startSuspendedSediment = new ComputeBuffer(getSuspendedSeries().getPriorValues(startStep));

      final int intervalsInTimeWindow = reservoir.getProject().getIntervalCount();

      TimeStep step = startStep;
      // Sums each series over getIntervalCount steps; on exit, step is one past the window, hence
      // the previous() below.
      for (int time = 1; time <= intervalsInTimeWindow; ++time)
      {
         inflowTotals.add(inflows.getValues(step));
         outflowTotals.add(outflows.getValues(step));

         if (auxiliaryInflows != null)
         {
            auxiliaryInflowTotals.add(auxiliaryInflows.getValues(step));
         }

         step = step.next();
      }

      step = step.previous();

      final ComputeBuffer endBottomSediment = new ComputeBuffer(getBottomSeries().getValues(step));
      final ComputeBuffer endSuspendedSediment = new ComputeBuffer(getSuspendedSeries().getValues(step));

      // Loops over the basin element's entries, each one a slot in the buffers, not over time
      // steps.
      final int intervals = getElement().getCount();

      for (int time = 0; time < intervals; ++time)
      {
         double suspendedChange = endSuspendedSediment.get(time) - startSuspendedSediment.get(time);
         double bottomChange = endBottomSediment.get(time) - startBottomSediment.get(time);
         double inflowTotal = inflowTotals.get(time);
         double outflowTotal = outflowTotals.get(time);
         double auxiliaryInflowTotal = auxiliaryInflowTotals.get(time);

         // Example: inflow 100, outflow 60, auxiliary 0, suspended change 5 and bottom change 30
         // give an imbalance of 5.
         double imbalance = inflowTotal - outflowTotal - auxiliaryInflowTotal - suspendedChange - bottomChange;

         String suffix = "tonnes";
         // Unit system 1 reports in tons, with every figure scaled by the same factor; any other
         // value reports in tonnes, unscaled.
         if (unitType == 1)
         {
            suffix = "tons";

            double factor = HecDataConversion.conversionFactor(171, 271);
            bottomChange = factor * bottomChange;
            suspendedChange = factor * suspendedChange;
            inflowTotal = factor * inflowTotal;
            outflowTotal = factor * outflowTotal;
            auxiliaryInflowTotal = factor * auxiliaryInflowTotal;
            imbalance = factor * imbalance;
         }

         // Default-locale formatting with exactly one decimal place.
         final NumberFormat numberFormat = NumberFormat.getInstance();
         numberFormat.setMinimumFractionDigits(1);
         numberFormat.setMaximumFractionDigits(1);

         // The argument order is set by the message text: the auxiliary total comes last, after
         // the unit suffix.
         Object[] args = new Object[9];
         args[0] = reservoir.getName();
         args[1] = getElement().get(time).getName();
         args[2] = numberFormat.format(bottomChange);
         args[3] = numberFormat.format(suspendedChange);
         args[4] = numberFormat.format(inflowTotal);
         args[5] = numberFormat.format(outflowTotal);
         args[6] = numberFormat.format(imbalance);
         args[7] = suffix;
         args[8] = numberFormat.format(auxiliaryInflowTotal);

         // The auxiliary form of the note is used only when the reservoir has auxiliary sediment.
         if (reservoir.hasAuxiliarySediment())
         {
            ErrorProcessor.notifyError(46853, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
         }
         else
         {
            ErrorProcessor.notifyError(46852, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
         }
      }
   }

   /** The errors of the method's settings for the reservoir, logged to it (validate). */
   public int countErrors(ReservoirElement reservoir)
   {
      return validate(reservoir);
   }

   /** A property of the reservoir's stored results; the sediment series keep none of their own. */
   public void writeDss(String key, String units, String value)
   {
   }

   /**
    * Writes one line naming the method type and always reports 0 errors.
    */
   public int writeSummary(PrintWriter writer)
   {
      writer.println("  Sediment: " + getMethodType().toString());

      return 0;
   }

   public BasinElement getElement()
   {
      return getReservoir().getBasinElement();
   }

   /** The basin's grade scale the method's classes come from (GradedSediment for the AGU scale). */
   public BasinElement getGradationMethod()
   {
      return getElement();
   }

   protected double getReferenceValue()
   {
      return getStorageData().getReference().getValue();
   }

   /**
    * Thin accessors: each looks up part of the reservoir on every call, so they reflect its
    * current settings and fail after dispose.
    */
   SedimentData getSedimentRecords()
   {
      return getReservoir().getSedimentData();
   }

   protected SedimentProperties2 getStorageData()
   {
      return getReservoir().getSedimentSettings().getSedimentProperties();
   }

   public SedimentSettings getRatingData()
   {
      return getReservoir().getSedimentSettings();
   }

   protected FallVelocityMethod getTrapData()
   {
      return getReservoir().getFallVelocityMethod();
   }

   protected SedimentInflow getInflowSeries()
   {
      return getReservoir().getSedimentInflow();
   }

   protected SedimentInflow getOutflowSeries()
   {
      return getReservoir().getSedimentOutflow();
   }

   /**
    * May be null; see the field.
    */
   public SedimentInflow getAuxiliarySeries()
   {
      return auxiliarySedimentSeries;
   }

   /**
    * Creates the series on the first call and returns the same object afterwards;
    * getSuspendedSeries works the same way.
    */
   public SedimentInflow getBottomSeries()
   {
      if (bottomSedimentSeries == null)
      {
         bottomSedimentSeries = createBottomSeries(getReservoir().getBasinElement());
      }

      return bottomSedimentSeries;
   }

   public SedimentInflow getSuspendedSeries()
   {
      if (suspendedSedimentSeries == null)
      {
         suspendedSedimentSeries = createSuspendedSeries(getReservoir().getBasinElement());
      }

      return suspendedSedimentSeries;
   }

   /**
    * Returns the prior step's pool elevation minus the reservoir's current bottom elevation,
    * scaling the pool value when its series uses unit system 1. Example: 105.0 and 100.0 give 5.0.
    */
   public double computeDeposition(TimeStep step)
   {
      final TimeSeriesRecord lakeElevation = getReservoir().getRouteElement().getElevationSeries();
      double result, previous = lakeElevation.getPriorValue(step);
      if (lakeElevation.getUnitSystem() == 1)
      {
         previous = previous * HecDataConversion.conversionFactor(200, 100);
      }

      final double current = getReservoir().getBottomElevation();
      // -Float.MAX_VALUE marks a bottom elevation with no value; a warning is logged and NaN is
      // returned, which callers must test for.
      if (current == -Float.MAX_VALUE)
      {
         Object[] args = new Object[2];
         args[0] = getReservoir().getName();
         args[1] = TimeFormatter.format(step.getTime());

         ErrorProcessor.notifyError(46854, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         result = Double.NaN;
      }
      else
      {
         result = previous - current;
      }

      return result;
   }

   /**
    * Stores the reservoir's current bottom elevation at step, creating the series if needed.
    */
   private void writeBottomElevation(TimeStep step)
   {
      final double currentElevation = getReservoir().getBottomElevation();
      getBottomElevationSeries().setValue(step, currentElevation);
   }

   private TimeSeriesRecord getBottomElevationSeries()
   {
      if (bottomElevationSeries == null)
      {
         // Instantaneous values tagged with the units "M" and "FT" and a conversion factor between
         // them.
         final double factor = MeasuredValue.conversionFactor(100, 200);
         bottomElevationSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M", "FT", factor));
         bottomElevationSeries.setCategory(SeriesKind.RESERVOIR_BOTTOM_ELEVATION);
      }

      return bottomElevationSeries;
   }

   /**
    * Collects the series to store or show, in a fixed order: inflow series, bottom elevation
    * (capacity mode only), sediment factor, series boundary, auxiliary, then bottom and suspended,
    * which this call creates if they are absent.
    */
   public List<HmsTimeSeries> getTimeSeries()
   {
      final List<HmsTimeSeries> timeSeries = new ArrayList<>(getInflowSeries().getTimeSeries());
      if (isUpdateReservoirCapacity())
      {
         timeSeries.add(getBottomElevationSeries().getTimeSeries());
      }

      // Reads the reservoir field directly, so like getReservoir it fails after dispose.
      final SedimentFactor sedimentFactor = reservoir.getSedimentFactor();
      if (sedimentFactor != null)
      {
         timeSeries.addAll(sedimentFactor.getTimeSeries());
      }

      final InflowSeriesBoundary seriesBoundary = reservoir.getSeriesBoundary();
      if (seriesBoundary != null)
      {
         timeSeries.addAll(seriesBoundary.getTimeSeries());
      }

      final SedimentInflow auxiliary = getAuxiliarySeries();
      if (auxiliary != null)
      {
         timeSeries.addAll(auxiliary.getTimeSeries());
      }

      timeSeries.addAll(getBottomSeries().getTimeSeries());
      timeSeries.addAll(getSuspendedSeries().getTimeSeries());
      return timeSeries;
   }

   /**
    * Loads stored results for the window from fileName, and does nothing without a project. Bottom
    * and suspended series are always read, auxiliary only when the reservoir has auxiliary
    * sediment and bottom elevation only in capacity mode; each takes the project's series
    * settings.
    */
   public void readRecord(String fileName, String pathname, String timeWindow)
   {
      final Project2 projectDetails = getProject();
      if (projectDetails == null)
      {
         return;
      }

      final BasinElement basinElement = getReservoir().getBasinElement();

      // createBottomSeries returns the existing object if there is one, so a repeat read reuses it
      // instead of replacing it.
      bottomSedimentSeries = createBottomSeries(basinElement);
      bottomSedimentSeries.read(fileName, pathname, DataNames.bottomSediment(), timeWindow);
      bottomSedimentSeries.setSeriesSettings(projectDetails.getSettings().getSeriesSettings());

      suspendedSedimentSeries = createSuspendedSeries(basinElement);
      suspendedSedimentSeries.read(fileName, pathname, DataNames.suspendedSediment(), timeWindow);
      suspendedSedimentSeries.setSeriesSettings(projectDetails.getSettings().getSeriesSettings());

      if (getReservoir().hasAuxiliarySediment())
      {
         if (auxiliarySedimentSeries == null)
         {
            // Created here on first need and kept for later reads.
            auxiliarySedimentSeries = new SedimentInflow(basinElement, SeriesDescriptor.of(SeriesKind.AUXILIARY_SEDIMENT), DssDataType.PER_CUM);
         }

         auxiliarySedimentSeries.read(fileName, pathname, DataNames.auxiliarySediment(), timeWindow);
         auxiliarySedimentSeries.setSeriesSettings(projectDetails.getSettings().getSeriesSettings());
      }

      if (isUpdateReservoirCapacity())
      {
         getBottomElevationSeries().read(fileName, pathname, DataNames.bottomElevation(), timeWindow);
      }
   }

   /**
    * Lazily creates and stores the suspended series as period-cumulative data; the bottom series
    * below is instantaneous-cumulative.
    */
   private SedimentInflow createSuspendedSeries(BasinElement basinElement)
   {
      if (suspendedSedimentSeries == null)
      {
         suspendedSedimentSeries = new SedimentInflow(basinElement, SeriesDescriptor.of(SeriesKind.SUSPENDED_SEDIMENT), DssDataType.PER_CUM);
      }

      return suspendedSedimentSeries;
   }

   private SedimentInflow createBottomSeries(BasinElement basinElement)
   {
      if (bottomSedimentSeries == null)
      {
         bottomSedimentSeries = new SedimentInflow(basinElement, SeriesDescriptor.of(SeriesKind.BOTTOM_SEDIMENT), DssDataType.INST_CUM);
      }

      return bottomSedimentSeries;
   }

   /**
    * Resizes only series that already exist, except the bottom elevation series, which is created
    * here when capacity mode is on.
    */
   public void setWindow(LocalDateTime startDate, LocalDateTime endDate, int elementCount)
   {
      if (bottomSedimentSeries != null)
      {
         bottomSedimentSeries.setWindow(startDate, endDate, elementCount);
      }

      if (suspendedSedimentSeries != null)
      {
         suspendedSedimentSeries.setWindow(startDate, endDate, elementCount);
      }

      if (auxiliarySedimentSeries != null)
      {
         auxiliarySedimentSeries.setWindow(startDate, endDate, elementCount);
      }

      if (isUpdateReservoirCapacity())
      {
         getBottomElevationSeries().setWindow(startDate, endDate, elementCount);
      }
   }

   /**
    * The value goes to setUnitSystem on each series. The sediment series are set only when an
    * outflow series exists, and fetching them creates bottom and suspended if absent; factor,
    * boundary and bottom elevation are handled independently.
    */
   public void setInterval(int interval)
   {
      final SedimentInflow outflowSeries = getOutflowSeries();
      if (outflowSeries != null)
      {
         outflowSeries.setUnitSystem(interval);

         final SedimentInflow suspendedSeries = getSuspendedSeries();
         suspendedSeries.setUnitSystem(interval);

         final SedimentInflow bottomSeries = getBottomSeries();
         bottomSeries.setUnitSystem(interval);

         final SedimentInflow auxiliaryInflows = getAuxiliarySeries();
         if (auxiliaryInflows != null)
         {
            auxiliaryInflows.setUnitSystem(interval);
         }
      }

      // Uses the active factor and boundary, while getTimeSeries lists getSedimentFactor and
      // getSeriesBoundary.
      final SedimentFactor sedimentFactor = reservoir.getActiveSedimentFactor();
      if (sedimentFactor != null)
      {
         sedimentFactor.setUnitSystem(interval);
      }

      final InflowSeriesBoundary seriesBoundary = reservoir.getActiveSeriesBoundary();
      if (seriesBoundary != null)
      {
         seriesBoundary.setUnitSystem(interval);
      }

      if (isUpdateReservoirCapacity())
      {
         getBottomElevationSeries().setUnitSystem(interval);
      }
   }

   /**
    * Reads method settings from parsed entries after the sediment records have taken theirs. Only
    * unused entries are considered, each matched key marks its entry used, and EndSedimentMethod
    * stops the scan so later entries are left for other readers.
    */
   public void readParameters(List<PropertyEntry> parameters)
   {
      getSedimentRecords().readParameters(parameters);

      int position;
      for (PropertyEntry record : parameters)
      {
         if (!record.used)
         {
            if (record.key.equalsIgnoreCase("UpdateReservoirCapacity"))
            {
               setUpdateReservoirCapacity(record.value.equalsIgnoreCase("Yes"));
               record.used = true;
            }
            else if (record.key.equalsIgnoreCase("DepositionShape"))
            {
               // The bare key sets sand, gravel, cobble and boulder together; clay and silt need
               // their own keys.
               final DepositionShape depositionShape = DepositionShape.fromString(record.value);
               setDepositionShape(GrainType.SAND, depositionShape);
               setDepositionShape(GrainType.GRAVEL, depositionShape);
               setDepositionShape(GrainType.COBBLE, depositionShape);
               setDepositionShape(GrainType.BOULDER, depositionShape);

               record.used = true;
            }
            else if ((position = record.key.toLowerCase().indexOf("depositionshape")) > 0)
            {
               final String grainTypeString = record.key.substring(0, position);

               setDepositionShape(GrainType.fromString(grainTypeString), DepositionShape.fromString(record.value));

               record.used = true;
            }
            else if (record.key.equalsIgnoreCase("SedimentPorosity"))
            {
               final ParamRange newPorosity = new ParamRange();

               // Parsed, then applied through updatePorosity, which skips the notice when the
               // value is unchanged.
               newPorosity.setValue(record.value, 2);

               updatePorosity(newPorosity.getValue());

               record.used = true;
            }
            else if (record.key.equalsIgnoreCase("EndSedimentMethod"))
            {
               record.used = true;
               break;
            }
         }
      }
   }

   /**
    * Writes the settings as indented text; shapes appear in enum order without UNSPECIFIED, and
    * porosity appears only when it has a value.
    */
   public synchronized void writeDetails(PrintWriter writer)
   {
      writer.println();
      writer.println("     Sediment Method: " + getMethodType());

      final SedimentData records = getSedimentRecords();
      if (records != null)
      {
         records.write(writer);
      }

      writer.println("     Update Reservoir Capacity: " + (isUpdateReservoirCapacity() ? "Yes" : "No"));

      for (Map.Entry<GrainType, DepositionShape> entry : depositionShapes.entrySet())
      {
         final GrainType grain = entry.getKey();
         final DepositionShape shape = entry.getValue();
         if (grain != GrainType.UNSPECIFIED)
         {
            writer.println("     " + grain.toString() + " Deposition Shape: " + shape);
         }
      }

      final ParamRange porosity = getPorosity();
      if (porosity.hasValue())
      {
         writer.println("     Sediment Porosity: " + porosity.format(2));
      }
   }

   public synchronized boolean isUpdateReservoirCapacity()
   {
      return updateReservoirCapacity;
   }

   /**
    * Does nothing, with no notice, if the flag is unchanged. Turning it on replaces every NONE
    * shape except UNSPECIFIED with V_SHAPE, each with its own shape notice, so validate's shape
    * check can pass; turning it off leaves shapes as they are. The capacity notice comes last.
    */
   public synchronized void setUpdateReservoirCapacity(boolean updateReservoirCapacity)
   {
      if (this.updateReservoirCapacity == updateReservoirCapacity)
      {
         return;
      }

      this.updateReservoirCapacity = updateReservoirCapacity;

      if (this.updateReservoirCapacity)
      {
         for (Map.Entry<GrainType, DepositionShape> entry : depositionShapes.entrySet())
         {
            GrainType grainType = entry.getKey();

            if (grainType != GrainType.UNSPECIFIED && entry.getValue() == DepositionShape.NONE)
            {
               setDepositionShape(grainType, DepositionShape.V_SHAPE);
            }
         }
      }

      notifyCapacity(this.updateReservoirCapacity);
   }

   public synchronized DepositionShape getDepositionShape(GrainType grainType)
   {
      return depositionShapes.get(grainType);
   }

   /**
    * An equal shape returns without marking the reservoir modified or notifying.
    */
   public synchronized void setDepositionShape(GrainType grainType, DepositionShape depositionShape)
   {
      final DepositionShape current = depositionShapes.get(grainType);
      if (current == depositionShape)
      {
         return;
      }

      depositionShapes.put(grainType, depositionShape);
      notifyDepositionShape(grainType, depositionShape);
   }

   /**
    * Returns a new ParamRange built from the stored one, not the field itself.
    */
   public ParamRange getPorosity()
   {
      return new ParamRange(porosity);
   }

   /**
    * Compares the string form to skip unchanged input, then parses with the registry's unit system
    * and notifies.
    */
   public void setPorosity(String newPorosity)
   {
      if (porosity.toString().equals(newPorosity))
      {
         return;
      }

      final int units = ModelRegistry.getInstance().getUnitSystem();

      porosity.setValue(newPorosity, units);
      notifyPorosity(porosity);
   }

   /**
    * Like setPorosity, but takes an already parsed value and compares it with
    * DataTimeUtil.isEqual.
    */
   private void updatePorosity(HecDouble newPorosity)
   {
      if (DataTimeUtil.isEqual(porosity, newPorosity))
      {
         return;
      }

      porosity.setValue(newPorosity);
      notifyPorosity(porosity);
   }

   public void onSeriesChanged(DataListener dataListener)
   {
   }

   /**
    * ReservoirDataWatcher calls this on any change to the watched data; it forwards to the
    * reservoir.
    */
   protected void onReservoirDataChanged()
   {
      getReservoir().dataChanged();
   }

   /**
    * The base versions of these overloads read nothing and report 0.
    */
   public int readRecord(String filename, String pathname, DataItem dataItem)
   {
      return 0;
   }

   public int readRecord(String filename, DataItem dataItem)
   {
      return 0;
   }

   public int readRecord(String filename, String pathname, PropertyEntry sedimentItem)
   {
      return 0;
   }

   public int readRecord(String pathname, PropertyEntry sedimentItem)
   {
      return 0;
   }

   /**
    * Marks the reservoir modified, then notifies from a snapshot taken under the lock, so
    * callbacks run without holding it and may add or remove listeners. This method and
    * notifyPorosity skip null entries; the shape and capacity notices do not.
    */
   protected void notifyMethodChanged()
   {
      getReservoir().setModified();
      final List<SedimentListener> listenerList;
      synchronized (listeners)
      {
         listenerList = new ArrayList<>(listeners);
      }

      listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onMethodSet(this));
   }

   private void notifyDepositionShape(GrainType grain, DepositionShape shape)
   {
      getReservoir().setModified();
      final List<SedimentListener> listenerList;
      synchronized (listeners)
      {
         listenerList = new ArrayList<>(listeners);
      }

      for (SedimentListener listener : listenerList)
      {
         listener.onDepositionShapeChanged(grain, shape);
      }
   }

   private void notifyCapacity(boolean updateCapacity)
   {
      getReservoir().setModified();
      final List<SedimentListener> listenerList;
      synchronized (listeners)
      {
         listenerList = new ArrayList<>(listeners);
      }

      for (SedimentListener listener : listenerList)
      {
         listener.onCapacityChanged(updateCapacity);
      }
   }

   private void notifyPorosity(ParamRange newPorosity)
   {
      getReservoir().setModified();
      // Listeners receive a new ParamRange built from the field, not the field itself.
      final ParamRange porosityCopy = new ParamRange(newPorosity);
      final List<SedimentListener> listenerList;
      synchronized (listeners)
      {
         listenerList = new ArrayList<>(listeners);
      }

      listenerList.stream().filter(Objects::nonNull).forEach(l -> l.onPorosityChanged(porosityCopy));
   }

   /**
    * Converts the stored series with the reservoir's unit system; auxiliary only when the
    * reservoir has auxiliary sediment, and bottom elevation only in capacity mode.
    */
   public void updateTimeSteps()
   {
      final int intervals = getReservoir().getUnitSystem();
      getSuspendedSeries().convertUnits(intervals);
      getBottomSeries().convertUnits(intervals);

      if (getReservoir().hasAuxiliarySediment())
      {
         getAuxiliarySeries().convertUnits(intervals);
      }

      if (isUpdateReservoirCapacity())
      {
         getBottomElevationSeries().convertUnits(intervals);
      }
   }
}
