/*
 * Routes suspended sediment through a reservoir one time step at a time, splitting each grade's
 * incoming and carried sediment into deposited, scoured, stored and carried-forward amounts.
 * updateSediment drives a run. On its first call it loads gage temperatures and seeds the carried
 * amount by repeating the first step until it converges. On every call it builds a SedimentStep
 * from flows averaged over the interval, passes it to routeSediment, applies any storage release
 * and writes the results to the sediment components. Temperature and settling-model settings come
 * from property loading or setters, and each change marks the context modified and tells
 * reservoir-method listeners.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.ParameterTypes;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.SimulationContext;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentAmount;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentListener;
import hms.model.basin.sediment2.SedimentProperties;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply only computeRate. The settings read by setters and validate are also read
 * during routing, so a setting changed during a run affects the following steps.
 */
public abstract class AbstractSediment extends BasinModel {

   private boolean useTemperatureGage;
   private String temperatureGageName;
   /**
    * Null when no gage name is set or the named gage was not found; getTemperatureSeries relies on
    * this by catching the resulting NullPointerException.
    */
   private InflowGageWatcher gageLink;
   private HinderedSettling settlingModel;
   private final ParamRange averageTemperature;
   /**
    * One temperature per time index over the project window, filled by loadGageTemperatures before
    * the first step; read only when the gage option is on.
    */
   private double[] gageTemperatures;
   /**
    * False until the first step's setup has run, or until resetStorage has seeded storage from
    * saved suspended values; updateSediment uses it to run the setup only once.
    */
   private boolean computed;
   /**
    * Set by loadSedimentGrades; the two arrays below always have this length when non-null.
    */
   private int numberGrades;
   private double[] suspendedSediment;
   private double[] availableSediment;
   /**
    * The per-grade amount carried to the next step; each step overwrites it with the step's
    * outflowVolume, and writeSedimentGrades saves it.
    */
   private SedimentAmount sedimentStorage;

   protected AbstractSediment(SimulationContext context) {
      super(context);
      // The unit system also serves as the dimension of the temperature parameter.
      int temperatureDimension = context.getUnitSystem();
      useTemperatureGage = false;
      temperatureGageName = "";
      averageTemperature = new ParamRange(ParameterTypes.WATER_TEMPERATURE, temperatureDimension);
      double defaultTemperature = 12.778;
      // The default is stored in the converted units only when the unit system is 1.
      if (temperatureDimension == 1) {
         defaultTemperature = DataTimeUtil.convertUnits(defaultTemperature, 130, 230);
      }
      averageTemperature.initialize(defaultTemperature, 1);
      // Starts with clear-water settling, so a settling model exists before any properties are
      // loaded; this also notifies listeners.
      setSettlingMethod(ClearWaterMethod.CLEAR_WATER);
   }

   protected AbstractSediment(AbstractSediment companion, SimulationContext context) {
      // Copies settings and saved grade values but sets computed to false, so the copy repeats its
      // own first-step setup on the next run.
      super(companion, context);
      useTemperatureGage = companion.useTemperatureGage;
      averageTemperature = new ParamRange(companion.averageTemperature);
      temperatureGageName = companion.temperatureGageName;
      gageLink = null;
      if (temperatureGageName != null && temperatureGageName.length() > 0) {
         // Reuses the gage the companion is watching, or looks it up by name when the companion
         // has no watcher, and attaches a new watcher owned by this object.
         DataGage temperatureSeries = companion.getTemperatureSeries(true);
         if (temperatureSeries != null) {
            gageLink = new InflowGageWatcher(this, temperatureSeries);
         }
      }
      settlingModel = replaceSettlingModel(companion.getSettlingModel());
      computed = false;
      numberGrades = companion.numberGrades;
      // The copies take numberGrades entries, which matches the array lengths set by
      // loadSedimentGrades.
      if (companion.suspendedSediment != null && companion.suspendedSediment.length > 0) {
         suspendedSediment = new double[numberGrades];
         System.arraycopy(companion.suspendedSediment, 0, suspendedSediment, 0, numberGrades);
      }
      if (companion.availableSediment != null && companion.availableSediment.length > 0) {
         availableSediment = new double[numberGrades];
         System.arraycopy(companion.availableSediment, 0, availableSediment, 0, numberGrades);
      }
      if (companion.sedimentStorage != null) {
         sedimentStorage = new SedimentAmount(companion.sedimentStorage);
      }
   }

   /**
    * With no watcher, gageLink.getGage() throws and the catch takes over; a registry lookup
    * happens only when lookupIfNeeded is true, otherwise null is returned.
    */
   private DataGage getTemperatureSeries(boolean lookupIfNeeded) {
      DataGage temperatureGage = null;
      try {
         temperatureGage = gageLink.getGage();
      }
      catch (NullPointerException e) {
         if (lookupIfNeeded) {
            temperatureGage = ModelRegistry.findSeries(temperatureGageName, GageType.TEMPERATURE_GAGE);
         }
      }
      return temperatureGage;
   }

   @Override
   public void release() {
      super.release();
      if (gageLink != null) {
         gageLink.release();
         gageLink = null;
      }
   }

   @Override
   public void setAverageTemperatureMode(int mode) {
      // Converts the stored average temperature in place to the given unit mode.
      getAverageTemperature().convertUnits(mode);
   }

   @Override
   public int validate(MessageLog messageLog) {
      int ierr = super.validate(messageLog);
      Object[] params = new Object[1];
      params[0] = getContext().getName();
      if (isUseTemperatureGage()) {
         String gageName = getTemperatureGageName();
         if (gageName == null || gageName.length() == 0) {
            SimulationContext context = getContext();
            context.reportError(44600, params,
                  ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
            ierr++;
         } else if (getTemperatureSeries(true) == null) {
            Object[] missingGageParams = new Object[1];
            missingGageParams[0] = gageName;
            SimulationContext context = getContext();
            context.reportError(44601, missingGageParams, ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
            ierr++;
         }
      } else if (!getAverageTemperature().isDefined()) {
         SimulationContext context = getContext();
         context.reportError(44602, params,
               ErrorLevel.ERROR,
               ErrorDestination.DISPLAYLIST);
         ierr++;
      } else if (getAverageTemperature().validate() != 0) {
         SimulationContext context = getContext();
         context.reportError(44603, params,
               ErrorLevel.ERROR,
               ErrorDestination.DISPLAYLIST);
         ierr++;
      }
      ierr += getSettlingModel().validate(getContext());
      StorageTableKind storageType = getContext().getReservoir().getTableType();
      // Only table kinds that include an elevation–area relation pass. The others each count as
      // one error, and any kind not listed throws instead of being counted.
      switch (storageType) {
         case ELEVATION_STORAGE_AREA_OUTFLOW:
         case ELEVATION_STORAGE_AREA:
         case ELEVATION_AREA_OUTFLOW:
         case ELEVATION_AREA:
            break;
         case ELEVATION_STORAGE_OUTFLOW:
         case ELEVATION_STORAGE:
         case UNSPECIFIED_TABLE:
         case STORAGE_OUTFLOW: {
            SimulationContext context = getContext();
            context.reportError(44604, params,
                  ErrorLevel.ERROR,
                  ErrorDestination.DISPLAYLIST);
            ierr++;
            break;
         }
         default: {
            throw new IllegalArgumentException("Invalid table type: " + storageType);
         }
      }
      return ierr;
   }

   /**
    * Does nothing unless the gage option is on. Reads the gage over the project start-to-end
    * window at the project interval.
    */
   private void loadGageTemperatures() {
      if (isUseTemperatureGage()) {
         Project2 project = this.getProject();
         LocalDateTime startTime = project.getStartTime().getLocalDateTime();
         LocalDateTime endTime = project.getEndTime().getLocalDateTime();
         int intervalMinutes = project.getIntervalMinutes();
         this.gageTemperatures = loadTemperatureSeries(getTemperatureGageName(),
               GageType.TEMPERATURE_GAGE, startTime, endTime, intervalMinutes);
         if (DataTimeUtil.countMissing(this.gageTemperatures) > 0) {
            Object[] params = new Object[2];
            params[0] = getContext().getName();
            params[1] = getTemperatureGageName();
            // Missing values stop the run with ModelException2 unless the run options allow
            // missing data. In that case only a warning is reported, and the gaps are filled
            // below.
            if (!getContext().getRunOptions().isMissingDataAllowed()) {
               ErrorProcessor.notifyError(44606,
                     params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               throw new ModelException();
            } else {
               ErrorProcessor.notifyError(44607,
                     params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
               // replace missing values with the default temperature
               for (int i = 0; i < this.gageTemperatures.length; i++) {
                  // Missing values are marked with -Float.MAX_VALUE.
                  if (this.gageTemperatures[i] == -Float.MAX_VALUE) {
                     this.gageTemperatures[i] = 12.778;
                  }
               }
            }
         }
      }
   }

   /**
    * Seeds the carried sediment from the first interval's flows. The storage series value is
    * scaled by 1.0E+03 to the volume used here. When the first inflow or that volume is not
    * positive, nothing is seeded, but computed is still set. sedimentStorage must already exist,
    * as resetStorage creates it.
    */
   private void initializeSediment() {
      double secondsPerMinute = 60.0;
      SimulationContext context = getContext();
      double deltaTimeSeconds = context.getSimulation().getIntervalMinutes() * secondsPerMinute;
      TimeSeriesRecord inflowSeries = context.getInflowSeries();
      TimeSeriesRecord localFlowSeries = context.getLocalFlowSeries();
      TimeSeriesRecord includedSeries = context.getIncludedFlowSeries();
      TimeSeriesRecord waterCapacitySeries = context.getReservoir().getStorageSeries();
      boolean includeIncluded = context.isIncludedFlowUsed();
      double baseflow = inflowSeries.getValue(0);
      double baseFlowVolume = waterCapacitySeries.getValue(0) * 1.0E+03;
      if (baseflow > 0.0 && baseFlowVolume > 0.0) {
         SedimentStep step = new SedimentStep();
         double localFlow = localFlowSeries.getValue(0);
         if (includeIncluded) {
            localFlow += includedSeries.getValue(0);
         }
         double localFlowVolume = localFlow * deltaTimeSeconds;
         // Example: local flow 2 over 3600 s gives 7200; capacity 100000 plus inflow 10 over 3600
         // s gives 136000; the fraction is 7200/136000 ≈ 0.053, capped at 1.
         step.fractionSettled = Math.min(1.0, localFlowVolume / (baseFlowVolume + baseflow * deltaTimeSeconds));
         step.totalInflow = localFlowVolume;
         step.capacity = baseFlowVolume;
         // Residence time is capacity over the mean of inflow and local flow; for example 100000 /
         // (0.5 × (10 + 2)) ≈ 16667 s.
         step.timeScale = baseFlowVolume / (0.5 * (baseflow + localFlow));
         // The sediment entering in the first step is stored at index 1. fineFraction keeps its
         // default of zero here, so no deposit is split off as scoured.
         step.inflowVolume = getInflowComponent().getAmount(1);
         ProjectTemperatureMethod sedimentProject = context.getSedimentGrades();
         int numberGrades = sedimentProject.getCount();
         step.outflowVolume = new SedimentAmount(sedimentProject);
         step.newStorage = new SedimentAmount(sedimentProject);
         step.depositedVolume = new SedimentAmount(sedimentProject);
         step.scouredVolume = new SedimentAmount(sedimentProject);
         int timeIndex = 1;
         int maxIterations = 1000;
         double convergenceTolerance = 0.01;
         boolean converged = false;
         SedimentAmount previousOutflow = new SedimentAmount(sedimentProject);
         // repeat the first step until the amounts stop changing
         for (int iteration = 0; !converged && iteration < maxIterations; ++iteration) {
            routeSediment(timeIndex, step, deltaTimeSeconds);
            converged = true;
            for (int grade = 0; grade < numberGrades; ++grade) {
               if (Math.abs(previousOutflow.getValue(grade) - step.outflowVolume.getValue(grade)) > convergenceTolerance) {
                  converged = false;
                  break;
               }
            }
            // Recorded after the comparison, so the next pass is measured against this one.
            previousOutflow.assign(step.outflowVolume);
         }

         for (int grade = 0;grade < numberGrades; ++grade) {
            sedimentStorage.setValue(grade, step.outflowVolume.getValue(grade));
         }
      }
      computed = true;
   }

   /**
    * Splits each grade of the step in place. inflowVolume is the new sediment and outflowVolume is
    * the amount carried in. A rate-based share of the inflow joins the carried amount. When the
    * step is no longer than both the residence time and the settling time, the carried amount is
    * divided: a part goes to newStorage and the rest stays carried. A capacity-based share of what
    * stays then deposits along with the remaining inflow. Afterward, outflowVolume holds what is
    * carried forward, and the deposit is split by fineFraction into deposited and scoured amounts.
    */
   private void routeSediment(int timeIndex, SedimentStep step, double deltaTimeSeconds) {
      // Both balance checks run only when the registry is initialized and Java assertions are
      // enabled.
      boolean enableRunTimeChecks = ModelRegistry.isInitialized();
      ProjectTemperatureMethod sedimentProject = getContext().getSedimentGrades();
      int numberGrades = sedimentProject.getCount();
      double timeScale = step.timeScale;
      double fractionSettled = step.fractionSettled;
      double totalInflow = step.totalInflow;
      double waterCapacity = step.capacity;
      // The sediment volume fraction must be set on the settling model before any rates are
      // computed, so hindered settling reflects the step's concentration. It is computed from the
      // amounts before this pass changes them.
      double effectiveFraction = computeFraction(step);
      getSettlingModel().setVolumeFraction(effectiveFraction);
      double temperature = getTemperature(timeIndex);
      for (int grade = 0; grade < numberGrades; grade++) {
         // Stays zero throughout; it appears only in the balance check.
         double settledFromInflow = 0.0;

         double inflow = step.inflowVolume.getValue(grade);
         double inflowBeforeFastDeposit = inflow;
         double outflow = step.outflowVolume.getValue(grade);
         double outflowBeforeReservoir = outflow;
         double storageIncrease = 0.0;
         double storageRelease = 0.0;
         if (enableRunTimeChecks) {
            assert (Math.abs(inflow + outflowBeforeReservoir - outflow - storageRelease - storageIncrease
                  - inflowBeforeFastDeposit) < 1.0E-08) : ("mass balance = "
                  + (inflow + outflowBeforeReservoir - outflow - storageRelease - storageIncrease
                        - inflowBeforeFastDeposit));
         }
         double diameter = sedimentProject.getGrade(grade).getDiameter();
         double settlingRate = computeRate(timeIndex, diameter);
         // Depth at the start of the step divided by fall velocity gives the time to settle
         // through the water column; for example 3 / 0.001 = 3000 s.
         double settlingTimeUnhindered = computeScaledRatio(getDepth(timeIndex - 1), diameter, temperature);
         if (settlingTimeUnhindered == -Float.MAX_VALUE) {
            // An undefined settling time is made longer than the residence time, so the min below
            // always picks the residence time.
            settlingTimeUnhindered = timeScale + 1.0;
         }
         // A step longer than the residence time passes the whole carried amount to newStorage,
         // with nothing carried forward.
         if (deltaTimeSeconds > timeScale) {
            double settledDueToRate = settlingRate * inflow;
            outflow += settledDueToRate;
            inflow -= settledDueToRate;
            storageIncrease = 0.0;
         } else {
            double settledDueToRate = settlingRate * inflow;
            outflow += settledDueToRate;
            inflow -= settledDueToRate;
            storageIncrease = 0.0;
            if (deltaTimeSeconds > settlingTimeUnhindered) {
               storageIncrease = 0.0;
            } else {
               double effectiveScale = Math.min(settlingTimeUnhindered, timeScale);
               // Worked case: carried 10, inflow 4, rate 0.25 gives carried 11 and inflow 3. With
               // a step of 3600 s and a scale of 7200 s, 5.5 goes to newStorage and 5.5 stays
               // carried.
               double settledDueToSpace = (deltaTimeSeconds / effectiveScale) * outflow;
               if (settledDueToSpace > outflow) {
                  settledDueToSpace = outflow;
                  storageIncrease = 0.0;
               } else {
                  storageIncrease = outflow - settledDueToSpace;
               }
               outflow = settledDueToSpace;
            }
         }
         double deposited;
         // Continuing the example with fractionSettled 0.2: 1.1 of the 5.5 deposits with the 3 of
         // inflow, giving 4.1 deposited and 4.4 carried. The balance 4 + 10 = 5.5 + 4.1 + 4.4
         // holds.
         if (fractionSettled < 1.0) {
            double settledDueToCapacity = storageIncrease * fractionSettled;
            deposited = inflow + settledDueToCapacity;
            storageIncrease -= settledDueToCapacity;
         } else if (totalInflow > 0.0) {
            deposited = inflow + storageIncrease;
            storageIncrease = 0.0;
         } else {
            deposited = 0.0;
         }
         if (storageIncrease < 0.0) {
            storageIncrease = 0.0;
         }
         // With almost no water volume nothing can stay carried, so it is added to newStorage
         // instead.
         if (waterCapacity < 0.01 && storageIncrease > 0.0) {
            outflow += storageIncrease;
            storageIncrease = 0.0;
         }
         if (enableRunTimeChecks) {
            assert Math
                  .abs(inflowBeforeFastDeposit + outflowBeforeReservoir - storageIncrease - deposited - outflow
                        - settledFromInflow) < 1.0E-08 : ("mass balance = "
                              + (inflowBeforeFastDeposit + outflowBeforeReservoir - storageIncrease - deposited
                                    - outflow - settledFromInflow));
         }
         // Adds to the existing storage amount rather than replacing it, so storage accumulates
         // over steps.
         step.newStorage.addValue(grade, outflow);
         step.outflowVolume.setValue(grade, storageIncrease);
         step.depositedVolume.setValue(grade, deposited * (1.0 - step.fineFraction));
         step.scouredVolume.setValue(grade, deposited * step.fineFraction);
      }
   }

   /**
    * Returns sediment volume over water-plus-sediment volume, summing amount/density over every
    * grade of carried plus incoming sediment. Example: 10 of sediment volume in 1000 of water
    * gives 10/1010 ≈ 0.0099. A capacity of zero or less gives 0.
    */
   private double computeFraction(SedimentStep step) {
      double waterCapacity = step.capacity;
      if (waterCapacity <= 0.0) {
         return 0.0;
      }
      ProjectTemperatureMethod sedimentProject = getGrades();
      SedimentAmount inflowSediment = new SedimentAmount(step.outflowVolume);
      inflowSediment.add(step.inflowVolume);
      int numberGrades = sedimentProject.getCount();
      SedimentProperties properties = getSedimentProperties();
      double storageCapacity = 0.0;
      for (int grade = 0; grade < numberGrades; ++grade) {
         double amount = inflowSediment.getValue(grade);
         double density = properties.getDensity(sedimentProject.getGrade(grade).getMaterial());
         storageCapacity += amount / density;
      }

      return storageCapacity / (waterCapacity + storageCapacity);
   }

   /**
    * The result multiplies a grade's inflow amount in routeSediment; for example 0.25 moves a
    * quarter of it into the carried amount.
    */
   protected abstract double computeRate(int timeIndex, double diameter);

   @Override
   protected void updateSediment(TimeStep timeStep) {
      SimulationContext context = getContext();
      TimeSeriesRecord inflowTable = context.getInflowSeries();
      TimeSeriesRecord localFlowTable = context.getLocalFlowSeries();
      TimeSeriesRecord includedTable = context.getIncludedFlowSeries();
      TimeSeriesRecord waterCapacityTable = context.getReservoir().getStorageSeries();
      SedimentComponent inflowComponent = getInflowComponent();
      SedimentComponent depositedComponent = getDepositedComponent();
      if (depositedComponent == null) {
         return;
      }
      SedimentComponent scouredComponent = getScouredComponent();
      SedimentComponent outflowComponent = getOutflowComponent();
      SedimentComponent storageComponent = getStorageComponent();
      boolean includeIncluded = context.isIncludedFlowUsed();
      double includedFlow = 0.0;
      ProjectTemperatureMethod sedimentProject = getGrades();
      SedimentAmount depositedAmount = new SedimentAmount(sedimentProject);
      SedimentAmount scouredAmount = new SedimentAmount(sedimentProject);
      SedimentAmount previousStorage = new SedimentAmount(sedimentProject);
      double deltaTimeSeconds = getProject().getIntervalMinutes() * 60.0;
      depositedAmount.clear();
      // First call of a run: temperatures must be loaded before the setup, because the setup's
      // routing reads them. The seeded amount becomes the outflow at index 1, and storage at index
      // 0 starts from the cleared amount.
      if (!computed) {
         loadGageTemperatures();
         initializeSediment();
         outflowComponent.setAmount(1, sedimentStorage);
         previousStorage.clear();
         storageComponent.setAmount(0, previousStorage);
      }
      int timeIndex = timeStep.getIndex();
      // Index is at least 1, so the first step reads the amount seeded above rather than index 0.
      SedimentAmount previousOutflow = outflowComponent.getAmount(Math.max(timeIndex - 1,
            1));
      previousStorage = storageComponent.getAmount(timeIndex - 1);
      // Flows are averaged over the interval's two end points.
      double inflowFlow = 0.5 * (inflowTable.getValue(timeIndex - 1) + inflowTable.getValue(timeIndex));
      double localFlow = 0.5 * (localFlowTable.getValue(timeIndex - 1) + localFlowTable.getValue(timeIndex));
      if (includeIncluded) {
         includedFlow = 0.5 * (includedTable.getValue(timeIndex - 1) + includedTable.getValue(timeIndex));
      }
      double mixedFlow = localFlow + includedFlow;
      double additionalFraction;
      if (mixedFlow > 0.0) {
         // Share of included flow in the local total; for example local 3 and included 1 give
         // 0.25, and that share of each deposit is reported as scoured.
         additionalFraction = includedFlow / mixedFlow;
      } else {
         additionalFraction = 0.0;
      }
      SedimentAmount sedimentInput = inflowComponent.getAmount(timeIndex);
      double waterCapacity = waterCapacityTable.getValue(timeIndex - 1) * 1.0E+03;
      double gageValue = inflowFlow * deltaTimeSeconds;
      double localValue = mixedFlow * deltaTimeSeconds;
      double fractionSettled;
      if (waterCapacity + gageValue > 0.0) {
         // Unlike the first-step setup, this value is not capped at 1. With no water and no
         // inflow, it falls to 1, which sends any remaining inflow to deposition.
         fractionSettled = localValue / (waterCapacity + gageValue);
      } else {
         fractionSettled = 1.0;
      }
      getTemperature(timeIndex);
      double timeScale;
      if (inflowFlow + mixedFlow > 0.0) {
         if (waterCapacity > 0.0) {
            // With no water volume but some flow, the scale is 1 s, so any longer step takes the
            // branch with nothing carried forward. With no flow at all, it is 1.0E+09 s.
            timeScale = waterCapacity / (0.5 * (inflowFlow + mixedFlow));
         } else {
            timeScale = 1.0;
         }
      } else {
         timeScale = 1.0E+09;
      }
      SedimentStep step = new SedimentStep();
      step.inflowVolume = sedimentInput;
      step.fractionSettled = fractionSettled;
      step.totalInflow = localValue;
      step.capacity = waterCapacity;
      step.timeScale = timeScale;
      // The previous step's carried amount and stored amount are handed over, and routeSediment
      // updates them.
      step.outflowVolume = previousOutflow;
      step.newStorage = previousStorage;
      step.fineFraction = additionalFraction;
      step.depositedVolume = depositedAmount;
      step.scouredVolume = scouredAmount;
      routeSediment(timeIndex, step, deltaTimeSeconds);
      outflowComponent.setAmount(timeIndex, step.outflowVolume);
      int numberGrades = sedimentProject.getCount();
      // Storage growth from this step, per grade and never negative, is offered to the reservoir's
      // release. Storage then becomes the previous amount plus what the reservoir accepted. Any
      // shortfall above 1.0E-05 deposits when there is local or included flow, or otherwise is
      // carried forward.
      if (hasStorageRelease()) {
         double mobileFraction = context.getReservoir().getMobileFractionSeries().getValue(timeIndex - 1);
         SedimentAmount storageRequest = new SedimentAmount(sedimentProject);
         SedimentAmount storedReleased = new SedimentAmount(sedimentProject);
         previousStorage = storageComponent.getAmount(timeIndex - 1);
         for (int grade = 0; grade < numberGrades; ++grade) {
            double request = Math.max(step.newStorage.getValue(grade) - previousStorage.getValue(grade), 0.0);
            storageRequest.setValue(grade, request);
         }
         context.getReservoir().releaseStorage(storageRequest, mobileFraction, timeStep.getDuration(), storedReleased);
         for (int grade = 0; grade < numberGrades; ++grade) {
            double storage = previousStorage.getValue(grade);
            double released = storedReleased.getValue(grade);
            step.newStorage.setValue(grade, released + storage);
            double overflowDeposit = storageRequest.getValue(grade) - storedReleased.getValue(grade);
            if (overflowDeposit > 1.0E-05) {
               if (mixedFlow > 0.0) {
                  step.depositedVolume.addValue(grade, overflowDeposit);
               } else {
                  step.outflowVolume.addValue(grade, overflowDeposit);
               }
            }
         }
         outflowComponent.setAmount(timeIndex, step.outflowVolume);
         storageComponent.setAmount(timeIndex, step.newStorage);
      }
      depositedComponent.setAmount(timeIndex, step.depositedVolume);
      if (scouredComponent != null) {
         scouredComponent.setAmount(timeIndex, step.scouredVolume);
      }
      // Written again whether or not a release ran, so storage always ends with the step's final
      // value.
      storageComponent.setAmount(timeIndex, step.newStorage);
      SedimentListener listener = getContext().getSedimentListener();
      if (listener != null) {
         listener.sedimentDeposited(timeIndex, step.depositedVolume);
      }
      // The carried-forward amount becomes the saved state, which writeSedimentGrades reports as
      // suspended sediment.
      for (int grade = 0; grade < numberGrades; ++grade) {
         sedimentStorage.setValue(grade, step.outflowVolume.getValue(grade));
      }
   }

   /**
    * Fall velocity comes from the settling model, using the fall velocity method and fluid density
    * supplied by the base class.
    */
   protected double computeSettlingRate(double diameter, double temperature) {
      FallVelocityMethod method = getFallVelocityMethod();
      double density = getFluidDensity();
      return getSettlingModel().computeSettlingVelocity(method, diameter, density, temperature);
   }

   private double computeScaledRatio(double value, double diameter,
         double temperature) {
      // -Float.MAX_VALUE marks an undefined result
      double ratio = -Float.MAX_VALUE;
      double settlingRate = computeSettlingRate(diameter, temperature);
      if (settlingRate != -Float.MAX_VALUE) {
         ratio = value / settlingRate;
      }
      return ratio;
   }

   /**
    * With the gage option on, gageTemperatures must already hold a value at this index. A missing
    * value from either source falls back to the same default used for gage gaps.
    */
   protected double getTemperature(int timeIndex) {
      double temperature;
      if (isUseTemperatureGage()) {
         temperature = gageTemperatures[timeIndex];
      } else {
         temperature = averageTemperature.getComputeValue().value();
      }
      if (temperature == -Float.MAX_VALUE) {
         temperature = 12.778;
      }
      return temperature;
   }

   /**
    * Returns null after reporting error 21904 when the gage is not registered; otherwise returns a
    * new array of the values read.
    */
   protected double[] loadTemperatureSeries(String temperatureGage, GageType temperatureType,
         LocalDateTime startTime, LocalDateTime endTime, int intervalMinutes) {
      DataGage temperatureSeries = ModelRegistry.findSeries(temperatureGage,
            temperatureType);
      if (temperatureSeries == null) {
         Object[] params = new Object[3];
         params[0] = temperatureType.getName();
         params[1] = temperatureGage;
         params[2] = getContext().getName();
         ErrorProcessor.notifyError(21904, params,
               ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return null;
      }
      doubleArrayContainer container = new doubleArrayContainer();
      temperatureSeries.getIntervalValues(startTime, endTime, intervalMinutes, 2,
            1, container);
      double[] gageTemperatures = new double[container.length];
      System.arraycopy(container.array, 0, gageTemperatures, 0, container.length);
      return gageTemperatures;
   }

   @Override
   public void copyFrom(BasinModel companion) {
      if (companion instanceof AbstractSediment) {
         AbstractSediment sedimentCompanion = (AbstractSediment) companion;
         averageTemperature.copyValue(sedimentCompanion.averageTemperature);
      }
   }

   @Override
   public void loadProperties(List<PropertyEntry> propertyEntryList) {
      int listSize = propertyEntryList.size();
      ParamRange averageTemperature = new ParamRange();
      averageTemperature.setUnitSystem(2);
      for (int i = 0; i < listSize; ++i) {
         PropertyEntry entry = propertyEntryList.get(i);
         if (!entry.processed) {
            if (entry.key.equalsIgnoreCase("AverageWaterTemperature")) {
               entry.processed = true;
               averageTemperature.parse(entry.value);
               setAverageTemperature(averageTemperature.getValue());
            } else if (entry.key.equalsIgnoreCase("UseWaterTemperatureGage")) {
               entry.processed = true;
               setUseTemperatureGage(entry.value.equalsIgnoreCase("Yes"));
            } else if (entry.key.equalsIgnoreCase("WaterTemperatureGageName")) {
               entry.processed = true;
               setTemperatureGageName(entry.value);
            } else if (entry.key.equalsIgnoreCase("ClearWaterMethod")) {
               entry.processed = true;
               setSettlingMethodByName(entry.value);
               // The settling model reads its own keys from the same list right after its method
               // is chosen.
               if (this.settlingModel != null) {
                  this.settlingModel.readProperties(propertyEntryList);
               }
            } else if (entry.key.equalsIgnoreCase("EndSedimentMethod")) {
               super.loadProperties(propertyEntryList);
               return;
            }
         }
      }
   }

   @Override
   public synchronized void writeSummary(PrintWriter outputWriter) {
      super.writeSummary(outputWriter);
      if (useTemperatureGage) {
         outputWriter.println("     Use Water Temperature Gage: Yes");
         String gageName = getTemperatureGageName();
         if (gageName != null && gageName.length() > 0) {
            outputWriter.println("     Water Temperature Gage Name: " + gageName);
         }
      } else {
         outputWriter.println("     Use Water Temperature Gage: No");
         if (averageTemperature.isDefined()) {
            outputWriter.println("     Average Water Temperature: "
                  + averageTemperature.format(2));
         }
      }
      getSettlingModel().writeSummary(outputWriter);
   }

   @Override
   public int loadSedimentGrades(List<PropertyEntry> propertyEntryList) {
      int ierr = 0;
      int listSize = propertyEntryList.size();
      int sedimentIndex = 0;
      int storageIndex = 0;
      for (int i = 0; i < listSize; ++i) {
         PropertyEntry entry = propertyEntryList.get(i);
         if (!entry.processed) {
            if (entry.key.compareToIgnoreCase("NumberSedimentGrades") == 0) {
               numberGrades = Integer.parseInt(entry.value);
               entry.processed = true;
               suspendedSediment = new double[numberGrades];
               availableSediment = new double[numberGrades];
               sedimentIndex = 0;
               storageIndex = 0;
            } else if (entry.key.compareToIgnoreCase("SuspendedSediment") == 0) {
               if (sedimentIndex < numberGrades) {
                  entry.processed = true;
                  suspendedSediment[sedimentIndex] = Float.parseFloat(entry.value);
                  ++sedimentIndex;
               }
            } else if (entry.key.compareToIgnoreCase("AvailableSediment") == 0) {
               if (storageIndex < numberGrades) {
                  entry.processed = true;
                  availableSediment[storageIndex] = Float.parseFloat(entry.value);
                  ++storageIndex;
               }
            } else if (entry.key.compareToIgnoreCase("EndSediment") == 0) {
               entry.processed = true;
               break;
            }
         }
      }
      return ierr;
   }

   @Override
   public int resetStorage(boolean includeSediment) {
      computed = false;
      ProjectTemperatureMethod sedimentProject = getGrades();
      sedimentStorage = new SedimentAmount(sedimentProject);
      sedimentStorage.clear();
      if (includeSediment) {
         if (numberGrades == sedimentProject.getCount()) {
            for (int grade = 0; grade < numberGrades; ++grade) {
               sedimentStorage.setValue(grade, suspendedSediment[grade]);
            }
            loadGageTemperatures();
            computed = true;
         }
      }
      return 0;
   }

   @Override
   public int writeSedimentGrades(PrintWriter outputWriter) {
      super.writeSedimentGrades(outputWriter);
      ProjectTemperatureMethod sedimentProject = getGrades();
      outputWriter.println("    Number Sediment Grades: " + sedimentProject.getCount());
      for (int grade = 0; grade < sedimentProject.getCount(); ++grade) {
         outputWriter.println("    Suspended Sediment: " + sedimentStorage.getValue(grade));
      }
      outputWriter.println("  End Sediment:");
      return 0;
   }

   public boolean isUseTemperatureGage() {
      return useTemperatureGage;
   }

   public synchronized int setUseTemperatureGage(boolean useFlag) {
      // An unchanged value returns without notifying listeners or marking the context modified.
      if (isUseTemperatureGage() == useFlag) {
         return 0;
      }
      int ierr = 0;
      useTemperatureGage = useFlag;
      notifyUseGageChanged(useTemperatureGage);
      return ierr;
   }

   public synchronized ParamRange getAverageTemperature() {
      return averageTemperature;
   }

   public synchronized int setAverageTemperatureString(String newAverageTemperature) {
      // Compared case-insensitively with the current text; returns the parse result after
      // notifying listeners, even if parsing failed.
      if (averageTemperature.toString().compareToIgnoreCase(newAverageTemperature) == 0) {
         return 0;
      }
      int ierr = 0;
      ierr = averageTemperature.parse(newAverageTemperature);
      notifyAverageTemperatureChanged(averageTemperature);
      return ierr;
   }

   public synchronized int setAverageTemperature(HecDouble newAverageTemperature) {
      if (averageTemperature.getValue().equals(newAverageTemperature)) {
         return 0;
      }
      int ierr = 0;
      ierr = averageTemperature.setValue(newAverageTemperature);
      notifyAverageTemperatureChanged(averageTemperature);
      return ierr;
   }

   public String getTemperatureGageName() {
      return temperatureGageName;
   }

   /**
    * The argument must not be null. The old watcher is released before the name changes, and a new
    * one is created only if the gage is found. An empty name leaves no watcher.
    */
   public synchronized int setTemperatureGageName(String newTemperatureGageName) {
      if (temperatureGageName.compareToIgnoreCase(newTemperatureGageName) == 0) {
         return 0;
      }
      if (gageLink != null) {
         gageLink.release();
         gageLink = null;
      }
      temperatureGageName = newTemperatureGageName;
      if (temperatureGageName.length() > 0) {
         DataGage gage = ModelRegistry.findSeries(temperatureGageName,
               GageType.TEMPERATURE_GAGE);
         if (gage != null) {
            gageLink = new InflowGageWatcher(this, gage);
         }
      }
      notifyGageNameChanged(temperatureGageName);
      return 0;
   }

   /**
    * Keeps a private copy in step with the settling model configured on the context, recopying
    * whenever they differ. If the context has no configuration, the NullPointerException falls
    * back to clear-water settling, created once.
    */
   private synchronized HinderedSettling getSettlingModel() {
      try {
         HinderedSettling configuredModel = getContext().getSedimentMethod().getHinderedSettling();
         if (this.settlingModel == null || !this.settlingModel.equals(configuredModel)) {
            this.settlingModel = HinderedSettling.copyOf(configuredModel, getContext());
         }
      }
      catch (NullPointerException e) {
         if (this.settlingModel == null) {
            this.settlingModel = HinderedSettling.create(ClearWaterMethod.CLEAR_WATER,
                  getContext());
         }
      }
      return this.settlingModel;
   }

   private void setSettlingMethodByName(String name) {
      ClearWaterMethod settlingMethod = ClearWaterMethod.fromName(name);
      setSettlingMethod(settlingMethod);
   }

   /**
    * Choosing the current method does nothing. Otherwise the old model is disposed before its
    * replacement is created, and listeners are notified.
    */
   private synchronized void setSettlingMethod(ClearWaterMethod settlingMethod) {
      if (this.settlingModel != null) {
         if (this.settlingModel.getMethod().equals(settlingMethod)) {
            return;
         }
      }
      if (this.settlingModel != null) {
         this.settlingModel.dispose();
         this.settlingModel = null;
      }
      this.settlingModel = HinderedSettling.create(settlingMethod, getContext());
      notifySettlingModelChanged();
   }

   /**
    * Disposes any existing model, so the one created by the first constructor's call is not leaked
    * when copying.
    */
   private synchronized HinderedSettling replaceSettlingModel(HinderedSettling companion) {
      if (this.settlingModel != null) {
         this.settlingModel.dispose();
         this.settlingModel = null;
      }
      this.settlingModel = HinderedSettling.copyOf(companion, getContext());
      return this.settlingModel;
   }

   private void notifyAverageTemperatureChanged(ParamRange newAverageTemperature) {
      getContext().markModified();
      List<?> elementList;
      // The listener list is copied while locked, so callbacks run without the lock and may change
      // the list. Only ElementReservoirMethod listeners are called.
      synchronized (getListeners()) {
         elementList = new ArrayList<>(getListeners());
      }
      // Listeners receive a copy, so they cannot change this object's temperature range.
      ParamRange averageTemperatureCopy = new ParamRange(newAverageTemperature);
      elementList.stream().filter(ElementReservoirMethod.class::isInstance)
            .map(ElementReservoirMethod.class::cast)
            .forEach(listener -> listener.averageTemperatureChanged(averageTemperatureCopy));
   }

   private void notifyUseGageChanged(boolean newUseGage) {
      getContext().markModified();
      List<?> elementList;
      synchronized (getListeners()) {
         elementList = new ArrayList<>(getListeners());
      }
      elementList.stream().filter(ElementReservoirMethod.class::isInstance)
            .map(ElementReservoirMethod.class::cast)
            .forEach(listener -> listener.useGageChanged(newUseGage));
   }

   private void notifyGageNameChanged(String newGageName) {
      getContext().markModified();
      List<?> elementList;
      synchronized (getListeners()) {
         elementList = new ArrayList<>(getListeners());
      }
      elementList.stream().filter(ElementReservoirMethod.class::isInstance)
            .map(ElementReservoirMethod.class::cast)
            .forEach(listener -> listener.gageNameChanged(newGageName));
   }

   private void notifySettlingModelChanged() {
      getContext().markModified();
      List<?> elementList;
      synchronized (getListeners()) {
         elementList = new ArrayList<>(getListeners());
      }
      elementList.stream().filter(ElementReservoirMethod.class::isInstance)
            .map(ElementReservoirMethod.class::cast)
            .forEach(listener -> listener.settlingModelChanged(getSettlingModel()));
   }

   @Override
   public void addDataEntries(DataSet dataSet) {
      super.addDataEntries(dataSet);
      String gageName = getTemperatureGageName();
      if (gageName != null) {
         if (gageName.length() > 0) {
            DataReference dataReference;
            try {
               // No registry lookup here, so an unresolved gage yields a reference holding only
               // the name.
               DataGage gage = getTemperatureSeries(false);
               if (gage != null) {
                  dataReference = new DataReference(dataSet, gageName,
                        GageType.TEMPERATURE_GAGE, gage);
               } else {
                  dataReference = new DataReference(dataSet, gageName,
                        GageType.TEMPERATURE_GAGE);
               }
            } catch (NullPointerException e) {
               dataReference = new DataReference(dataSet, gageName, GageType.TEMPERATURE_GAGE);
            }
            dataSet.add(dataReference);
         }
      }
   }

   @Override
   public int renameTemperatureGage(String oldGageName, String newGageName,
         GageType gageType) {
      int count = super.renameTemperatureGage(oldGageName, newGageName, gageType);
      if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
         // Names are compared with the shared collator rather than by exact equality; the count
         // rises by one when this element used the gage.
         if (DataComparators.getCollator().equals(oldGageName, getTemperatureGageName())) {
            setTemperatureGageName(newGageName);
            ++count;
         }
      }
      return count;
   }

   @Override
   public int clearTemperatureGage(String gageName, GageType gageType) {
      int count = super.clearTemperatureGage(gageName, gageType);
      if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
         // Clearing sets an empty name, which also releases the watcher.
         if (DataComparators.getCollator().equals(gageName, getTemperatureGageName())) {
            setTemperatureGageName("");
            ++count;
         }
      }
      return count;
   }
}
