package hms.model.basin.hydraulics;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.data.DataComparators;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesKind;
import hms.model.data.MeasuredValue;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The {@link HydraulicStructure} class representing an outlet tower.
 */
public class OutletTower extends HydraulicStructure {
    /**The default value of the k-factor a.k.a., the discharge coefficient.*/
    private static final Attribute2 defaultCoefficient = new Attribute2(OutletTowerParameter.BASE_ORIFICE_COEFFICIENT, new ParamRange(0.1, 1.0, 4, Dimension2.NON_DIMENSIONAL, "", ""));
    /**The default value of the pipe area.*/
    private static final Attribute2 defaultOrificeArea = new Attribute2(OutletTowerParameter.BASE_ORIFICE_AREA, new ParamRange(0.1, 10.0, 4, Dimension2.AREA_SMALL, "M2", "FT2"));
    /**The default value of the outlet elevation.*/
    private static final Attribute2 defaultElevation = new Attribute2(OutletTowerParameter.BASE_ELEVATION, new ParamRange(0.0, 10000.0, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
    /**The default value of the cross-section area.*/
    private static final Attribute2 defaultCrossSectionArea = new Attribute2(OutletTowerParameter.CROSS_SECTION_AREA, new ParamRange(0.1, 10.0, 4, Dimension2.AREA_SMALL, "M2", "FT2"));
    /**The default value of the hydraulic conductivity.*/
    private static final Attribute2 defaultConductivity = new Attribute2(OutletTowerParameter.HYDRAULIC_CONDUCTIVITY, new ParamRange(0.0, 1000.0, 4, Dimension2.LENGTH_MEDIUM, "M/DAY", "FT/DAY"));
    /**The {@link ModelParameter}s associated with this {@link OutletTower}.*/
    private static final List<Parameter2<?>> parameterTemplates = List.of(defaultCoefficient, defaultOrificeArea, defaultElevation, defaultCrossSectionArea, defaultConductivity);

    /**The levels.*/
    private final List<OutletStructure> levels;
    /**The k-factor a.k.a., the coefficient.*/
    private final Attribute2 coefficient;
    /**The pipe area.*/
    private final Attribute2 orificeArea;
    /**The outlet elevation.*/
    private final Attribute2 elevation;
    /**The cross-section area.*/
    private final Attribute2 crossSectionArea;
    /**The hydraulic conductivity.*/
    private final Attribute2 conductivity;
    /**The current state.*/
    private OutletTowerState currentState;
    /**The initial state, for this time step.*/
    private OutletTowerState initialState;
    /**The next state, for the next time step.*/
    private OutletTowerState nextState;
    /**The current time step length, in seconds.*/
    private int timeStepSeconds;
    /**The value of the cross-section area.*/
    private double crossSectionAreaValue;
    /**The elevation of the structure base.*/
    private double baseElevation;
    /**The value of the k-factor a.k.a., the discharge coefficient.*/
    private double coefficientValue;
    /**The value of the pipe area.*/
    private double orificeAreaValue;
    /**The perimeter of the orifice, taken as circular.*/
    private double orificePerimeter;
    /**The lowest sill elevation of all levels.*/
    private double minLevelElevation;
    /**The data series for outlet structure seepage flow.*/
    private TimeSeriesRecord outletSeepageSeries;
    /**The seepage flow summed over all levels.*/
    private double seepageFlow;

    /*Constructors*/

    /**Constructs this OutletTower.
     * @param parentModel the parent reservoir element of this {@link OutletTower}.*/
    public OutletTower(ReservoirElement parentModel) {
        super(parentModel);
        this.coefficient = new Attribute2(defaultCoefficient, parentModel.getUnitSystem());
        this.orificeArea = new Attribute2(defaultOrificeArea, parentModel.getUnitSystem());
        this.elevation = new Attribute2(OutletTower.defaultElevation, parentModel.getUnitSystem());
        this.crossSectionArea = new Attribute2(defaultCrossSectionArea, parentModel.getUnitSystem());
        this.conductivity = new Attribute2(defaultConductivity, parentModel.getUnitSystem());
        // The new tower's conductivity starts at zero, whatever value the template holds.
        this.conductivity.getQuantity().setValue(0.0, 0);
        // All attributes take the parent reservoir's alternate index, so a new tower matches its
        // parent from the start.
        int alternateIndex = parentModel.getIndex();
        this.coefficient.setAlternateIndex(alternateIndex);
        this.orificeArea.setAlternateIndex(alternateIndex);
        this.elevation.setAlternateIndex(alternateIndex);
        this.crossSectionArea.setAlternateIndex(alternateIndex);
        this.conductivity.setAlternateIndex(alternateIndex);
        this.levels = new ArrayList<>();
    } // method

    /**Copy-constructs this OutletTower.
     * @param copyMe the {@link OutletTower} to be copied.
     * @param parentModel the parent reservoir element of this {@link OutletTower}.*/
    OutletTower(OutletTower copyMe, ReservoirElement parentModel) {
        super(copyMe, parentModel);
        this.orificeArea = new Attribute2(copyMe.orificeArea);
        this.coefficient = new Attribute2(copyMe.coefficient);
        this.elevation = new Attribute2(copyMe.elevation);
        this.crossSectionArea = new Attribute2(copyMe.crossSectionArea);
        this.conductivity = new Attribute2(copyMe.conductivity);
        this.levels = new ArrayList<>();
        for (OutletStructure level : copyMe.levels) {
            OutletStructure copyLevel = new OutletStructure(level, this);
            // Each copy is inserted at its one-based index minus one. That index must be at most
            // the list size plus one, so the source levels must arrive in index order with no
            // gaps, or add throws.
            this.levels.add(copyLevel.getIndex() - 1, copyLevel);
        } // next level
    } // copy constructor

    /*Methods*/

    /**The {@link StructureType} of this {@link OutletTower}.*/
    @Override
    public StructureType getStructureType() {
        return StructureType.OUTLET_TOWER;
    } // method

    @Override
    public void applyAlternateIndex(int alternateIndex) {
        this.elevation.setAlternateIndex(alternateIndex);
        this.crossSectionArea.setAlternateIndex(alternateIndex);
        this.orificeArea.setAlternateIndex(alternateIndex);
        this.coefficient.setAlternateIndex(alternateIndex);
        this.conductivity.setAlternateIndex(alternateIndex);
        for (OutletStructure level : this.levels) {
            // Levels follow the same alternate index as the tower's own attributes.
            level.applyIndex(alternateIndex);
        } // converted indices
    } // method applyAlternateIndex

    @Override
    public int validateStructure() {
        // Every check runs and adds to the count, so one pass reports all problems. An undefined
        // value gets its "missing" message and skips the range check.
        int errors = 0;
        MessageLog messageLog = this.getMessageLog();
        Object[] messageParts = new Object[] {this.getName(), this.getMessageLog().getElementName()};
        ParamRange testQuantity = this.getCrossSectionArea();
        if (!testQuantity.isDefined()) {
            messageLog.addMessage(49959, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (testQuantity.checkRange() != 0) {
            messageLog.addMessage(49960, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } // if cross section area is not filled in or is invalid
        testQuantity = this.getElevation();
        if (!testQuantity.isDefined()) {
            messageLog.addMessage(49950, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (testQuantity.checkRange() != 0) {
            messageLog.addMessage(49951, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } // if base elevation is not filled in or is invalid
        testQuantity = this.getOrificeArea();
        if (!testQuantity.isDefined()) {
            messageLog.addMessage(49952, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (testQuantity.checkRange() != 0) {
            messageLog.addMessage(49953, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } // if orifice area is not filled in or is invalid
        testQuantity = this.getCoefficient();
        if (!testQuantity.isDefined()) {
            messageLog.addMessage(49954, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (testQuantity.checkRange() != 0) {
            messageLog.addMessage(49955, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } // if coefficient is not filled in or is invalid
        // A tower needs at least one level. Below, the error count from each level's own
        // validation is added to the total.
        if (this.getLevelCount() < 1) {
            messageLog.addMessage(49956, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } // if no levels are defined
        for(OutletStructure level : this.levels) {
            errors += level.validate();
        } // next level
        testQuantity = this.getConductivity();
        if (!testQuantity.isDefined()) {
            messageLog.addMessage(49957, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (testQuantity.checkRange() != 0) {
            messageLog.addMessage(49958, messageParts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } // if conductivity is not filled in or is invalid
        return errors;
    } // method validateStructure

    @Override
    public void loadParameterValues() {
        super.loadParameterValues();
        // Values are cached in the basin's units, as the pool elevation and gravity() are, so the
        // compute loop works in one unit system and avoids the locked getters.
        this.crossSectionAreaValue = this.getCrossSectionArea().getDoubleValue();
        this.baseElevation = this.getElevation().getDoubleValue();
        this.orificeAreaValue = this.getOrificeArea().getDoubleValue();
        this.coefficientValue = this.getCoefficient().getDoubleValue();
        // This is the perimeter of a circle with the orifice area: d = 2*sqrt(A/pi) and P = pi*d.
        // For example, A = 1 m2 gives d = 1.128 m and P = 3.545 m.
        this.orificePerimeter = Math.PI * (2.0 * Math.sqrt(this.orificeAreaValue / Math.PI));
        // 1.0e10 is a sentinel that any real sill elevation lowers. With no levels it stays at
        // 1.0e10.
        this.minLevelElevation = 1.0e10;
        for (OutletStructure level : this.levels) {
            level.loadValues();
            this.minLevelElevation = Math.min(this.minLevelElevation, level.getSillElevationValue());
        } // next level
        // The seepage series takes the compute settings' unit system.
        this.getSeepageSeries().setUnitSystem(this.getComputeSettings().getUnitSystem());
    } // method loadParameterValues

    @Override
    public void prepareToCompute(TimeStep initialTimeStep, boolean isContinuousRun) {
        super.prepareToCompute(initialTimeStep, isContinuousRun);
        this.initialState = new OutletTowerState();
        // Every compute starts with an empty tower at its base elevation, with zero head, flows
        // and storage.
        this.initialState.waterLevel = this.baseElevation;
        this.initialState.surfaceElevation = this.baseElevation;
        this.initialState.head = 0.0;
        this.initialState.inflow = 0.0;
        this.initialState.outflow = 0.0;
        this.initialState.storage = 0.0;
        this.initialState.time = initialTimeStep.getTime();
        // nextState starts at the initial time, so the first later compute time triggers the step
        // roll-over in solveOneIteration.
        this.nextState = new OutletTowerState(this.initialState);
    } // method prepareToCompute

    @Override
    public void prepareToIterate(LocalDateTime computeTime) {
        // The starting state is chosen by time: a fresh copy of initialState or nextState. If the
        // time matches currentState instead, saveState copies currentState into nextState. Any
        // other time leaves currentState unchanged.
        if (computeTime.isEqual(this.initialState.time))
            this.currentState = new OutletTowerState(this.initialState);
        // if the compute time is at the initial time, start from the initial state
        else if (computeTime.isEqual(this.nextState.time))
            this.currentState = new OutletTowerState(this.nextState);
        // if the compute time is at the next time then start from the next state
        else if (computeTime.isEqual(this.currentState.time))
            this.saveState(computeTime);
        // if the current time is already set
    } // method prepareToIterate

    @Override
    public void saveState(LocalDateTime computeTime) {
        // Overwrites nextState in place. currentState must already be set.
        this.nextState.copyFrom(this.currentState);
    } // method saveState

    @Override
    public double solveOneIteration(double headRef) {
        // This block runs once per new time step. Further iterations at the same compute time
        // reuse the same initial state and step length.
        if (this.getComputeTime().isAfter(this.nextState.time)) {
            // save the last outcome as the initial state for the new time period
            this.initialState.copyFrom(this.nextState);
            // advance the end time
            this.nextState.time = this.getComputeTime();
            // time intervals may vary, so the step length is computed each time
            this.timeStepSeconds = (int)this.initialState.time.until(this.nextState.time, ChronoUnit.SECONDS);
        } // if time has advanced
        // bisect the head in the tower between zero and the pool head above the base elevation
        double headMax = Math.max(headRef - this.baseElevation, 0.0);
        double headMin = 0.0;
        // The first trial is the full pool head. For example, a pool at 105 m over a base at 100 m
        // gives headMax = 5 m and a first trial of 5 m.
        double headNew = headMax;
        double outflowValue = this.getMessageLog().getOutflowValue();
        double inflow;
        double outflow;
        double storageChange;
        double volumeNew;
        double errorVolume;
        // Bisection on the tower head. Each pass routes inflow through the levels, computes the
        // orifice outflow, then compares the routed storage with the geometric volume (headNew
        // times the cross-section area).
        while (true) {
            double levelElevation = headNew + this.baseElevation;
            inflow = 0.0;
            // Seepage is reset on every trial, so only the weir flows of the trial that ends the
            // loop are kept.
            this.seepageFlow = 0.0;
            for (OutletStructure level : this.levels) {
                // Each level's flow depends on both the pool elevation and the tower water level
                // at the trial head.
                inflow += level.computeFlow(headRef, levelElevation, outflowValue);
                this.seepageFlow += level.getLastWeirFlow();
            } // next level
            // average of the inflows at the start and the end of the time step
            double averageInflow = 0.5 * (this.initialState.inflow + inflow);
            // Outflow stays zero when the tower is empty and the average inflow is not positive.
            outflow = 0.0;
            if (this.initialState.storage > 0.0 || averageInflow > 0.0) {
                // If the orifice is at least as large as the tower cross-section, or the
                // coefficient is not positive, the tower passes its inflow straight through.
                if ((this.orificeAreaValue < this.crossSectionAreaValue) && (this.coefficientValue > 0.0)) {
                    // The orifice head is limited by whichever is lower, the tower water level or
                    // the pool elevation.
                    double referenceElevation = Math.min(levelElevation, headRef);
                    double orificeHead = referenceElevation - this.baseElevation;
                    // Example: coefficient 0.6, orifice area 0.5 m2 and head 4 m give
                    // 0.6*0.5*4.429*2 = 2.66 m3/s. The rim term is 1.49*2.507*8 = 29.9, so 2.66 is
                    // used.
                    if (orificeHead > 0.0) {
                        // the lesser of orifice flow and flow over the orifice rim
                        outflow = Math.min(
                            this.coefficientValue * this.orificeAreaValue * Math.sqrt(2.0 * this.gravity() * orificeHead),
                            1.49 * Math.sqrt(this.gravity() / G_SI) * this.orificePerimeter * Math.pow(orificeHead, 1.5));
                    } // if positive head
                } else {
                    outflow = inflow;
                } // otherwise everything entering the tower leaves it
            } // if there's water, check for orifice flow.

            // the tower volume at the trial head
            volumeNew = headNew * this.crossSectionAreaValue;
            // Trapezoidal balance over the step. For example, average inflow 2 m3/s, average
            // outflow 1 m3/s and 3600 s give a storage change of 3600 m3.
            storageChange = (averageInflow - 0.5 * (this.initialState.outflow + outflow)) * this.timeStepSeconds;
            // the new storage volume...
            double storageNew = this.initialState.storage + storageChange;
            // A negative error means the routed storage is smaller than the volume at the trial
            // head, so the trial head is too high.
            errorVolume = storageNew - volumeNew;
            // The 0.05 tolerance is in the volume units of the cached values, the basin's. The
            // 1.0e-10 bracket test also ends the loop when no head in the range balances.
            if (Math.abs(errorVolume) < 0.05 || headNew < 0.001 || headMax - headMin < 1.0e-10)
                break;
            // break when the routed and geometric volumes agree, the head is negligible, or the bracket has collapsed
            if (errorVolume < 0.0)
                headMax = headNew;
            else headMin = headNew;
            // Moves to the midpoint of the shrunken bracket, between headMin and headMax.
            headNew = 0.5 * (headMax - headMin) + headMin;
        } // next iteration

        // outflow, inflow and storageChange come from the trial that ended the loop.
        this.setOutflow(outflow);

        // surfaceElevation records the pool elevation used for this solve, not the tower water
        // level.
        this.nextState.surfaceElevation = headRef;
        this.nextState.inflow = inflow;
        this.nextState.outflow = outflow;
        // Storage is clamped at zero, so a step that drains more than the tower held cannot leave
        // negative storage.
        this.nextState.storage = Math.max(this.initialState.storage + storageChange, 0.0);
        if (this.nextState.storage == 0.0)
            headNew = 0.0;
        // with no storage left there is no head in the tower
        this.nextState.head = headNew;
        // waterLevel is always the base elevation plus the stored head, so an empty tower sits at
        // its base.
        this.nextState.waterLevel = this.baseElevation + headNew;
        return outflow;
    } // method solveOneIteration




    private TimeSeriesRecord getSeepageSeries() {
        // The series is created on first use, so every series method below works on the same
        // instance.
        if (this.outletSeepageSeries == null) {
            double tableType = MeasuredValue.lookupFactor(120, 220);
            this.outletSeepageSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", tableType));
            this.outletSeepageSeries.setCategory(SeriesKind.OUTLET_SEEPAGE);
        } // if we haven't instantiated the outlet seepage series yet
        return this.outletSeepageSeries;
    } // retrieval method

    @Override
    public void saveValues(TimeStep computeTimeStep) {
        super.saveValues(computeTimeStep);
        this.getSeepageSeries().setValue(computeTimeStep, this.seepageFlow);
    } // method saveValues

    @Override
    public void addValues(TimeStep computeTimeStep) {
        super.addValues(computeTimeStep);
        this.getSeepageSeries().addValue(computeTimeStep, this.seepageFlow);
    } // method addValues

    @Override
    public void setSeriesPath(String seriesPath, String seriesLocation, String seriesVersion) {
        super.setSeriesPath(seriesPath, seriesLocation, seriesVersion);
        this.getSeepageSeries().setPath(seriesPath, toLocation(seriesLocation), DataComparators.outletSeepage(), seriesVersion);
    } // method setSeriesPath

    @Override
    public void createSeries(LocalDateTime startTime, LocalDateTime endTime, int timeInterval) {
        super.createSeries(startTime, endTime, timeInterval);
        this.getSeepageSeries().create(startTime, endTime, timeInterval);
    } // method createSeries

    @Override
    public void clearSeries() {
        super.clearSeries();
        this.getSeepageSeries().clear();
    } // method clearSeries

    @Override
    public void readParameters(List<PropertyEntry> parameterList) {
        ParamRange readValue = new ParamRange();
        for (PropertyEntry parameterRecord : parameterList) {
            // Records already consumed, here or in a level's readProperties, are skipped.
            if (parameterRecord.used)
                continue; // will be true if we've already used this record
            switch (OutletTowerParameter.fromKey(parameterRecord.key)) {
                case BASE_ELEVATION:
                    this.setElevationValue(Attribute2.parseValue(parameterRecord.value));
                    parameterRecord.used = true;
                    break;
                case BASE_ORIFICE_AREA:
                    this.setOrificeAreaValue(Attribute2.parseValue(parameterRecord.value));
                    parameterRecord.used = true;
                    break;
                case BASE_ORIFICE_COEFFICIENT:
                    this.setCoefficientValue(Attribute2.parseValue(parameterRecord.value));
                    parameterRecord.used = true;
                    break;
                case CROSS_SECTION_AREA:
                    this.setCrossSectionAreaValue(Attribute2.parseValue(parameterRecord.value));
                    parameterRecord.used = true;
                    break;
                case HYDRAULIC_CONDUCTIVITY:
                    this.setConductivityValue(Attribute2.parseValue(parameterRecord.value));
                    parameterRecord.used = true;
                    break;
            } // switch for attribute key values
            // Keys handled by the switch are finished; the remaining keys are matched by name
            // below.
            if (parameterRecord.used)
                continue;
            if (parameterRecord.key.equalsIgnoreCase("OutletLevel")) {
                // setLevel replaces any level at that index, then the new level receives the whole
                // record list to read from.
                this.setLevel(Integer.parseInt(parameterRecord.value)).readProperties(parameterList);
            } else if (parameterRecord.key.equalsIgnoreCase("ConduitOutlet")) {
                this.setAuxiliary(parameterRecord.value.equalsIgnoreCase("Auxiliary"));
                parameterRecord.used = true;
            } else if (parameterRecord.key.equalsIgnoreCase("NumberOfLevels")) {
                readValue.setText(parameterRecord.value, 2);
                this.setLevelCount(readValue.intValue());
                parameterRecord.used = true;
            } else if (parameterRecord.key.equalsIgnoreCase("EndOutletTower")) {
                parameterRecord.used = true;
                break;
            } // if the end of this outlet tower is reached
        } // next parameterRecord
    } // method readParameters

    @Override
    public void writeParameters(PrintWriter runWriter) {
        super.writeParameters(runWriter);
        // Written order: level count, tower attributes, each level, then the end line.
        runWriter.println("     Number Of Levels: " + this.getLevelCount());
        this.getElevationParameter().writeParameters(runWriter);
        this.getCrossSectionAreaParameter().writeParameters(runWriter);
        this.getOrificeAreaParameter().writeParameters(runWriter);
        this.getCoefficientParameter().writeParameters(runWriter);
        this.getConductivityParameter().writeParameters(runWriter);
        for(OutletStructure level : this.levels) {
            level.writeProperties(runWriter);
        } // next level
        runWriter.println("     End Outlet Tower:");
    } // method writeParameters



    /** Creates a new outlet structure at the specified level, replacing
     * any outlet structure already at that level.
     * @param level the one-based level index; a non-positive value appends a new level.
     * @return the new outlet structure.
     **/
    public OutletStructure setLevel(int level) {
        // maxAt > 0 marks a replacement, so the finally block fires the right event.
        int maxAt = -1;
        OutletStructure levelStructure = null;
        this.lock.lock();
        try {
            // A non-positive level appends a new level. A level above size + 1 makes the add below
            // throw.
            if (level <= 0)
                level = this.levels.size() + 1;
            if (level <= this.levels.size())
                levelStructure = this.levels.get(level - 1);
            if (levelStructure != null) {
                maxAt = level;
                // The replaced level releases its listeners before it leaves the list.
                levelStructure.releaseListeners();
                this.levels.remove(level - 1);
            } // if the level to be set will replace an outlet
            levelStructure = new OutletStructure(this, level);
            this.levels.add(level - 1, levelStructure);
            return levelStructure;
        } finally {
            // Listener events fire only after the lock is released, so listener code does not run
            // under the lock.
            this.lock.unlock();
            if (maxAt > 0)
                this.fireLevelReplaced(levelStructure);
            else this.fireLevelAdded(levelStructure);
        }
    } // method setLevel

    /**
     * Indices above the count are ignored, and the removal event fires only when a level was
     * actually removed.
     */
    private void removeLevel(int level) {
        OutletStructure removedOutletStructure = null;
        this.lock.lock();
        try {
            if (level <= this.levels.size()) {
                removedOutletStructure = this.levels.remove(level - 1);
                removedOutletStructure.releaseListeners();
            }
        } finally {
            this.lock.unlock();
            if (removedOutletStructure != null)
                this.fireLevelRemoved(removedOutletStructure);
        }
    } // method removeLevel

    public OutletStructure getLevel(int level) {
        this.lock.lock();
        try {
            // Returns null for any index outside 1..count rather than throwing.
            if (level <= 0) {
                return null;
            } // if we have a non-positive argument
            if (level > this.levels.size()) {
                return null;
            } // if we're outside the list
            return this.levels.get(level - 1);
        } finally {
            this.lock.unlock();
        }
    } // method getLevel

    public  int getLevelCount() {
        this.lock.lock();
        try {
            return this.levels.size();
        } finally {
            this.lock.unlock();
        }
    } // method getLevelCount

    /**
     * Grows by appending at the end and shrinks by removing the highest index first, so lower
     * levels keep their indices. For example, going from 3 to 1 removes level 3, then level 2.
     */
    public void setLevelCount(int levelCount) {
        int change;
        int currentCount = this.getLevelCount();
        if (levelCount > currentCount) {
            change = levelCount - currentCount;
            for (int i = 0; i < change; ++i)
                this.setLevel(currentCount + 1 + i);
        } else if (levelCount < currentCount) {
            change = currentCount - levelCount;
            for (int i = 0; i < change; ++i)
                this.removeLevel(currentCount - i);
        } // if the number of levels needs to increase or decrease
    } // setLevelCount



    /**Returns the outlet elevation attribute.
     * @return the elevation.
     */
    private Attribute2 getElevationParameter() {
        return this.elevation;
    } // method getElevationParameter

    /**This method returns the outlet elevation, including units.
     * @return the elevation.
     */
    public ParamRange getElevation() {
        this.lock.lock();
        try {
            return new ParamRange(this.getElevationParameter().getQuantity());
        } // try to retrieve the elevation in the desired units
        finally {
            this.lock.unlock();
        }
    } // method getElevation

    /**This method sets the elevation value, but not its units.
     * @param elevationValue the elevation value.
     */
    private void setElevationValue(HecDouble elevationValue) {
        this.setAttributeValue(this.getElevationParameter(), elevationValue);
    } // method setElevationValue

    /**This method sets both the elevation and its units
     * @param elevationText - the elevation, dimensioned in the paradigm &lt;value&gt; &lt;dimensions&gt;.
     */
    public void setElevation(String elevationText) {
        this.setAttributeText(this.getElevationParameter(), elevationText);
    } // method setElevation



    /**Returns the cross-section area attribute.
     * @return the cross-section area.
     */
    private Attribute2 getCrossSectionAreaParameter() {
        return this.crossSectionArea;
    } // method getCrossSectionAreaParameter

    /**This method returns the cross-section area, including units.
     * @return the cross-section area.
     */
    public ParamRange getCrossSectionArea() {
        this.lock.lock();
        try {
            return new ParamRange(this.getCrossSectionAreaParameter().getQuantity());
        } // try to retrieve the cross-section area in the desired units
        finally {
            this.lock.unlock();
        }
    } // method getCrossSectionArea

    /**This method sets the cross-section area value, but not its units.
     * @param elevationValue the cross-section area value.
     */
    private void setCrossSectionAreaValue(HecDouble elevationValue) {
        this.setAttributeValue(this.getCrossSectionAreaParameter(), elevationValue);
    } // method setCrossSectionAreaValue

    /**This method sets both the cross-section area and its units
     * @param elevationText - the cross-section area, dimensioned in the paradigm &lt;value&gt; &lt;dimensions&gt;.
     */
    public void setCrossSectionArea(String elevationText) {
        this.setAttributeText(this.getCrossSectionAreaParameter(), elevationText);
    } // method setCrossSectionArea



    /**Returns the pipe area attribute.
     * @return the pipe area.
     */
    private Attribute2 getOrificeAreaParameter() {
        return this.orificeArea;
    } // method getOrificeAreaParameter

    /**This method returns the pipe area, including units.
     * @return the pipe area.
     */
    public ParamRange getOrificeArea() {
        this.lock.lock();
        try {
            return new ParamRange(this.getOrificeAreaParameter().getQuantity());
        } // try to retrieve the pipe area in the desired units
        finally {
            this.lock.unlock();
        }
    } // method getOrificeArea

    /**This method sets the pipe area value, but not its units.
     * @param areaValue the pipe area value.
     */
    private void setOrificeAreaValue(HecDouble areaValue) {
        this.setAttributeValue(this.getOrificeAreaParameter(), areaValue);
    } // method setOrificeAreaValue

    /**This method sets both the pipe area and its units
     * @param areaText - the pipe area, dimensioned in the paradigm &lt;value&gt; &lt;dimensions&gt;.
     */
    public void setOrificeArea(String areaText) {
        this.setAttributeText(this.getOrificeAreaParameter(), areaText);
    } // method setOrificeArea



    /**Returns the pipe coefficient attribute.
     * @return the k-factor a.k.a., discharge coefficient.
     */
    private Attribute2 getCoefficientParameter() {
        return this.coefficient;
    } // method getCoefficientParameter

    /**This method returns the k-factor, a.k.a., the discharge coefficient.
     * @return the discharge coefficient.
     */
    public ParamRange getCoefficient() {
        this.lock.lock();
        try {
            return new ParamRange(this.getCoefficientParameter().getQuantity());
        } // try to retrieve the coefficient
        finally {
            this.lock.unlock();
        }
    } // method getCoefficient

    /**This method sets the k-factor value, but not its units.
     * @param coefficientValue the k-factor a.k.a., discharge coefficient.
     */
    private void setCoefficientValue(HecDouble coefficientValue) {
        this.setAttributeValue(this.getCoefficientParameter(), coefficientValue);
    } // method setCoefficientValue

    /**This method sets both the k-factor and its units
     * @param coefficientText the k-factor a.k.a., the discharge coefficient.
     */
    public void setCoefficient(String coefficientText) {
        this.setAttributeText(this.getCoefficientParameter(), coefficientText);
    } // method setCoefficient



    /**Returns the hydraulic conductivity attribute.
     * @return the hydraulic conductivity.
     */
    private Attribute2 getConductivityParameter() {
        return this.conductivity;
    } // method getConductivityParameter

    /**This method returns the hydraulic conductivity, including units.
     * @return the hydraulic conductivity.
     */
    public ParamRange getConductivity() {
        this.lock.lock();
        try {
            return new ParamRange(this.getConductivityParameter().getQuantity());
        } // try to retrieve the conductivity in the desired units
        finally {
            this.lock.unlock();
        }
    } // method getConductivity

    /**This method sets the conductivity value, but not its units.
     * @param conductivityValue the conductivity value.
     */
    private void setConductivityValue(HecDouble conductivityValue) {
        this.setAttributeValue(this.getConductivityParameter(), conductivityValue);
    } // method setConductivityValue

    /**This method sets both the conductivity and its units
     * @param conductivityText - the conductivity, dimensioned in the paradigm &lt;value&gt; &lt;dimensions&gt;.
     */
    public void setConductivity(String conductivityText) {
        this.setAttributeText(this.getConductivityParameter(), conductivityText);
    } // method setConductivity



    @Override
    protected double computeOutflow(double headReference) {
        // Always 0. This tower's outflow is set through setOutflow in solveOneIteration instead.
        return 0.0;
    } // method computeOutflow

    @Override
    public double getMinLevelElevation() {
        // Meaningful only after loadParameterValues; before that the field holds 0.0.
        return this.minLevelElevation;
    } // method getMinLevelElevation



    @Override
    protected void notifyParameterChanged(Parameter2<?> parameterRecord) {
        this.setModified();
        ParamRange parameterValue = new ParamRange((ParamRange)parameterRecord.getValue());
        OutletTowerParameter parameterType = (OutletTowerParameter)parameterRecord.getType();
        List<Object> listenerList;
        synchronized (this.listeners) {
            // Listeners are copied while holding the monitor, so notification runs on a snapshot
            // and outside the synchronized block.
            listenerList = new ArrayList<>(this.listeners);
        }
        listenerList
                .stream()
                .filter(OutletTowerListener.class::isInstance)
                .map(OutletTowerListener.class::cast)
                .forEach(listener -> listener.parameterChanged(parameterType, parameterValue));
    } // method notifyParameterChanged

    private void fireLevelAdded(OutletStructure level) {
        this.setModified();
        List<Object> listenerList;
        synchronized (this.listeners) {
            listenerList = new ArrayList<>(this.listeners);
        }
        listenerList
                .stream()
                .filter(OutletTowerListener.class::isInstance)
                .map(OutletTowerListener.class::cast)
                .forEach(listener -> listener.levelAdded(level));
        // After listeners hear of a level change, notifyRouteReset is called on the message log.
        this.getMessageLog().notifyRouteReset();
    } // method fireLevelAdded

    private void fireLevelReplaced(OutletStructure level) {
        this.setModified();
        List<Object> listenerList;
        synchronized (this.listeners) {
            listenerList = new ArrayList<>(this.listeners);
        }
        listenerList
                .stream()
                .filter(OutletTowerListener.class::isInstance)
                .map(OutletTowerListener.class::cast)
                .forEach(listener -> listener.levelReplaced(level));
        this.getMessageLog().notifyRouteReset();
    } // method fireLevelReplaced

    private void fireLevelRemoved(OutletStructure level) {
        this.setModified();
        List<Object> listenerList;
        synchronized (this.listeners) {
            listenerList = new ArrayList<>(this.listeners);
        }
        listenerList
                .stream()
                .filter(OutletTowerListener.class::isInstance)
                .map(OutletTowerListener.class::cast)
                .forEach(listener -> listener.levelRemoved(level));
        this.getMessageLog().notifyRouteReset();
    } // method fireLevelRemoved



    @Override
    public Model getModelParent(Attribute2 attribute) {
        Model parentModel = null;
        // Returns null for attributes whose type is not an OutletTowerParameter.
        if (attribute.getType() instanceof OutletTowerParameter)
            parentModel = this;
        return parentModel;
    } // method getModelParent

    @Override
    public ParamRange getParameterValue(Parameter2<?> request) {
        // A request that doesn't match this tower returns an empty Quantity. A matching type with
        // no case below throws IllegalArgumentException.
        ParamRange parameterValue = new ParamRange();
        if ((request.getType() instanceof OutletTowerParameter) && Objects.equals(request.getOwnerName(), this.getName())) {
            switch ((OutletTowerParameter)request.getType()) {
                case BASE_ELEVATION: parameterValue = this.getElevation();
                    break;
                case BASE_ORIFICE_AREA:
                    parameterValue = this.getOrificeArea();
                    break;
                case BASE_ORIFICE_COEFFICIENT:
                    parameterValue = this.getCoefficient();
                    break;
                case CROSS_SECTION_AREA:
                    parameterValue = this.getCrossSectionArea();
                    break;
                case HYDRAULIC_CONDUCTIVITY:
                    parameterValue = this.getConductivity();
                    break;
                default: throw new IllegalArgumentException("parameter type = " + (OutletTowerParameter)request.getType());
            } // case value
        } // for each Outlet Tower parameter
        return parameterValue;
    } // method getParameterValue

    @Override
    public int applyParameterValue(Parameter2<?> parameter, HecDouble conversionFactor) {
        // Returns 1 when a value was applied and 0 when the parameter does not match this tower.
        int convertedValues = 0;
        if ((parameter.getType() instanceof OutletTowerParameter) && Objects.equals(parameter.getOwnerName(), this.getName())) {
            switch ((OutletTowerParameter)parameter.getType()) {
                case BASE_ELEVATION:
                    this.setElevationValue(conversionFactor);
                    ++convertedValues;
                    break;
                case BASE_ORIFICE_AREA:
                    this.setOrificeAreaValue(conversionFactor);
                    ++convertedValues;
                    break;
                case BASE_ORIFICE_COEFFICIENT:
                    this.setCoefficientValue(conversionFactor);
                    ++convertedValues;
                    break;
                case CROSS_SECTION_AREA:
                    this.setCrossSectionAreaValue(conversionFactor);
                    ++convertedValues;
                    break;
                case HYDRAULIC_CONDUCTIVITY:
                    this.setConductivityValue(conversionFactor);
                    ++convertedValues;
                    break;
                default: throw new IllegalArgumentException("parameter type = " + (OutletTowerParameter)parameter.getType());
            } // case value
        } // for each Outlet Tower parameter
        return convertedValues;
    } // method applyParameterValue



    /**The parameter generator.
     * @param term the text description of the parameter.
     * @param docIndex the zero-based document index.
     * @return the model parameter corresponding to the specified text description.*/
    public static Parameter2<?> createParameter(String term, int docIndex) {
        // Returns a new Attribute2 built from the template with the given document index, never
        // the shared template itself. Unknown terms throw.
        for (Parameter2<?> template : parameterTemplates)
            if (template.getName().equalsIgnoreCase(term) && template instanceof Attribute2)
                return new Attribute2((Attribute2) template, docIndex);
        throw new IllegalArgumentException(term + " is not a valid Outlet Tower parameter");
    } // parameter generator
}
