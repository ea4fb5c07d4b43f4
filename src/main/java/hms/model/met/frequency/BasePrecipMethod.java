package hms.model.met.frequency;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.data.DataContext;
import hms.model.data.DataSet;
import hms.model.data.GridType;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetComponent;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.ValidationIssue;
import hms.model.met.precipitation.PrecipitationParameters;
import hms.model.project.Project2;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the precipitation methods of a met model (hypothetical, frequency and standard project
 * storms, gridded and interpolated precipitation, MetSim precipitation, none). A method makes one
 * {@link Computation} for each subbasin dataset the met model computes, checks its settings and
 * the datasets, prepares them, computes them for the run (all at once or step by step) and
 * writes its block of the met file. Listeners are the components attached to the method.
 * <p>
 * The methods name their hooks differently. Each group below is a chain: the first name is the one
 * to call, and each base hook passes on to the next, so a subclass overrides whichever name it
 * uses (calling super where it adds to the base work) and is reached from the first.
 */
public abstract class BasePrecipMethod implements MessageLog, PrecipitationParameters {

    /** The met model the method belongs to. */
    private final MetModel model;

    /** What the method computes for (the basin model and the subbasin datasets). */
    protected PrecipContext dataContext = new PrecipContext();

    /** The computations the method made, in the order made. */
    private final List<Computation> computations = new ArrayList<>();

    private HecTime startTime = new HecTime();
    private Project2 project;
    private GridInfo gridInfo;
    private Date lastModified;
    private boolean notificationsEnabled = true;
    private boolean modified;
    private int errorCount;

    protected BasePrecipMethod(MetModel model) {
        this.model = model;
    }

    /** A copy of another method for a met model: its start time, run window and grid. */
    protected BasePrecipMethod(BasePrecipMethod source, MetModel model) {
        this(model);
        this.startTime = new HecTime(source.startTime);
        this.project = source.project;
        this.gridInfo = source.gridInfo;
        this.lastModified = source.lastModified;
    }

    // ================================================================ owner and settings

    /** The met model the method belongs to. */
    public MetModel getMetModel() {
        return model;
    }

    /** The met model, as the interpolation methods name it. */
    public MetModel getModel() {
        return model;
    }

    /** The data the met model computes with. */
    public DataContext getDataContext() {
        return model == null ? null : model.getDataContext();
    }

    /** 1 for U.S. customary units, 2 for SI: the met model's. */
    public int getUnitSystem() {
        return model == null ? 1 : model.getUnitSystem();
    }

    /** The unit system, as the computations are made with it. */
    public int getUnits() {
        return getUnitSystem();
    }

    public int getDecimals() {
        return getUnitSystem();
    }

    public int getId() {
        return getUnitSystem();
    }

    public int getIndex() {
        return getUnitSystem();
    }

    public PrecipContext getComputeContext() {
        return dataContext;
    }

    public PrecipContext getContext() {
        return dataContext;
    }

    /** The run's time window: the one set, or that of the first dataset that has one. */
    public Project2 getProject() {
        if (project == null) {
            for (MetDataset ds : dataContext.getDatasets()) {
                if (ds.getProject() != null) {
                    return ds.getProject();
                }
            }
        }
        return project;
    }

    /** The run being computed, whose time window and interval the method checks. */
    public Project2 getCurrentRecord() {
        return getProject();
    }

    /** The control specification of the run (its time window, interval and compute start). */
    public Project2 getControlSpecs() {
        Project2 run = getProject();
        return run == null ? null : run.getControlSpecs();
    }

    public void setProject(Project2 project) {
        this.project = project;
    }

    // ================================================================ method type and flags

    public PrecipMethod getMethodType() {
        return getMethod();
    }

    public PrecipMethod getMethod() {
        return getPrecipType();
    }

    public PrecipMethod getPrecipType() {
        return getProjectType();
    }

    public PrecipMethod getProjectType() {
        return getFrequencyType();
    }

    public PrecipMethod getFrequencyType() {
        return getPrecipMethodType();
    }

    public PrecipMethod getPrecipMethodType() {
        return PrecipMethod.NONE_PRECIP;
    }

    public boolean isHypothetical() {
        return false;
    }

    public boolean isFrequencyBased() {
        return false;
    }

    /** Whether the method computes values at places (grid cells) rather than per subbasin. */
    public boolean isSpatial() {
        return false;
    }

    public boolean isGridded() {
        return false;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean supportsBasinLinks() {
        return false;
    }

    protected boolean isMetric() {
        return getUnitSystem() == 2;
    }

    public HecTime getDefaultTime() {
        return new HecTime();
    }

    // ================================================================ listeners

    /** The components attached to the method. */
    public List<MetComponent> getComponents() {
        return MetComponent.componentsOf(this);
    }

    public List<Object> getObservers() {
        return new ArrayList<>(getComponents());
    }

    public List<MetComponent> getChildItems() {
        return getComponents();
    }

    public void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
    }

    public void setUniformDepthFlag(boolean enabled) {
        setNotificationsEnabled(enabled);
    }

    public void setSuspended(boolean suspended) {
        setNotificationsEnabled(!suspended);
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /** Marks the method changed (now) and tells the listeners, unless notices are off. */
    public void markModified() {
        setModified(true);
        notifyChanged();
    }

    public void markChanged() {
        markModified();
    }

    public void fireChanged() {
        markModified();
    }

    public void fireModified() {
        markModified();
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        if (modified) {
            lastModified = new Date();
        }
    }

    public boolean isModified() {
        return modified;
    }

    /** Tells each attached component that understands changes (a ChangeListener) of the change. */
    public void notifyChanged() {
        if (!notificationsEnabled) {
            return;
        }
        ChangeEvent event = new ChangeEvent(this);
        for (MetComponent c : getComponents()) {
            if (c instanceof ChangeListener listener) {
                listener.stateChanged(event);
            }
        }
    }

    /** Tells the computations of the method's change: each one's listeners hear of it. */
    public void refreshDependents() {
        for (Computation c : getComputations()) {
            c.notifyChanged();
        }
        notifyChanged();
    }

    /** Drops what the method worked out from its data (grid information) after the data changed. */
    public void resetState() {
        gridInfo = null;
        markModified();
    }

    public void dispose() {
        releaseResources();
    }

    public void releaseResources() {
        release();
    }

    /** Releases the computations and detaches the attached components. */
    public void release() {
        computations.clear();
        for (MetComponent c : getComponents()) {
            c.release();
        }
    }

    // ================================================================ messages

    @Override
    public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        if (level == ErrorLevel.ERROR) {
            errorCount++;
        }
        ErrorProcessor.notifyError(code, args, level, destination);
    }

    public int getErrorCount() {
        return errorCount;
    }

    // ================================================================ computations

    /** Makes the dataset's computation for this method and gives it to the dataset. */
    public Computation createComputationFor(MetDataset dataset) {
        Computation c = createComputation(dataset);
        if (c != null) {
            computations.add(c);
            dataset.setComputation(c);
        }
        return c;
    }

    /** Copies a computation of another met model for a dataset of this one. */
    public Computation copyComputationFor(Computation source, MetDataset dataset, DataContext context) {
        Computation c = copyComputationWithContext(source, dataset, context);
        if (c != null) {
            computations.add(c);
            dataset.setComputation(c);
        }
        return c;
    }

    public Computation createComputation(MetDataset dataset) {
        return createStorm(dataset);
    }

    public Computation createStorm(MetDataset dataset) {
        return createMetric(dataset);
    }

    public Computation createMetric(MetDataset dataset) {
        return createModel(dataset);
    }

    public Computation createModel(MetDataset dataset) {
        return createTimeSeries(dataset);
    }

    public Computation createTimeSeries(MetDataset dataset) {
        return null;
    }

    public Computation copyComputationWithContext(Computation source, MetDataset dataset, DataContext context) {
        return copyStormWithContext(source, dataset, context);
    }

    public Computation copyStormWithContext(Computation source, MetDataset dataset, DataContext context) {
        return createFromMetric(source, dataset, context);
    }

    public Computation createFromMetric(Computation source, MetDataset dataset, DataContext context) {
        return copyModel(source, dataset, context);
    }

    public Computation copyModel(Computation source, MetDataset dataset, DataContext context) {
        return createStormFromWithData(source, dataset, context);
    }

    public Computation createStormFromWithData(Computation source, MetDataset dataset, DataContext context) {
        return copyTimeSeriesWithContext(source, dataset, context);
    }

    public Computation copyTimeSeriesWithContext(Computation source, MetDataset dataset, DataContext context) {
        return copyComputationWithData(source, dataset, context);
    }

    public Computation copyComputationWithData(Computation source, MetDataset dataset, DataContext context) {
        return null;
    }

    /** The computations the method made. */
    public List<Computation> getComputations() {
        return new ArrayList<>(computations);
    }

    public List<Computation> getHandlers() {
        return getComputations();
    }

    /** The computation of the named dataset, or null. */
    public Computation getComputationFor(String datasetName) {
        for (Computation c : computations) {
            if (c.getName().equals(datasetName)) {
                return c;
            }
        }
        return null;
    }

    public Computation getComputation(String datasetName) {
        return getComputationFor(datasetName);
    }

    /** The datasets whose computations take part in the compute. */
    public List<MetDataset> getActiveDatasets(List<MetDataset> datasets) {
        List<MetDataset> active = new ArrayList<>();
        for (MetDataset ds : datasets) {
            if (ds.isActive() && ds.getComputation() != null && ds.getComputation().isActive()) {
                active.add(ds);
            }
        }
        return active;
    }

    // ================================================================ checks

    /** The number of problems with the method and the datasets (first of the check chain). */
    public int validateWithName(List<MetDataset> datasets, String name) {
        return validateParameters(datasets);
    }

    public int validateParameters(List<MetDataset> datasets) {
        return validate(datasets);
    }

    /** The problems of the datasets' computations, each reported as found. */
    public int validate(List<MetDataset> datasets) {
        int errors = 0;
        for (MetDataset ds : datasets) {
            Computation c = ds.getComputation();
            if (c != null) {
                errors += c.countErrors();
            }
        }
        return errors;
    }


    // ================================================================ run

    /** Readies the datasets for a run (first of the prepare chain). */
    public void prepare(List<MetDataset> datasets) {
        prepareComputation(datasets);
    }

    public void prepareComputation(List<MetDataset> datasets) {
        initializeStart(datasets);
    }

    /** Takes the datasets as the method's and readies their computations. */
    public void initializeStart(List<MetDataset> datasets) {
        dataContext.setDatasets(datasets);
        errorCount = 0;
        for (MetDataset ds : datasets) {
            if (ds.getComputation() != null) {
                ds.getComputation().prepare();
            }
        }
    }

    /** Ends the preparation of a run: no errors counted yet. */
    public void finishPreparation() {
        errorCount = 0;
    }

    /** Computes the datasets for the whole run; the number of errors (first of the chain). */
    public int compute(List<MetDataset> datasets, String name) {
        return computeAll(datasets, name);
    }

    public int computeAll(List<MetDataset> datasets, String name) {
        return computeRecords(datasets, name);
    }

    public int computeRecords(List<MetDataset> datasets, String name) {
        return computeStormDepths(datasets, name);
    }

    public int computeStormDepths(List<MetDataset> datasets, String name) {
        return runStormSimulation(datasets, name);
    }

    /** Finishes the run of each active dataset's computation; 0, or the failing result. */
    public int runStormSimulation(List<MetDataset> datasets, String name) {
        return computeEach(getActiveDatasets(datasets));
    }

    /** Finishes the run of each dataset's computation (first of the chain); see below. */
    public int computeEach(List<MetDataset> datasets) {
        return validateTimeRange(datasets);
    }

    /**
     * Finishes the run of each dataset's computation (converts and commits its series); stops at
     * the first that fails and gives its result, otherwise the last result (0 for none).
     */
    public int validateTimeRange(List<MetDataset> datasets) {
        int result = 0;
        for (MetDataset ds : datasets) {
            result = ds.getComputation().finish();
            if (result < 0) {
                return result;
            }
        }
        return result;
    }

    /** Computes the datasets for one step (first of the chain); the number of errors. */
    public int computeAll(List<MetDataset> datasets, TimeStep step) {
        return computeFor(datasets, step);
    }

    public int computeFor(List<MetDataset> datasets, TimeStep step) {
        return runMethod(datasets, step);
    }

    public int runMethod(List<MetDataset> datasets, TimeStep step) {
        return 0;
    }

    /** Computes the subbasins of a basin for one step (first of the chain). */
    public int computeFromBasins(List<BasinLink> links, TimeStep step) {
        return applyTo(links, step);
    }

    public int applyTo(List<BasinLink> links, TimeStep step) {
        return applyBasins(links, step);
    }

    public int applyBasins(List<BasinLink> links, TimeStep step) {
        return 0;
    }

    /** Whether any of the links has its precipitation computed by the met model. */
    public boolean canComputeFromBasins(List<BasinLink> links) {
        for (BasinLink link : links) {
            if (!link.isComputedByBasin()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLinkedBasins(List<BasinLink> links) {
        return canComputeFromBasins(links);
    }

    /** The precipitation at a place and step (first of the chain). */
    public double getValue(Locatable place, TimeStep step) {
        return getValueAt(place, step);
    }

    public double getValueAt(Locatable place, TimeStep step) {
        return getPrecipValue(place, step);
    }

    public double getPrecipValue(Locatable place, TimeStep step) {
        return 0.0;
    }

    /** The precipitation at several places for a step (first of the chain). */
    public double[] getValues(Locatable[] places, TimeStep step) {
        return computeValues(places, step);
    }

    public double[] computeValues(Locatable[] places, TimeStep step) {
        double[] values = new double[places.length];
        for (int i = 0; i < places.length; i++) {
            values[i] = getValue(places[i], step);
        }
        return values;
    }

    // ================================================================ gages and data items

    /** Makes the method depend on a data item (first of the chain). */
    public void addDataItem(DataItem item) {
        applyDataItem(item);
    }

    /** Makes the method depend on a data item; the base method reads none. */
    public void applyDataItem(DataItem item) {
    }

    /** The kind of series the method's gages hold: increments per interval. */
    public SeriesKind getIncrementType() {
        return SeriesKind.INCREMENTAL_PRECIP;
    }

    /** The gages the method reads for the datasets; the base method reads none. */
    public int countGages(List<MetDataset> datasets) {
        return 0;
    }

    /** The grid cells the method computes for the datasets; the base method computes on none. */
    public int countCells(List<MetDataset> datasets) {
        return 0;
    }

    /** Whether the method's values reach beyond the gages or grids it reads. */
    public boolean isBoundless() {
        return true;
    }

    /**
     * Whether the method can compute the run: its settings and its datasets' computations have
     * no problems (validate); each problem is reported as found.
     */
    public boolean isValid(Project2 project, List<ValidationIssue> issues) {
        return validate(dataContext.getDatasets()) == 0;
    }

    // ================================================================ time

    public HecTime getStartTime() {
        return getGridStartTime();
    }

    public HecTime getGridStartTime() {
        return new HecTime(startTime);
    }

    /** When the method's settings last changed; undefined while they never have. */
    public HecTime getDataStartTime() {
        return lastModified == null ? new HecTime() : TimeConverter.toHecTime(
                LocalDateTime.ofInstant(lastModified.toInstant(), ZoneId.systemDefault()));
    }

    public void setStartTime(HecTime time) {
        this.startTime = time == null ? new HecTime() : new HecTime(time);
    }

    /** The latest time the datasets' computations have values for; undefined for none. */
    public HecTime getLatestTime(List<MetDataset> datasets) {
        HecTime latest = new HecTime();
        for (MetDataset ds : datasets) {
            Computation c = ds.getComputation();
            if (c != null) {
                HecTime t = c.getLatestTime();
                if (t.isDefined() && (!latest.isDefined() || t.greaterThan(latest))) {
                    latest = t;
                }
            }
        }
        return latest;
    }

    public HecTime getEndTime(List<MetDataset> datasets) {
        return getLatestTime(datasets);
    }

    public HecTime getDataEndTime(List<MetDataset> datasets) {
        return getLatestTime(datasets);
    }

    /** The minutes from the grid's start to the run's start (first of the chain). */
    public int computeBaseIndex() {
        return computeStartOffset();
    }

    public int computeStartOffset() {
        return 0;
    }

    /** The grid the method computes on, when one was given; null otherwise. */
    public GridInfo getGridInfo() {
        return gridInfo;
    }

    public void setGridInfo(GridInfo gridInfo) {
        this.gridInfo = gridInfo;
    }

    // ================================================================ parameters

    /** The value of one of the method's parameters (first of the chain). */
    public ParamRange getParameterValue(Parameter2<?> parameter) {
        return getParameter(parameter);
    }

    public ParamRange getParameter(Parameter2<?> parameter) {
        return getParamValue(parameter);
    }

    public ParamRange getParamValue(Parameter2<?> parameter) {
        return parameter instanceof DoubleParameter d ? d.getValue() : null;
    }

    /** Sets a parameter from text (first of the chain); 0 when taken. */
    public int setParameterFromString(Parameter2<?> parameter, String value) {
        return setParameterText(parameter, value);
    }

    public int setParameterText(Parameter2<?> parameter, String value) {
        return setParamString(parameter, value);
    }

    public int setParamString(Parameter2<?> parameter, String value) {
        return parameter instanceof DoubleParameter d ? assignString(d, value) : -1;
    }

    /** Sets a parameter's value (first of the chain); 0 when taken. */
    public int setParameterValue(Parameter2<?> parameter, HecDouble value) {
        return setParamValue(parameter, value);
    }

    public int setParamValue(Parameter2<?> parameter, HecDouble value) {
        return parameter instanceof DoubleParameter d ? assignValue(d, value) : -1;
    }

    /**
     * Sets a numeric parameter from text (blank text unsets it); a change marks the method
     * modified. 0, or -1 with the value as it was when the text is no number.
     */
    public int assignString(DoubleParameter parameter, String value) {
        HecDouble parsed = new HecDouble();
        return parsed.set(value == null ? "" : value) != 0 ? -1 : assignValue(parameter, parsed);
    }

    /** Sets a numeric parameter; a change is told (notifyParameterChanged). 0 always. */
    public int assignValue(DoubleParameter parameter, HecDouble value) {
        if (parameter.setValue(value)) {
            notifyParameterChanged(parameter);
        }
        return 0;
    }

    public void setParameterString(DoubleParameter parameter, String value) {
        assignString(parameter, value);
    }

    /** A parameter changed: the method is marked modified (first of the chain). */
    protected void notifyParameterChanged(Parameter2<?> parameter) {
        updateParam(parameter);
    }

    protected void updateParam(Parameter2<?> parameter) {
        markModified();
    }

    /** The method's parameters. */
    public List<Parameter2<?>> getParams() {
        return getAllParams();
    }

    public List<Parameter2<?>> getAllParams() {
        return new ArrayList<>(getCenterParams());
    }

    /** Selects the storm center of a time window; the method has none here. */
    public void setCenterIndex(int index) {
    }

    /** The numeric parameters of the storm center and size, when the method has them. */
    public List<DoubleParameter> getCenterParams() {
        return new ArrayList<>();
    }

    /** Sets the storm area; true when it changed (first of the chain). */
    public boolean setStormSizeQuantity(ParamRange area) {
        return setAreaValues(area);
    }

    public boolean setAreaValues(ParamRange area) {
        return false;
    }

    /** Sets the number of decimals shown (first of the chain). */
    public void setTime(int decimals) {
        setDecimals(decimals);
    }

    public void setDecimals(int decimals) {
        setTimeStep(decimals);
    }

    public void setTimeStep(int decimals) {
    }

    public void setDepth(int duration, HecDouble depth) {
    }

    public void applyAreaReduction(int areaReduction) {
    }

    public void setDisaggregationSettings(DisaggregationSettings settings) {
        setDisaggregation(settings);
    }

    public void setDisaggregation(DisaggregationSettings settings) {
    }

    /** How the method's grids are disaggregated (first of the chain). */
    public DisaggregationType getModeType() {
        return getDisaggregationType();
    }

    public DisaggregationType getDisaggregationType() {
        return DisaggregationType.NONE;
    }

    /** The grid the method reads (first of the chain); empty when it reads none. */
    public String getGridName() {
        return getDataName();
    }

    public String getDataName() {
        return "";
    }

    public void setGridName(String name) {
        setDataName(name);
    }

    public void setDataName(String name) {
    }

    /** The kind of data the method reads (a grid type, a gage type), or null for none. */
    public Object getDataType() {
        return null;
    }

    /** The number of run steps the method computes for the basin's elements (first of the chain). */
    public int countTimeSteps(List<BasinElement4> elements) {
        return countRecords(elements);
    }

    public int countRecords(List<BasinElement4> elements) {
        return 0;
    }

    public int countStepsForBasins(List<BasinElement> elements) {
        return 0;
    }

    // ================================================================ data

    /** Adds the data the method reads to the data set (first of the chain). */
    public void addDataDependencies(DataSet dataSet) {
        setDataSet(dataSet);
    }

    public void setDataSet(DataSet dataSet) {
        applyDataSettings(dataSet);
    }

    public void applyDataSettings(DataSet dataSet) {
        addListener(dataSet);
    }

    public void addListener(DataSet dataSet) {
        registerDataRequest(dataSet);
    }

    public void registerDataRequest(DataSet dataSet) {
        attach(dataSet);
    }

    public void attach(DataSet dataSet) {
        setDataSpec(dataSet);
    }

    public void setDataSpec(DataSet dataSet) {
        collectDataRequests(dataSet);
    }

    public void collectDataRequests(DataSet dataSet) {
        registerDataRequests(dataSet);
    }

    public void registerDataRequests(DataSet dataSet) {
    }

    public void detach(DataSet dataSet) {
    }

    /** Follows a rename of a grid; the number of references changed. */
    public int renameDataSource(String oldName, String newName, GridType type) {
        return 0;
    }

    /** Follows a rename of paired data (first of the chain); the number of references changed. */
    public int validateParam(String oldName, String newName, PairedDataType type) {
        return loadParameter(oldName, newName, type);
    }

    public int loadParameter(String oldName, String newName, PairedDataType type) {
        return renamePatternRef(oldName, newName, type);
    }

    public int renamePatternRef(String oldName, String newName, PairedDataType type) {
        return 0;
    }

    // ================================================================ met file

    /** Writes the method's block of the met file (first of the chain); 0 when done. */
    public int print(PrintWriter out) {
        return writeSummary(out);
    }

    public int writeSummary(PrintWriter out) {
        return writeParameters(out);
    }

    public int writeParameters(PrintWriter out) {
        return printParameters(out);
    }

    public int printParameters(PrintWriter out) {
        return writeTo(out);
    }

    public int writeTo(PrintWriter out) {
        return 0;
    }

    /** Writes the lines every method block has: when the method was last changed. */
    public void writeBaseParameters(PrintWriter out) {
        if (lastModified != null) {
            out.println("     Last Modified Date: " + new SimpleDateFormat("d MMMM yyyy", Locale.US).format(lastModified));
            out.println("     Last Modified Time: " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(lastModified));
        }
    }

    public void writeCommonParameters(PrintWriter out) {
        writeBaseParameters(out);
    }

    public void printDescription(PrintWriter out) {
        writeBaseParameters(out);
    }

    public void printName(PrintWriter out) {
        writeBaseParameters(out);
    }
}
