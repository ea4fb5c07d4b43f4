package hms.model.basin.sediment;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.ParameterTypes;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.model.TimeStep;
import hms.model.basin.Reach;
import hms.model.basin.SedimentSettings;
import hms.model.basin.SimulationContext;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ElementListenerAdapter;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentProperties;
import hms.model.data.DataGage;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.gage.ChangeSource;
import hms.model.project.Project2;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.model.basin.kwave.SedimentRouteInput;
import hms.model.data.DataListener;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sediment model of a reach (003 Reach.getSedimentModel): the sediment route method that
 * carries the load along the reach, the erosion and deposition limits on the bed, the water
 * temperature and the bed's width and depth. Each step (computeSediment) the load entering the
 * reach is balanced grade by grade against the transport capacity of the flow (the reach's
 * cohesive transport method for clay and silt, its sediment transport method for coarser grades): a load above capacity deposits on the bed (at most the deposition limit),
 * a load below it takes sediment from the bed (at most the erosion limit and what the bed holds),
 * and the route method then carries the balanced load to the outlet.
 * <p>
 * A new model is made for each route method the reach selects (Reach.setSedimentRouteMethod), so
 * the settings here are those of one route method.
 * <p>
 * It is also the base of 001's reservoir sediment methods (AbstractSediment, the Brune and Chen
 * variable traps, ZeroSedimentMethod), which compute in a reservoir through its
 * {@link SimulationContext} instead of a reach: made with the context, they step through
 * updateSediment over the sediment components (inflow, outflow, deposited, scoured, stored) the
 * model keeps for the context's grades.
 */
public class BasinModel implements SedimentReach {

    private static final double SPECIFIC_GRAVITY = 2.65;

    private final Reach reach;
    private SedimentRoute route;
    private ErosionLimiter erosionLimiter;
    private DepositionLimiter depositionLimiter;
    final List<BasinListener> listeners;
    /** The reservoir the model computes in (001's reservoir methods); null for a reach's model. */
    private SimulationContext context;
    private SedimentComponent inflowComponent;
    private SedimentComponent outflowComponent;
    private SedimentComponent depositedComponent;
    private SedimentComponent scouredComponent;
    private SedimentComponent storageComponent;
    private SedimentProperties sedimentProperties;

    /** Water depth limit of the transport computation. */
    private final ParamRange settings;
    private final ParamRange tempAverage;
    private boolean gageTempMethod;
    private String tempGage;
    /** The gage's water temperature (C) of each time of the run, read by prepare (001 AbstractSediment). */
    private double[] gageTemperatures;
    /** The index of the step being computed (its end time's in gageTemperatures). */
    private int timeIndex;
    private final ParamRange bedWidth;
    private final ParamRange bedDepth;
    private final ParamRange activeFactor;

    private int index;
    private LocalDateTime periodStart;
    private LocalDateTime periodEnd;
    private RouteSedimentAdapter routeAdapter;
    private SedimentRouteInput sedimentInput;
    private boolean changed;
    private DataListener dataListener;
    private ErosionParameters erosionParameters;
    /** Watches the water temperature gage: a change of its name, description or data marks the model changed. */
    private BasinChangeListener gageWatcher;

    // compute state: mass on the bed, and the routed and deposited loads of the last step, per grade
    private ComputeBuffer bedMass;
    private ComputeBuffer outflowLoad;
    private ComputeBuffer depositLoad;
    private ComputeBuffer supplyLoad;
    private int stepCount;

    public BasinModel(Reach reach) {
        this.reach = reach;
        this.listeners = new ArrayList<>();
        int unitSystem = reach.getUnitSystem();
        settings = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.LENGTH_SHORT, "M", "FT");
        // no depth limit until one is set: the channel's own limit applies
        settings.initialize(Double.MAX_VALUE, 3);
        tempAverage = new ParamRange(ParameterTypes.WATER_TEMPERATURE, unitSystem);
        // 001 AbstractSediment's default, stored in the converted units when the unit system is 1
        tempAverage.initialize(unitSystem == 1 ? DataTimeUtil.convertUnits(12.778, 130, 230) : 12.778, 1);
        tempGage = "";
        bedWidth = new ParamRange(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "M", "FT");
        bedDepth = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.LENGTH_SHORT, "M", "FT");
        bedWidth.setUnitSystem(unitSystem);
        bedDepth.setUnitSystem(unitSystem);
        activeFactor = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "");
        erosionLimiter = ErosionLimiter.create(ErosionLimitMethod.NONE);
        erosionLimiter.setOwner(this);
        depositionLimiter = DepositionLimiter.create(DepositionLimitMethod.NONE, this);
        route = SedimentRoute.create(SedimentRouteMethod.NO_SEDIMENT, this);
    }

    /** A copy of other's settings and route for another reach; no compute state is copied. */
    public BasinModel(BasinModel other, Reach reach) {
        this.reach = reach;
        this.listeners = new ArrayList<>();
        settings = new ParamRange(other.settings);
        tempAverage = new ParamRange(other.tempAverage);
        gageTempMethod = other.gageTempMethod;
        tempGage = other.tempGage;
        bedWidth = new ParamRange(other.bedWidth);
        bedDepth = new ParamRange(other.bedDepth);
        activeFactor = new ParamRange(other.activeFactor);
        index = other.index;
        erosionLimiter = ErosionLimiter.copyOf(other.erosionLimiter);
        erosionLimiter.setOwner(this);
        depositionLimiter = DepositionLimiter.copyOf(other.depositionLimiter, this);
        route = SedimentRoute.copy(other.route, this);
    }

    // -- SedimentReach ------------------------------------------------------------------------ //

    @Override
    public ParamRange getSettings() {
        return settings;
    }

    /**
     * The water temperature of the step being computed, in degrees C whatever the unit system: the
     * gage's over the step (a missing value 001's default, 12.778 C) with the gage method, else
     * the average.
     */
    @Override
    public double getTemperature() {
        if (gageTempMethod) {
            double t = gageTemperatures[timeIndex];
            return t == -Float.MAX_VALUE ? 12.778 : t;
        }
        double t = tempAverage.value();
        return reach.getUnitSystem() == 1 ? (t - 32.0) * 5.0 / 9.0 : t;
    }

    @Override
    public BasinElement getHydraulics() {
        return reach.getHydraulics();
    }

    @Override
    public RouteSedimentAdapter getRouteAdapter() {
        return routeAdapter;
    }

    @Override
    public Reach getReach() {
        return reach;
    }

    /**
     * The settling velocity of the grade by the reach's fall velocity method and hindered
     * settling, converted from m/s to the reach's length units per second.
     */
    @Override
    public double getFallVelocity(ChildElement grade) {
        HinderedSettling settling = reach.getSedimentProperties().getHinderedSettling();
        double w = settling.computeSettlingVelocity(reach.getFallVelocity(), grade.getDiameter(),
                reach.getSedimentSettings().getSedimentProperties().getSpecificGravity().value(), getTemperature());
        return reach.getUnitSystem() == 1 ? w / 0.3048 : w;
    }

    /** The diameter (mm) of the middle grade of the scale (the finer middle one of an even count). */
    @Override
    public double getMedianDiameter() {
        BasinElement grades = getHydraulics();
        int n = grades.getCount();
        if (n == 0) {
            return 0.0;
        }
        return grades.getGrade((n - 1) / 2).getDiameter();
    }

    /** The grade's load entering the reach in the step being computed, before the bed takes or gives. */
    @Override
    public double getSupply(ChildElement grade) {
        BasinElement grades = getHydraulics();
        for (int g = 0; supplyLoad != null && g < grades.getCount(); ++g) {
            if (grades.getGrade(g) == grade) {
                return supplyLoad.get(g);
            }
        }
        return 0.0;
    }

    // -- route method ------------------------------------------------------------------------- //

    public SedimentRoute getRoute() {
        return route;
    }

    /** The route itself (the editors cast it to the route class of its method). */
    public SedimentRoute getRouteMethod() {
        return route;
    }

    /** Replaces the route by a new one of the method; the same method keeps the route. */
    public void setSedimentRouteMethod(SedimentRouteMethod method) {
        if (route != null && route.getRouteMethod() == method) {
            return;
        }
        if (route != null) {
            route.disconnectObservers();
        }
        route = SedimentRoute.create(method, this);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onAttributeChanged(route);
        }
    }

    public void setMethod(SedimentRouteMethod method) {
        setSedimentRouteMethod(method);
    }

    /** The grade scale the route's buffers are sized on. */
    BasinElement getComputeElement() {
        return getHydraulics();
    }

    // -- erosion and deposition limits -------------------------------------------------------- //

    public ErosionLimiter getErosionLimiter() {
        return erosionLimiter;
    }

    public ErosionLimiter getErosionLimit() {
        return erosionLimiter;
    }

    public void setErosionLimitMethod(ErosionLimitMethod method) {
        if (erosionLimiter.getMethod() == method) {
            return;
        }
        erosionLimiter.release();
        erosionLimiter = ErosionLimiter.create(method);
        erosionLimiter.setOwner(this);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onSettingsChanged(erosionLimiter);
        }
    }

    public DepositionLimiter getDepositionLimiter() {
        return depositionLimiter;
    }

    public DepositionLimiter getDepositionLimit() {
        return depositionLimiter;
    }

    public void setDepositionLimitMethod(DepositionLimitMethod method) {
        if (depositionLimiter.getMethod() == method) {
            return;
        }
        depositionLimiter.release();
        depositionLimiter = DepositionLimiter.create(method, this);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onSedimentChanged(depositionLimiter);
        }
    }

    /** The gradation curve of the reach's bed (a diameter-percent table, by name). */
    public ElementListener getDiameterTable() {
        return reach.getDetails().getDiameter();
    }

    /**
     * The same gradation curve as the reach sediment editor edits it: the diameter table
     * (getDiameterTable) under ErosionParameters, each following the other's curve name.
     */
    public synchronized ErosionParameters getErosionParameters() {
        if (erosionParameters == null) {
            ElementListener table = getDiameterTable();
            erosionParameters = new ErosionParameters(reach, reach.getLayers());
            erosionParameters.setCurveName(table.getTableName());
            new ErosionParametersListener(erosionParameters) {
                @Override
                public void onCurveChanged(String name) {
                    table.setTableName(name);
                }
            };
            new ElementListenerAdapter(table) {
                @Override
                public void onChanged() {
                    erosionParameters.setCurveName(table.getTableName());
                }
            };
        }
        return erosionParameters;
    }

    // -- temperature and bed ------------------------------------------------------------------ //

    public boolean isGageTempMethod() {
        return gageTempMethod;
    }

    public boolean usesTemperatureTimeSeries() {
        return gageTempMethod;
    }

    public void setGageTempMethod(boolean gage) {
        if (gageTempMethod == gage) {
            return;
        }
        gageTempMethod = gage;
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onFlagChanged(gage);
        }
    }

    public String getTempGage() {
        return tempGage;
    }

    public String getTemperatureGageName() {
        return tempGage;
    }

    public void setTempGage(String name) {
        tempGage = name == null ? "" : name;
        watchTemperatureGage();
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onTextChanged(tempGage);
        }
    }

    public ParamRange getTempAverage() {
        return tempAverage;
    }

    public ParamRange getAverageTemperature() {
        return tempAverage;
    }

    public void setTempAverage(String text) {
        tempAverage.setValue(text);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onValueCleared(tempAverage);
        }
    }

    public ParamRange getBedWidth() {
        return bedWidth;
    }

    public void setBedWidth(String text) {
        bedWidth.setValue(text);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onValueRemoved(bedWidth);
        }
    }

    public ParamRange getBedDepth() {
        return bedDepth;
    }

    public void setBedDepth(String text) {
        bedDepth.setValue(text);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onValueAdded(bedDepth);
        }
    }

    /** The factor on the active layer of the bed. */
    public ParamRange getActiveFactor() {
        return activeFactor;
    }

    public void setActiveFactor(String text) {
        activeFactor.setValue(text);
        markChanged();
        for (BasinListener l : copyListeners()) {
            l.onValueReplaced(activeFactor);
        }
    }

    /** The reach sediment table's column 13: the bed width. */
    public ParamRange getColumn13Value() {
        return bedWidth;
    }

    /** The reach sediment table's column 14: the bed depth. */
    public ParamRange getColumn14Value() {
        return bedDepth;
    }

    /** The reach sediment table's column 15: the active layer factor. */
    public ParamRange getColumn15Value() {
        return activeFactor;
    }

    // -- listeners (the editor's events: a bed depth change is onValueAdded, bed width
    //    onValueRemoved, active factor onValueReplaced, average temperature onValueCleared, the
    //    temperature method onFlagChanged and the temperature gage onTextChanged) ---------------------------------------------------------------------------- //

    void register(BasinListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void unregister(BasinListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<BasinListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /** Watches the project's gage of the temperature gage name (none when there is no such gage). */
    private void watchTemperatureGage() {
        if (gageWatcher != null) {
            gageWatcher.release();
            gageWatcher = null;
        }
        DataGage gage = tempGage.isEmpty() ? null
                : ModelRegistry.findSeries(tempGage, GageType.TEMPERATURE_GAGE);
        if (gage != null) {
            gageWatcher = new BasinChangeListener(this, new ChangeSource(gage));
        }
    }

    /** Marks the model (and so the reach's basin) as changed since it was saved. */
    void markChanged() {
        changed = true;
        if (reach != null) {
            reach.componentChanged();
        }
    }

    boolean isChanged() {
        return changed;
    }

    // -- element life --------------------------------------------------------------------------- //

    public void setIndex(int index) {
        this.index = index;
    }

    public void renameElement(String oldName, String name, String newName) {
        if (tempGage.equals(oldName)) {
            tempGage = newName;
        }
    }

    public void setPeriod(LocalDateTime start, LocalDateTime end, int count) {
        periodStart = start;
        periodEnd = end;
    }

    /** The flows the reach's route records each period, shared with the route. */
    public void setSedimentInput(SedimentRouteInput input) {
        sedimentInput = input;
    }

    /** The model's own result series; the reach keeps the inflow, outflow and deposit series. */
    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<>();
    }

    public void setRouteInput(RouteSedimentAdapter adapter) {
        routeAdapter = adapter;
    }

    /** Empties the bed and the step loads and readies the route for a run. */
    public void prepare() {
        BasinElement grades = getComputeElement();
        bedMass = new ComputeBuffer(grades);
        outflowLoad = new ComputeBuffer(grades);
        depositLoad = new ComputeBuffer(grades);
        stepCount = 0;
        if (gageTempMethod) {
            gageTemperatures = readGageTemperatures(reach.getProjectDetails());
        }
        route.initialize(1);
    }

    /** The temperature gage's values over the run, averaged over each step and in degrees C, as 001 AbstractSediment reads the gage. */
    private double[] readGageTemperatures(Project2 run) {
        doubleArrayContainer values = new doubleArrayContainer();
        ModelRegistry.findSeries(tempGage, GageType.TEMPERATURE_GAGE).getIntervalValues(run.getStartTime(),
                run.getEndTime(), run.getIntervalMinutes(), 2, 1, values);
        double[] temperatures = new double[values.length];
        System.arraycopy(values.array, 0, temperatures, 0, values.length);
        return temperatures;
    }

    /** The run's steps with no gage temperature (its value at 0, for the period ending at the start, is not read). */
    private int missingSteps(Project2 run) {
        double[] temperatures = readGageTemperatures(run);
        return DataTimeUtil.countMissing(Arrays.copyOfRange(temperatures, 1, temperatures.length));
    }

    /**
     * One step of the reach: the reach's sediment inflow of the step, grade by grade, deposits
     * down to the transport capacity of the step's flow (at most the deposition limit) or takes
     * from the bed up to it (at most the erosion limit and the bed's mass); the route then carries
     * the load to the outlet. The routed load goes to the reach's routed series and to the load
     * passed on downstream, the bed change to its deposit series.
     */
    public void computeSediment(TimeStep timeStep) {
        double dt = timeStep.getInterval() * 60.0;
        timeIndex = timeStep.getIndex();
        BasinElement grades = getComputeElement();
        // clay and silt move by the reach's cohesive transport method, coarser grades by its
        // sediment transport method
        SedimentParams cohesive = reach.getTransport();
        SedimentParams noncohesive = reach.getSedimentTransport();
        if (sedimentInput != null) {
            routeAdapter.setDischarge(sedimentInput.getOutflow(timeStep.getIndex()));
        }
        double flow = routeAdapter.getDischarge();
        ComputeBuffer load = reach.getSedimentInflow().getLoad(timeStep);
        supplyLoad = load;
        depositLoad.clear();
        for (int g = 0; g < grades.getCount(); ++g) {
            ChildElement grade = grades.getGrade(g);
            GrainType type = grade.getGrainType();
            SedimentParams transport = type == GrainType.CLAY || type == GrainType.SILT ? cohesive : noncohesive;
            double capacity = transport.computeTransport(this, grade, flow, dt);
            double supply = load.get(g);
            if (supply > capacity) {
                double excess = supply - capacity;
                double deposit = Math.min(excess, depositionLimiter.computeLimit(excess, grade, dt));
                load.add(g, -deposit);
                bedMass.add(g, deposit);
                depositLoad.set(g, deposit);
            } else if (supply < capacity) {
                double erosion = erosionLimiter.computeErosion(capacity - supply, grade.getDiameter(), dt);
                erosion = Math.min(erosion, bedMass.get(g));
                load.add(g, erosion);
                bedMass.add(g, -erosion);
                depositLoad.set(g, -erosion);
            }
        }
        outflowLoad.clear();
        route.computeSediment(stepCount, dt, load, outflowLoad);
        reach.getSedimentRouteInflow().setLoad(timeStep, outflowLoad);
        reach.getSedimentDeposit().setLoad(timeStep, depositLoad);
        SedimentFactor factor = reach.getSedimentFactor();
        if (factor != null) {
            factor.setLoad(timeStep, outflowLoad);
        }
        ++stepCount;
    }

    public void finish() {
        stepCount = 0;
    }

    /** The load leaving the reach in the step last computed, per grade. */
    ComputeBuffer getOutflowLoad() {
        return outflowLoad;
    }

    /** The mass deposited (eroded, negative) on the bed in the step last computed, per grade. */
    ComputeBuffer getDepositLoad() {
        return depositLoad;
    }

    /** The mass on the bed, per grade. */
    ComputeBuffer getBedMass() {
        return bedMass;
    }

    public void dispose() {
        tempGage = "";
        watchTemperatureGage();
        route.disconnectObservers();
        erosionLimiter.release();
        depositionLimiter.release();
        synchronized (listeners) {
            for (BasinListener l : new ArrayList<>(listeners)) {
                l.detach();
            }
            listeners.clear();
        }
    }

    // -- data sources --------------------------------------------------------------------------- //

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /** A gage was renamed: the temperature gage follows; returns how many uses followed. */
    public int count(String prevDataSourceName, String dataSourceName, GageType type) {
        if (type == GageType.TEMPERATURE_GAGE && tempGage.equals(prevDataSourceName)) {
            tempGage = dataSourceName;
            markChanged();
            return 1;
        }
        return 0;
    }

    /** A gage was removed: the temperature gage is cleared; returns how many uses were cleared. */
    public int count(String dataSourceName, GageType type) {
        if (type == GageType.TEMPERATURE_GAGE && tempGage.equals(dataSourceName)) {
            tempGage = "";
            watchTemperatureGage();
            markChanged();
            return 1;
        }
        return 0;
    }

    /** The model uses no paired data table, so a renamed table has no uses here. */
    public int count(String prevDataSourceName, String dataSourceName, PairedDataType type) {
        return 0;
    }

    /** The model uses no paired data table, so a removed table has no uses here. */
    public int count(String dataSourceName, PairedDataType type) {
        return 0;
    }

    // -- properties ---------------------------------------------------------------------------- //

    /**
     * Number of errors; a route method must be chosen, a gage named when one is used (ERROR
     * 44600) and found in the project (ERROR 44601), an average temperature given otherwise
     * (ERROR 44602) and in range (ERROR 44603), as 001 AbstractSediment.
     */
    public int validate(Reach reach) {
        int errors = 0;
        if (route.getRouteMethod() == SedimentRouteMethod.UNSPECIFIED) {
            ++errors;
        }
        if (gageTempMethod && tempGage.isEmpty()) {
            reach.reportError(44600, new Object[] {reach.getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (gageTempMethod && ModelRegistry.findSeries(tempGage, GageType.TEMPERATURE_GAGE) == null) {
            reach.reportError(44601, new Object[] {tempGage}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (!gageTempMethod && !tempAverage.isDefined()) {
            reach.reportError(44602, new Object[] {reach.getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (!gageTempMethod && tempAverage.validate() != 0) {
            reach.reportError(44603, new Object[] {reach.getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }
        return errors;
    }

    /** The same before a run, and the gage's values over the run with none missing (ERROR 44606; WARNING 44607 when the run allows missing data, as 001). */
    public int validate(Reach reach, boolean missingAllowed) {
        int errors = validate(reach);
        if (errors == 0 && gageTempMethod && missingSteps(reach.getProjectDetails()) > 0) {
            reach.reportError(missingAllowed ? 44607 : 44606, new Object[] {reach.getId(), tempGage},
                    missingAllowed ? ErrorLevel.WARNING : ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors += missingAllowed ? 0 : 1;
        }
        return errors;
    }

    public void readProperties(List<PropertyEntry> records) {
        for (PropertyEntry rec : records) {
            if (rec.handled || rec.key == null) {
                continue;
            }
            String key = rec.key.trim();
            String value = rec.value == null ? "" : rec.value.trim();
            boolean used = true;
            if (key.equalsIgnoreCase("SedimentRouteMethod")) {
                setSedimentRouteMethod(SedimentRouteMethod.fromName(value));
            } else if (key.equalsIgnoreCase("ErosionLimitMethod")) {
                setErosionLimitMethod(ErosionLimitMethod.fromInternalName(value));
            } else if (key.equalsIgnoreCase("DepositionLimitMethod")) {
                setDepositionLimitMethod(DepositionLimitMethod.fromInternalName(value));
            } else if (key.equalsIgnoreCase("WaterTemperatureGage")) {
                tempGage = value;
                gageTempMethod = true;
                watchTemperatureGage();
            } else if (key.equalsIgnoreCase("WaterTemperature")) {
                tempAverage.setValue(value);
            } else if (key.equalsIgnoreCase("BedWidth")) {
                bedWidth.setValue(value);
            } else if (key.equalsIgnoreCase("BedDepth")) {
                bedDepth.setValue(value);
            } else if (key.equalsIgnoreCase("ActiveBedFactor")) {
                activeFactor.setValue(value);
            } else {
                used = false;
            }
            if (used) {
                rec.handled = true;
            }
        }
        route.readProperties(records);
        erosionLimiter.applyRecords(records);
        depositionLimiter.applyRecords(records);
        if (reach != null) {
            getErosionParameters().loadProperties(records);
        }
    }

    public void writeSummary(PrintWriter pw) {
        route.writeSummary(pw);
        erosionLimiter.writeSummary(pw);
        depositionLimiter.writeSummary(pw);
        if (gageTempMethod) {
            pw.println("     Water Temperature Gage: " + tempGage);
        } else if (tempAverage.hasValue()) {
            pw.println("     Water Temperature: " + tempAverage.value());
        }
        if (bedWidth.hasValue()) {
            pw.println("     Bed Width: " + bedWidth.value());
        }
        if (bedDepth.hasValue()) {
            pw.println("     Bed Depth: " + bedDepth.value());
        }
        if (activeFactor.hasValue()) {
            pw.println("     Active Bed Factor: " + activeFactor.value());
        }
        // the gradation curve of the reach's bed, as the reach sediment editor sets it
        if (reach != null) {
            getErosionParameters().writeSummary(pw);
        }
    }

    // -- reservoir side (001's reservoir sediment methods) --------------------------------------- //

    /** A reservoir's model: it computes in the context, with the water temperature of its units. */
    protected BasinModel(SimulationContext context) {
        this.reach = null;
        this.context = context;
        this.listeners = new ArrayList<>();
        settings = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.LENGTH_SHORT, "M", "FT");
        settings.initialize(Double.MAX_VALUE, 3);
        tempAverage = new ParamRange(ParameterTypes.WATER_TEMPERATURE, context.getUnitSystem());
        tempGage = "";
        bedWidth = new ParamRange(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "M", "FT");
        bedDepth = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.LENGTH_SHORT, "M", "FT");
        activeFactor = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "");
    }

    /** A copy of the companion's settings for another reservoir; no compute state is copied. */
    protected BasinModel(BasinModel companion, SimulationContext context) {
        this(context);
        tempAverage.copyValue(companion.tempAverage);
        gageTempMethod = companion.gageTempMethod;
        tempGage = companion.tempGage;
    }

    public SimulationContext getContext() {
        return context;
    }

    /** The kind of reservoir sediment method; a reach's model is of none. */
    public SedimentMethodType getType() {
        return SedimentMethodType.UNSPECIFIED;
    }

    /** The live list of listeners: callers that go through it hold its lock. */
    protected List<BasinListener> getListeners() {
        return listeners;
    }

    /** The model changed since it was saved, and so did the element it computes in. */
    protected void markModified() {
        markChanged();
        if (context != null) {
            context.markModified();
        }
    }

    /** Detaches every listener; the model is not used after this. */
    public void release() {
        synchronized (listeners) {
            for (BasinListener l : new ArrayList<>(listeners)) {
                l.detach();
            }
            listeners.clear();
        }
    }

    /** The errors of the base settings: it has none to check (the methods check their own). */
    public int validate(MessageLog messageLog) {
        return 0;
    }

    /** The average water temperature is shown in the unit system. */
    public void setAverageTemperatureMode(int mode) {
        tempAverage.convertUnits(mode);
    }

    /** Takes the other model's average water temperature. */
    public void copyFrom(BasinModel other) {
        tempAverage.copyValue(other.tempAverage);
    }

    /** Takes the record that ends the method's block (End Sediment Method). */
    public void loadProperties(List<PropertyEntry> propertyEntryList) {
        for (PropertyEntry entry : propertyEntryList) {
            if (!entry.processed && entry.key.equalsIgnoreCase("EndSedimentMethod")) {
                entry.processed = true;
                return;
            }
        }
    }

    /** The base model keeps no grade state: nothing to read. */
    public int loadSedimentGrades(List<PropertyEntry> propertyEntryList) {
        return 0;
    }

    /** Starts the state block of the element the model computes in. */
    public int writeSedimentGrades(PrintWriter outputWriter) {
        outputWriter.println("  Sediment: " + (context != null ? context.getName() : reach.getName()));
        return 0;
    }

    /** Empties the sediment components for a new run. */
    public int resetStorage(boolean includeSediment) {
        for (SedimentComponent component : new SedimentComponent[] {inflowComponent, outflowComponent,
                depositedComponent, scouredComponent, storageComponent}) {
            if (component != null) {
                component.clear();
            }
        }
        return 0;
    }

    /** The base model reads no data of its own (a reservoir method adds its gages). */
    public void addDataEntries(DataSet dataSet) {
    }

    /** A temperature gage was renamed: the count of uses that followed (see count). */
    public int renameTemperatureGage(String oldGageName, String newGageName, GageType gageType) {
        return count(oldGageName, newGageName, gageType);
    }

    /** A temperature gage was removed: the count of uses cleared (see count). */
    public int clearTemperatureGage(String gageName, GageType gageType) {
        return count(gageName, gageType);
    }

    /** The data of a gage the model watches changed: it is read again before the next step. */
    public void gageDataChanged() {
        markModified();
        reload();
    }

    /** Reads the model's gage data again; the base model reads none. */
    public void reload() {
    }

    /** One time step of the model: a reach's sediment (computeSediment). */
    protected void updateSediment(TimeStep timeStep) {
        if (reach != null) {
            computeSediment(timeStep);
        }
    }

    /** One time step of a reservoir's method, as the reservoir's compute calls it. */
    public void computeStep(TimeStep timeStep) {
        updateSediment(timeStep);
    }

    public Project2 getProject() {
        return context.getSimulation();
    }

    /** The grades of the sediment the reservoir computes, finest first. */
    public ProjectTemperatureMethod getGrades() {
        return context.getSedimentGrades();
    }

    public ProjectTemperatureMethod getGradation() {
        return getGrades();
    }

    private SedimentComponent component(SedimentComponent component) {
        if (component != null) {
            return component;
        }
        SedimentComponent made = new SedimentComponent(getGrades(), null, DssDataType.PER_CUM);
        Project2 run = getProject();
        if (run != null) {
            made.setTimeWindow(run.getStartTime().getLocalDateTime(), run.getEndTime().getLocalDateTime(),
                    run.getIntervalMinutes());
        }
        made.setUnitSystem(context.getUnitSystem());
        return made;
    }

    /** The sediment entering the reservoir, per step and grade. */
    public SedimentComponent getInflowComponent() {
        inflowComponent = component(inflowComponent);
        return inflowComponent;
    }

    public SedimentComponent getInflowSediment() {
        return getInflowComponent();
    }

    /** The sediment entering in the step, as ZeroSedimentMethod totals it. */
    public SedimentComponent getSourceSediment() {
        return getInflowComponent();
    }

    /** The sediment carried on in the pool's water (leaving with its outflow). */
    public SedimentComponent getOutflowComponent() {
        outflowComponent = component(outflowComponent);
        return outflowComponent;
    }

    public SedimentComponent getOutflowSediment() {
        return getOutflowComponent();
    }

    public SedimentComponent getDepositedComponent() {
        depositedComponent = component(depositedComponent);
        return depositedComponent;
    }

    public SedimentComponent getDepositedSediment() {
        return getDepositedComponent();
    }

    /** The part of the deposits that came with included flow. */
    public SedimentComponent getScouredComponent() {
        scouredComponent = component(scouredComponent);
        return scouredComponent;
    }

    public SedimentComponent getStorageComponent() {
        storageComponent = component(storageComponent);
        return storageComponent;
    }

    public SedimentComponent getStoredSediment() {
        return getStorageComponent();
    }

    /** The properties of the sediment (the density of its grains). */
    public synchronized SedimentProperties getSedimentProperties() {
        if (sedimentProperties == null) {
            sedimentProperties = new SedimentProperties();
        }
        return sedimentProperties;
    }

    /** Mean depth of the pool at the time index: its storage over its surface area (m or ft). */
    protected double getDepth(int timeIndex) {
        double storage = context.getReservoir().getStorageSeries().getValue(timeIndex) * 1.0E+03;
        double area = context.getMainRecord().getValue(timeIndex);
        return area > 0.0 ? storage / area : 0.0;
    }

    /** The basin's fall velocity method (Rubey when the basin names none). */
    protected FallVelocityMethod getFallVelocityMethod() {
        SedimentSettings settings = context.getSedimentMethod();
        FallVelocityMethod method = settings == null ? null : settings.getFallVelocityMethod();
        return method == null ? FallVelocityMethod.RUBEY : method;
    }

    /** The basin's specific gravity of the grains the fall velocity is computed for (2.65 when the basin has none). */
    protected double getFluidDensity() {
        SedimentSettings settings = context.getSedimentMethod();
        return settings == null ? SPECIFIC_GRAVITY : settings.getSedimentProperties().getSpecificGravity().value();
    }

    /** True when the pool's capacity follows the sediment deposited in it. */
    protected boolean hasStorageRelease() {
        return context.getReservoir() != null && context.getReservoir().hasStorageRelease();
    }

    /** Deposits are handed to the pool's bed when its capacity follows them. */
    protected boolean isDepositionTracked() {
        return hasStorageRelease();
    }
}
