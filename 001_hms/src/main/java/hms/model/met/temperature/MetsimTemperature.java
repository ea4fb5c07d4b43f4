/*
 * Produces sub-daily air temperatures from a pair of daily minimum and maximum temperature grids.
 * For each time step it fits an Akima spline through the previous day's maximum, today's minimum
 * at sunrise, today's maximum at a configured minute of the day, and the next day's minimum at the
 * next sunrise. Grid data is read one day-long window at a time, aligned to midnight plus the
 * disaggregation offset cached in prepareRun. Per-location values are memoised in maps that are
 * cleared whenever the matching window is reloaded. computeTemperatures fills each element
 * computer's series over the project run, while the getValue family and updateBasinTemperatures
 * answer point queries. Grid names, time of maximum, interpolation method and disaggregation are
 * pushed down to the temperature components whenever they change.
 */
package hms.model.met.temperature;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.grid.FloatRaster;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.CachedLookup;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TemporalParams;
import hms.model.TimeStep;
import hms.model.basin.BasinElement5;
import hms.model.basin.BasinLink;
import hms.model.data.DataComparators;
import hms.model.data.DataSet;
import hms.model.data.DataReference;
import hms.model.data.GridRecord;
import hms.model.data.ModelRegistry;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.GridType;
import hms.model.data.CachedGrid;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.Sol;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;

/**
 * Temperature using input grids (min and max) and METSIM.
 */
public class MetsimTemperature extends MetMethod {

    /**
     * Guards the grid-name getters; it is separate from the object monitor taken by the
     * synchronized methods.
     */
    private final ReentrantLock lock;
    
    /**
     * Default temporal parameters for Metsim temperature.
     */
    private static final TemporalParams defaultTemporalParams = new TemporalParams(TemperatureParameter.TEMPORAL_DISAGGREGATION_METHOD, InterpolationMethod.BOHN_2013);

    /**
     * Template for the minute of the day at which the daily maximum occurs, limited to 0 through
     * 1440, so the value spans one full day counted from midnight.
     */
    private static final DoubleParameter defaultTimeOfMaxParams = new DoubleParameter(TemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE,
            new ParamRange(0.0, 1440.0, 1, Dimension2.NON_DIMENSIONAL, "MIN", "MIN"));

    /**
     * Starts as no disaggregation; it is replaced by setDisaggregation or readParameters, and it
     * supplies the day-start offset through getDisaggregationMinutes.
     */
    private DisaggregationSettings disaggregation;

    /**
     * Minutes added to midnight to mark where each grid day begins; copied from the disaggregation
     * settings in prepareRun, and zero until then. Every window method builds its day boundaries
     * from this value.
     */
    private int dayStartOffsetMinutes;

    /**
     * Interpolation method.
     */
    private InterpolationMethod interpolationMethod;

    /**
     * Temporal parameters.
     */
    private final TemporalParams temporalParams;

    /**
     * Minimum temperature grid name.
     */
    private String minTemperatureGridName;

    /**
     * Maximum temperature grid name.
     */
    private String maxTemperatureGridName;

    /**
     * Minimum temperature data source.
     */
    private ParameterTableAdapter minTemperatureSource;

    /**
     * Maximum temperature data source.
     */
    private ParameterTableAdapter maxTemperatureSource;

    /**
     * Cached grids.
     */
    private volatile CachedLookup minGridCache, maxGridCache;

    /**
     * Windows of grids (corresponding for a particular day).
     */
    private CachedGrid minTempWindow, maxTempWindow, maxTempWindowAlt, dailyMaxWindow;

    /**
     * Time of maximum parameter.
     */
    private final DoubleParameter timeOfMaxParams;

    /**
     * Implicitly cached daily mean temperature grids (for a specific day of the year).
     */
    private final Map<Integer, Map<Locatable, Double>> dayOfYearCache = new HashMap<>();
    /**
     * Today's minimum per location, filled by getMinTemperature(s) and emptied by getMinWindow
     * whenever it loads a new day.
     */
    private final Map<Locatable, Double> minValueCache = new HashMap<>();
    /**
     * Next day's minimum per location, filled by getMinTemperatureNextDay and emptied by
     * getMinWindowAlt whenever that window moves to a new day.
     */
    private final Map<Locatable, Double> maxValueCache = new HashMap<>();
    /**
     * Today's maximum per location, filled by getMaxTemperature(s) and emptied by getMaxWindow on
     * a new day.
     */
    private final Map<Locatable, Double> maxCache = new HashMap<>();
    /**
     * Previous day's maximum per location, filled by getMaxTemperaturePrevDay and emptied by
     * getMaxWindowInst on a new day.
     */
    private final Map<Locatable, Double> minCache = new HashMap<>();

    /**
     * Fresh method with no grids selected: both sources are null and the names stay null until a
     * setter or readParameters assigns them.
     */
    MetsimTemperature(MetModel model) {
        super(model);
        lock = new ReentrantLock();
        disaggregation = DisaggregationSettings.of(DisaggregationType.NONE);
        interpolationMethod = InterpolationMethod.BOHN_2013;
        // Copies the static template, so that later changes through setMethod do not alter the
        // shared default.
        temporalParams = new TemporalParams(defaultTemporalParams);

        minTemperatureSource = null;
        maxTemperatureSource = null;

        timeOfMaxParams = new DoubleParameter(defaultTimeOfMaxParams);
    }

    /**
     * Copies settings from another instance but builds its own lock, parameter copies and empty
     * caches. Data sources are not shared: each one is re-created from the registry by grid name,
     * and a name that no longer resolves leaves that source null.
     */
    MetsimTemperature(MetsimTemperature metsim, MetModel model) {
        super(metsim, model);
        lock = new ReentrantLock();

        disaggregation = metsim.disaggregation;
        interpolationMethod = metsim.interpolationMethod;
        temporalParams = new TemporalParams(metsim.temporalParams);

        minTemperatureGridName = metsim.minTemperatureGridName;
        maxTemperatureGridName = metsim.maxTemperatureGridName;
        // A null or empty name is skipped, because there is no grid to look up.
        if (minTemperatureGridName != null && !minTemperatureGridName.isEmpty()) {
            GridRecord s = ModelRegistry.findRecord(minTemperatureGridName, GridType.TEMPERATURE);
            
            if (s != null) {
                minTemperatureSource = createSource(s);
            }
        }
        if (maxTemperatureGridName != null && !maxTemperatureGridName.isEmpty()) {
            GridRecord s = ModelRegistry.findRecord(maxTemperatureGridName, GridType.TEMPERATURE);
            
            if (s != null) {
                maxTemperatureSource = createSource(s);
            }
        }

        timeOfMaxParams = new DoubleParameter(metsim.timeOfMaxParams);
    }

    /**
     * Drops everything derived from grid data: the geometry lookups, all per-location value maps,
     * and the source attachments. The grid names and the cached windows are left as they were.
     */
    @Override
    public void reset() {
        super.reset();
        if (minGridCache != null)
            minGridCache.clear();
        if (maxGridCache != null)
            maxGridCache.clear();

        dayOfYearCache.clear();
        minValueCache.clear();
        maxCache.clear();
        minCache.clear();
        maxValueCache.clear();

        if (minTemperatureSource != null)
            minTemperatureSource.detach();
        if (maxTemperatureSource != null)
            maxTemperatureSource.detach();
    }

    /**
     * Wraps a registry record in an adapter owned by this method; callers detach the previous
     * adapter before replacing it.
     */
    private ParameterTableAdapter createSource(GridRecord r) {
        return new DataSourceImpl(this, r);
    }

    @Override
    public MetMethodType getMethodType() {
        return MetMethodType.METSIM_TEMPERATURE;
    }

    @Override
    public boolean isDistributed() {
        // Always reports non-distributed, so callers treat this method as a point method.
        return false;
    }

    @Override
    public boolean hasTemperatureInput() {
        return true;
    }

    /**
     * Each new computer gets the method's current compute settings at creation time.
     */
    @Override
    public synchronized ElementComputer createComponent(MetRecord record) {
        ElementComputer c = new ElementComputerImpl(record, getModel());
        
        c.setComputeSettings(getComputeSettings());
        
        return c;
    }

    /**
     * The computer passed in must be an ElementComputerImpl, or the cast throws
     * ClassCastException. The copy then takes the settings of the new record.
     */
    @Override
    public synchronized ElementComputer copyComponent(ElementComputer computer, MetRecord record) {
        ElementComputer result = new ElementComputerImpl((ElementComputerImpl) computer, record);
        
        result.setRecordSettings(record.getRecordSettings());
        
        return result;
    }

    @Override
    public int countErrors(List<? extends MetRecord> records) {
        int errors = 0;
        
        // A grid name that is missing or empty, one that is not found in the registry, and one
        // whose record fails validation are each reported separately. The same check is then
        // repeated for the maximum grid.
        String s = getMinTemperatureGridName();
        if (s == null || s.length() == 0) {
            errors++;
            reportError(24375, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            GridRecord r = getMinGrid();
            if (r == null) {
                errors++;
                reportError(24376, new Object[] {s}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                if (!r.checkAllRecords(false)) {
                    errors++;
                    reportError(24377, new Object[] {s}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        
        s = getMaxTemperatureGridName();
        if (s == null || s.length() == 0) {
            errors++;
            reportError(24378, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            GridRecord r = getMaxGrid();
            if (r == null) {
                errors++;
                reportError(24379, new Object[] {s}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                if (!r.checkAllRecords(false)) {
                    errors++;
                    reportError(24377, new Object[] {s}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        
        // The time of maximum must be defined and must lie within its range, 0 through 1440
        // minutes.
        Object[] objs = new Object[1];
        objs[0] = getKind().name();
        ParamRange p = getTimeOfMaxParams();
        if (!p.isDefined()) {
            reportError(24380, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (p.checkRange() != 0) {
            reportError(24381, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        
        // The base class adds its own checks, so the result is the total number of errors from
        // both.
        return errors + super.countErrors(records);
    }

    @Override
    public void prepareRun(List<? extends MetRecord> records) {
        super.prepareRun(records);
        // The offset is cached here, before any window is read, so that every day window in the
        // run uses the same day start. Calling the compute methods without prepareRun leaves the
        // offset at its previous value, which starts as zero.
        dayStartOffsetMinutes = getDisaggregationMinutes();
        notifyDisaggregationShift();
    }

    @Override
    public void computeTemperatures(List<? extends MetRecord> records, String method, Set<MetKind> kinds) {
        // When the method's own kind is requested, the records are used in the order given;
        // otherwise sortRecords decides the order.
        List<MetRecord> primarySorted;
        if (kinds.contains(getMetKind())) {
            primarySorted = new ArrayList<>(records);
        } else {
            primarySorted = sortRecords(records);
        }        
        
        if (primarySorted.isEmpty()) {
            return;
        }

        Project2 project = getProject();
        HecTime startTime = project.getStartTime();
        
        // If the project starts after the last time of every record, there is nothing to compute.
        if (startTime.isDefined() && startTime.greaterThan(getLastTime(primarySorted))) {
            return;
        }
        
        Map<ElementComputer, ElementTotals> myTotals = new HashMap<>();
        
        List<ElementState> states = new ArrayList<>();
        List<MetRecord> aux = new ArrayList<>();
        
        // Each record is checked alone, by putting it into a one-item list. Only records that
        // still have data after the project start get a state and a totals accumulator, keyed by
        // the record's computer.
        for (MetRecord e : primarySorted) {
            aux.clear();
            aux.add(e);

            if (startTime.isDefined() && startTime.greaterThan(getLastTime(aux))) {
                continue;
            }
            
            ElementComputer c = e.getComputer();
            states.add(new ElementState(c));
            myTotals.put(c, new ElementTotals(c));
        }
        
        LocalDateTime end = project.getEndTime().getLocalDateTime();
        
        TimeStep step = TimeStep.fromProject(project);
        
        // Tracks the calendar day currently being totalled, so that a day can be closed as soon as
        // the steps move past it.
        LocalDate lastDay = step.getDate();
        CachedGrid minGrid, maxGrid;

        // Steps through the run until the step start reaches the project end. The two window calls
        // reload grid data only when the step falls in a new offset-aligned day, so a day of
        // hourly steps reads each grid once.
        while (step.getStartTime().isBefore(end)) {
            minGrid = getMinWindow(step);
            maxGrid = getMaxWindow(step);
            
            if (minGrid == null || maxGrid == null) {
                // No grid window for this step, so every element gets a missing value.
                TimeStep shifted = step.plusMinutes(dayStartOffsetMinutes);
                
                for (ElementState s : states) {
                    s.missingCount++;
                    s.computer.getTemperatureSeries().setValue(shifted, -Float.MAX_VALUE);
                }
            } else {
                int missing = 0;
                
                for (ElementState state : states) {
                    ElementTotals totals = myTotals.get(state.computer);
                    ElementComputer c = state.computer;
                    Locatable l = c.getElement().getLocation();
    
                    // Only located elements with a label can be mapped to grid cells; unlabelled
                    // ones are counted and reported, and the whole compute fails once every
                    // element of this step has been seen.
                    if (l.hasLabel()) {
                        int[] minLocation = getMinGridCache().lookup(l);
                        int[] maxLocation = getMaxGridCache().lookup(l);
    
                        double t = minTempWindow.getValue(minLocation);
                        double T = maxTempWindow.getValue(maxLocation);
    
                        // An invalid result is still stored and added to the totals, but it also
                        // counts toward the element's missing total.
                        double temp = interpolateTemperature(t, T, step, l);
    
                        if (!DataTimeUtil.isValid(temp)) {
                            state.missingCount++;
                        }
    
                        c.getTemperatureSeries().setValue(step, temp);
    
                        totals.add(temp);
                    } else {
                        missing++;
                        Object[] objs = new Object[1];
                        objs[0] = l.getOwner().getIdentifier();
                        reportError(25400, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    }
                }
                
                if (missing > 0) {
                    Object[] objs = new Object[1];
                    objs[0] = Integer.toString(missing);
                    reportError(25401, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException();
                }
            }

            step = step.next();

            // When the next step starts a later date, the finished day is closed for every
            // element. For example, hourly steps from 22:00 on day 1 close day 1 when the step at
            // 00:00 on day 2 is reached.
            if (step.getDate().isAfter(lastDay)) {
                for (ElementState s : states) {
                    myTotals.get(s.computer).closeDay(lastDay);
                }
                
                lastDay = step.getDate();
            }
        }
        
        // The loop ends without a date change, so the last, possibly partial, day is closed here.
        for (ElementState state : states) {
            myTotals.get(state.computer).closeDay(lastDay);
        }

        int failures = 0;
        
        for (ElementState m : states) {
            if (m.missingCount > 0) {
                Object[] args = new Object[2];
                
                args[0] = Integer.toString(m.missingCount);
                args[1] = m.computer.getElement().getName();
                
                // Missing values are only a warning when the method's kind allows them; otherwise
                // each affected element counts as a failure, and the run throws once all elements
                // are reported and their series completed.
                if (getKind().allowsMissing()) {
                    reportError(25402, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    reportError(25402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    failures++;
                }
            }

            ElementComputer c = m.computer;
            
            // All four series are completed for every element, including those that will fail,
            // before any exception is thrown.
            c.getTemperatureSeries().complete();
            c.getDailyMeanSeries().complete();
            c.getDailyMinSeries().complete();
            c.getDailyMaxSeries().complete();
            
            if (c.getTemperatureSeries().hasMissingValues()) {
                c.setHasMissingValues(true);
            }
        }

        if (failures > 0) {
            Object[] args = new Object[1];
            args[0] = Integer.toString(failures);
            reportError(25403, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
    }

    /**
     * Interpolates the temperature at the given time for a location, given the min and max temperatures that are used as reference.
     * This routine assumes the temperature between two points it's a cubic spline.
     *
     * @param t         Minimum temperature.
     * @param T         Maximum temperature.
     * @param step      Time to interpolate at.
     * @param hru_org   Location.
     * @return          Interpolated temperature.
     */
    private double interpolateTemperature(double t, double T, TimeStep step, Locatable hru_org) {
        // Times on the spline are minutes counted from midnight of the step's date, taken at the
        // step's end. For a step from 05:00 to 06:00 the spline is read at 360. The day-of-year
        // values give the sunrise of this day and of the next, which mark where the minima sit.
        LocalDateTime date = step.getEndTime();
        
        int d0 = date.getDayOfYear();
        float time = Duration.between(step.getDate().atStartOfDay(), step.getEndTime()).toMinutes();
        
        int d1 = date.plusDays(1).getDayOfYear();
        
        // The location's canvas Y and X are passed to Sol.sunrise as latitude and longitude.
        double lat = hru_org.getCanvasY();
        double lon = hru_org.getCanvasX();
        
        int sunrise_0 = Sol.sunrise(d0, 0, lat, lon);
        int sunrise_1 = Sol.sunrise(d1, 0, lat, lon);
        
        int t_star = getTimeOfMaxParams().intValue();
        // The previous day's maximum and the next day's minimum come from their own windows, so
        // the curve joins smoothly with the days on either side.
        double T_negDay = getMaxTemperaturePrevDay(hru_org, step);
        double t_next = getMinTemperatureNextDay(hru_org, step);
        
        double temp = buildSpline(t_star, T_negDay, sunrise_0, t, T, sunrise_1, t_next).value(time);
        
        return temp;
    }

    /**
     * Builds six knots in minutes relative to today's midnight: flat shoulders at -1440 and at
     * t_star-1440 holding the previous maximum, today's minimum at sunrise z, today's maximum at
     * t_star, and the next minimum at 1440+n and 2880. With t_star=900, z=360 and n=365 the knots
     * are -1440, -540, 360, 900, 1805 and 2880. The Commons Math Akima interpolator requires
     * strictly increasing knots, so t_star must be above 0 and above z, or it throws.
     */
    UnivariateFunction buildSpline(int t_star, double T_negDay, int z, double t, double T, int n, double t_next) {

        List<Integer> times = new ArrayList<>();
        List<Double> temps = new ArrayList<>();
        
        times.add(-1440);
        temps.add(T_negDay);
        times.add(t_star - 1440);
        temps.add(T_negDay);
        times.add(z);
        temps.add(t);
        times.add(t_star);
        temps.add(T);
        times.add(1440 + n);
        temps.add(t_next);
        times.add(2880);
        temps.add(t_next);
        
        double[] x = times.stream().mapToDouble(Integer::intValue).toArray();
        double[] y = temps.stream().mapToDouble(Double::doubleValue).toArray();
        
        // The returned function is defined from -1440 to 2880; step end times of 0 through 1440
        // fall inside that range.
        return new AkimaSplineInterpolator().interpolate(x, y);
    }

    /**
     * Sets the name of the grid for the minimum temperatures to use in this model, and does it creating and updating the underlying data source(s).
     *
     * @param gridName  Minimum temperature grid name.
     */
    public synchronized void setMinTemperatureGridName(String gridName) {
        // Objects.equals treats two nulls as equal, so setting the same name again, null included,
        // changes nothing and leaves the components alone.
        if (Objects.equals(minTemperatureGridName, gridName))
            return;

        minTemperatureGridName = gridName;
        
        // The old adapter is detached before a new one is made, so the data source is not left
        // attached twice.
        if (minTemperatureSource != null) {
            minTemperatureSource.detach();
        }
        
        GridRecord s = ModelRegistry.findRecord(gridName, GridType.TEMPERATURE);
        
        if (s != null) {
            minTemperatureSource = createSource(s);
        }
        
        // Components receive the new name whether or not the registry record was found.
        setMinGridForComponents(minTemperatureGridName);
    }

    /**
     * Sets the name of the grid for the maximum temperatures to use in this model, and does it creating and updating the underlying data source(s).
     *
     * @param gridName  Maximum temperature grid name.
     */
    public synchronized void setMaxTemperatureGridName(String gridName) {
        if (Objects.equals(maxTemperatureGridName, gridName))
            return;

        maxTemperatureGridName = gridName;
        
        if (maxTemperatureSource != null) {
            maxTemperatureSource.detach();
        }
        
        GridRecord s = ModelRegistry.findRecord(gridName, GridType.TEMPERATURE);
        
        if (s != null) {
            maxTemperatureSource = createSource(s);
        }
        
        setMaxGridForComponents(maxTemperatureGridName);
    }

    /**
     * Returns the name of the grid for the minimum temperatures to use in this model.
     *
     * @return Minimum temperature grid name.
     */
    public synchronized String getMinTemperatureGridName() {
        lock.lock();
        try {
            return minTemperatureGridName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the name of the grid for the maximum temperatures to use in this model.
     *
     * @return Maximum temperature grid name.
     */
    public synchronized String getMaxTemperatureGridName() {
        lock.lock();
        try {
            return maxTemperatureGridName;
        } finally {
            lock.unlock();
        }
    }

    public synchronized void setTimeOfMaxParameter(String value) {
        setParameterValue(timeOfMaxParams, value);
    }

    /**
     * Sets the interpolation method to be used in this model.
     *
     * @param method    Interpolation method.
     */
    public void setMethod(InterpolationMethod method) {
        // The method is stored both here and in temporalParams, because writeParameters writes
        // temporalParams, and then it is pushed to every temperature component.
        if (!Objects.equals(interpolationMethod, method)) {
            interpolationMethod = method;
            temporalParams.setMethod(method);
            propagateMethod();
        }
    }

    private void setMethodFromName(String methodName) {
        setMethod(InterpolationMethod.fromName(methodName));
    }

    /**
     * Refreshes the component list first, so that components created since the last change also
     * receive the method.
     */
    private void propagateMethod() {
        updateComponents();
        for (TemperatureComponent component : getComponents().stream().filter(TemperatureComponent.class::isInstance).map(TemperatureComponent.class::cast).toList()) {
            component.setMethod(interpolationMethod);
        }
    }

    @Override
    protected void onParameterChanged(Parameter2<?> parameter) {
        updateComponents();
        // Copies the range so that components never share the parameter's own ParamRange. The
        // parameter key must be a TemperatureParameter, or the cast throws.
        ParamRange range = new ParamRange(((ParamRange) parameter.getValue()));
        
        TemperatureParameter tmp = (TemperatureParameter) parameter.getKey();
        
        List<TemperatureComponent> components = getComponents().stream().filter(TemperatureComponent.class::isInstance).map(TemperatureComponent.class::cast).toList();
        
        for (TemperatureComponent component : components) {
            // Only the time-of-maximum parameter is forwarded; other keys are ignored.
            if (tmp == TemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE) {
                component.setTimeOfMax(range);
            }
        }
    }

    /**
     * Set up the temporal disaggregation.
     *
     * @param settings Targeted disaggregation settings for the temporal disaggregation.
     */
    public synchronized void setDisaggregation(DisaggregationSettings settings) {
        // Replacing the settings with equal ones is a no-op, so components are not updated again.
        if (disaggregation.equals(settings))
            return;

        disaggregation = settings;

        updateDisaggregation();
    }

    /**
     * Get the type of the temporal disaggregation for this grid source.
     *
     * @return The disaggregation type used for this temporal disaggregation.
     */
    public DisaggregationType getDisaggregationType() {
        return disaggregation.getType();
    }

    /**
     * Returns the offset in minutes of the start of the day, as given by the disaggregation settings.
     *
     * @return Offset in minutes of the start of the day.
     */
    public synchronized int getDisaggregationMinutes() {
        // Depends on the current maximum grid record, so the offset can change when the maximum
        // grid name changes.
        return disaggregation.getOffsetMinutes(getProject(), getMaxGrid());
    }

    private HecTime getMaxStartTime() {
        return getMaxGrid().getEarliestTime();
    }

    /**
     * Notes the shift of the start of the day caused by the disaggregation, if there is one.
     */
    private void notifyDisaggregationShift() {
        // Integer division drops part-hours: an offset of 90 minutes is reported as 1 hour, and
        // the shifted time is the maximum grid start minus that one hour.
        if (getDisaggregationMinutes() == 0) {
            return;
        }
        
        int hours = getDisaggregationMinutes() / 60;
        
        HecTime startTime = getMaxStartTime();
        HecTime nextTime = new HecTime(startTime);
        nextTime.subtractHours(hours);
        
        String name = GridType.TEMPERATURE.getDisplayName();
        
        ErrorProcessor.notifyError(25660, new Object[] {name, hours, startTime, nextTime}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    }

    @Override
    public double getValue(Locatable location, TimeStep time) {
        // A computer must exist for the location's owner. A suggested temperature, when enabled on
        // both sides, is returned as is, without reading any grid.
        ElementComputer c = findComputer(location.getOwner().getIdentifier());

        // Optionally use suggested temperature value rather than computing
        if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
            return c.getTemperature(time);
        }

        CachedGrid tmin = getMinWindow(time);
        CachedGrid tmax = getMaxWindow(time);

        int[] tminLookup = getMinGridCache().lookup(location);
        int[] tmaxLookup = getMaxGridCache().lookup(location);

        double t = tmin.getValue(tminLookup);
        double T = tmax.getValue(tmaxLookup);

        return interpolateTemperature(t, T, time, location);
    }

    /**
     * Same as getValue for many locations, with one window load shared by all. Suggested values
     * here replace only the minimum and maximum; the result is still read from the spline.
     */
    @Override
    public double[] getValues(Locatable[] locations, TimeStep time) {
        // Initialize return values array
        double[] values = new double[locations.length];
        Arrays.fill(values, Double.NaN);

        // Initialize working min and max arrays
        double[] minValues = new double[locations.length];
        Arrays.fill(minValues, Double.NaN);
        double[] maxValues = new double[locations.length];
        Arrays.fill(maxValues, Double.NaN);

        CachedGrid tmin = getMinWindow(time);
        CachedGrid tmax = getMaxWindow(time);

        for (int i = 0; i < locations.length; i++) {
            Locatable location = locations[i];
            ElementComputer computer = findComputer(location.getOwner().getIdentifier());

            if (location.usesSuggestedTemperature() && computer.hasSuggestedTemperature()) {
                minValues[i] = computer.getMinTemperature(time);
                maxValues[i] = computer.getMaxTemperature(time);
            } else {
                int[] tminLookup = getMinGridCache().lookup(location);
                int[] tmaxLookup = getMaxGridCache().lookup(location);

                minValues[i] = tmin.getValue(tminLookup);
                maxValues[i] = tmax.getValue(tmaxLookup);
            }

            values[i] = interpolateTemperature(minValues[i], maxValues[i], time, location);
        }

        return values;
    }

    @Override
    public double getDailyMean(Locatable location, TimeStep date) {
        // Goes through the batch method so that it shares the day-of-year cache.
        double[] means = getDailyMeans(new Locatable[] {location}, date);
        return means[0];
    }

    @Override
    public double[] getDailyMeans(Locatable[] locations, TimeStep date) {
        // Output array
        double[] means = new double[locations.length];
        Arrays.fill(means, Double.NaN);

        CachedGrid tmin = getMinWindow(date);
        CachedGrid tmax = getMaxWindow(date);

        // The cache holds one day at a time: asking for a day that has no entry clears the whole
        // map before that day's entry is added.
        int day = date.getDate().getDayOfYear();

        for (int i = 0; i < locations.length; i++) {
            Locatable location = locations[i];

            // Check the day of year cache
            if (dayOfYearCache.containsKey(day)) {
                Map<Locatable, Double> dayCache = dayOfYearCache.get(day);
                if (dayCache.containsKey(location)) {
                    Double val = dayCache.get(location);
                    // A cached NaN is treated as absent and recomputed.
                    if (val != null && !Double.isNaN(val)) {
                        means[i] = val;
                        continue;
                    }
                }
            } else {
                dayOfYearCache.clear();
            }

            // If have to actually interpolate for location
            ElementComputer c = findComputer(location.getOwner().getIdentifier());

            // Optionally use suggested temperature value rather than computing
            if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
                means[i] = c.getTemperature(date);
            } else {
                // Average of the hourly interpolated values
                double total = 0.0;

                // Time step to interpolate at stepping through each hour ...
                TimeStep interpolateTimeStep = TimeStep.of(date.getDate().atStartOfDay(), 60);

                // The minimum and maximum are read once from the requested day's windows and
                // reused for all 24 samples.
                double t = tmin.getValue(getMinGridCache().lookup(location));
                double T = tmax.getValue(getMaxGridCache().lookup(location));

                for (int j = 0; j < 24; j++) {
                    total += interpolateTemperature(t, T, interpolateTimeStep, location);

                    interpolateTimeStep = interpolateTimeStep.next();
                }

                means[i] = total / 24.0;
            }

            // Every computed mean is cached, suggested ones included, so later calls for the same
            // day skip both the grid reads and the spline.
            if (dayOfYearCache.containsKey(day)) {
                dayOfYearCache.get(day).put(location, means[i]);
            } else {
                Map<Locatable, Double> dayCache = new HashMap<>();
                dayCache.put(location, means[i]);

                dayOfYearCache.put(day, dayCache);
            }
        }

        return means;
    }

    @Override
    public double getMinTemperature(Locatable location, TimeStep date) {
        ElementComputer c = findComputer(location.getOwner().getIdentifier());

        // Optionally use suggested temperature value rather than computing
        if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
            return c.getMinTemperature(date);
        }

        // The window is fetched before the cache is checked, because loading a new day clears
        // minValueCache; checking first could return the previous day's value.
        CachedGrid tmin = getMinWindow(date);

        if (minValueCache.containsKey(location)) {
            Double val = minValueCache.get(location);
            if (val != null && !Double.isNaN(val)) {
                return minValueCache.get(location);
            }
        }

        double min = tmin.getValue(getMinGridCache().lookup(location));

        minValueCache.put(location, min);

        return min;
    }

    /**
     * A cache hit skips both the suggestion check and the grid read, so the first value stored for
     * a location is reused for the rest of that window's day.
     */
    @Override
    public double[] getMinTemperatures(Locatable[] locations, TimeStep date) {
        // Output array
        double[] mins = new double[locations.length];
        Arrays.fill(mins, Double.NaN);

        CachedGrid tmin = getMinWindow(date);

        for (int i = 0; i < locations.length; i++) {
            Locatable location = locations[i];

            if (minValueCache.containsKey(location)) {
                Double val = minValueCache.get(location);
                if (val != null && !Double.isNaN(val)) {
                    mins[i] = val;

                    continue;
                }
            }

            // Not cached, look up the value for the location
            ElementComputer c = findComputer(location.getOwner().getIdentifier());

            // Optionally use suggested temperature value rather than computing
            if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
                mins[i] = c.getMinTemperature(date);
            } else {
                mins[i] = tmin.getValue(getMinGridCache().lookup(location));
            }

            minValueCache.put(location, mins[i]);
        }

        return mins;
    }

    /**
     * Shifts the time by a full day and reads the minimum window for that day, used as the
     * right-hand knot of the spline.
     */
    private double getMinTemperatureNextDay(Locatable location, TimeStep date) {
        // Date one day beyond
        TimeStep nextDate = date.plusMinutes(1440);

        ElementComputer c = findComputer(location.getOwner().getIdentifier());

        // Optionally use suggested temperature value rather than computing
        if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
            return c.getMinTemperature(nextDate);
        }

        // Fetching the window first clears maxValueCache when the next day changes, which keeps
        // the memoised value matched to the day being read.
        CachedGrid temperatures = getMinWindowAlt(nextDate);

        if (maxValueCache.containsKey(location)) {
            Double val = maxValueCache.get(location);
            if (val != null && !Double.isNaN(val)) {
                return maxValueCache.get(location);
            }
        }

        double temp = temperatures.getValue(getMinGridCache().lookup(location));

        maxValueCache.put(location, temp);

        return temp;
    }

    @Override
    public double getMaxTemperature(Locatable location, TimeStep date) {
        ElementComputer c = findComputer(location.getOwner().getIdentifier());

        // Optionally use suggested temperature value rather than computing
        if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
            return c.getMaxTemperature(date);
        }

        // Loaded before the cache is checked, so a change of day clears maxCache before any
        // lookup.
        CachedGrid tmax = getMaxWindow(date);

        if (maxCache.containsKey(location)) {
            Double val = maxCache.get(location);
            if (val != null && !Double.isNaN(val)) {
                return maxCache.get(location);
            }
        }

        double max = tmax.getValue(getMaxGridCache().lookup(location));

        maxCache.put(location, max);

        return max;
    }

    @Override
    public double[] getMaxTemperatures(Locatable[] locations, TimeStep date) {
        // Output array
        double[] maxes = new double[locations.length];
        Arrays.fill(maxes, Double.NaN);

        // One window load serves all locations; suggested maxima are cached just like grid values.
        CachedGrid tmax = getMaxWindow(date);

        for (int i = 0; i < locations.length; i++) {
            Locatable location = locations[i];

            if (maxCache.containsKey(location)) {
                Double val = maxCache.get(location);
                if (val != null && !Double.isNaN(val)) {
                    maxes[i] = val;

                    continue;
                }
            }

            // Not cached, look up the value for the location
            ElementComputer c = findComputer(location.getOwner().getIdentifier());

            // Optionally use suggested temperature value rather than computing
            if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
                maxes[i] = c.getMaxTemperature(date);
            } else {
                maxes[i] = tmax.getValue(getMaxGridCache().lookup(location));
            }

            maxCache.put(location, maxes[i]);
        }

        return maxes;
    }

    /**
     * Reads the maximum for one day earlier than the step, used for the left-hand shoulders of the
     * spline. A suggested maximum, when enabled, is returned without caching.
     */
    private double getMaxTemperaturePrevDay(Locatable location, TimeStep date) {
        // Date one day prior
        TimeStep nextDate = date.minusMinutes(1440);

        ElementComputer c = findComputer(location.getOwner().getIdentifier());

        // Optionally use suggested temperature value rather than computing
        if (location.usesSuggestedTemperature() && c.hasSuggestedTemperature()) {
            return c.getMaxTemperature(nextDate);
        }

        // Fetching the window first clears minCache whenever the previous day changes.
        CachedGrid temperatures = getMaxWindowInst(nextDate);

        if (minCache.containsKey(location)) {
            Double val = minCache.get(location);
            if (val != null && !Double.isNaN(val)) {
                return minCache.get(location);
            }
        }

        double temp = temperatures.getValue(getMaxGridCache().lookup(location));

        minCache.put(location, temp);

        return temp;
    }

    @Override
    public int updateBasinTemperatures(List<BasinLink> links, TimeStep date) {
        // Flattens the elements of every link that has any into one array; the locations array
        // follows the same order, so index i refers to the same element in every result array.
        BasinElement5[] elements = links.stream().filter(BasinLink::hasElements).map(BasinLink::getElements).flatMap(Collection::stream).toArray(BasinElement5[]::new);
        Locatable[] locations = Arrays.stream(elements).map(BasinElement5::getLocation).toArray(Locatable[]::new);

        // Compute all of the temperatures now
        double[] values = getValues(locations, date);

        double[] means = getDailyMeans(locations, date);
        double[] mins = getMinTemperatures(locations, date);
        double[] maxes = getMaxTemperatures(locations, date);

        // Now, update all of the elements
        for (int i = 0; i < elements.length; i++) {
            BasinElement5 element = elements[i];

            element.setTemperature(values[i]);

            // Populate the mean daily air temperature
            element.setDailyMeanTemperature(means[i]);

            // Populate the min and max daily temperature
            element.setDailyMinTemperature(mins[i]);
            element.setDailyMaxTemperature(maxes[i]);
        }

        // Always returns 1.
        return 1;
    }

    private CachedGrid getMinWindow(TimeStep time) {

        // The window covers one day starting at midnight of the step's date plus the offset. With
        // an offset of 360, a step on day 5 uses 06:00 on day 5 up to 06:00 on day 6. A window
        // with those same bounds is reused without reading again.
        LocalDateTime daymin = time.getDate().atStartOfDay().plusMinutes(dayStartOffsetMinutes);
        LocalDateTime daymax = daymin.plusDays(1);

        if (minTempWindow == null || !minTempWindow.getStart().equals(daymin) || !minTempWindow.getEnd().equals(daymax)) {
            minValueCache.clear();

            GridRecord record = getMinGrid();

            // A missing record returns an empty grid without storing it, so the next call tries
            // the registry again.
            if (record == null) {
                return CachedGrid.empty();
            }

            LocalDateTime recordStart = record.getEarliestTime().getLocalDateTime();
            
            LocalDateTime fetchStart;
            
            // If the record starts later on this same day, reading begins at the record start.
            // This only matches when daymin is a midnight, for example a record starting at 06:00
            // with a zero offset, which gives a read from 06:00 up to 06:00 the next day. The
            // window keeps its daymin and daymax labels either way.
            if (recordStart.isAfter(daymin) && recordStart.truncatedTo(ChronoUnit.DAYS).equals(daymin)) {
                fetchStart = recordStart;
            } else {
                fetchStart = daymin;
            }

            FloatRaster grid = record.getFloatRaster(fetchStart, fetchStart.plusDays(1), 2);

            // A failed read stores an empty window with no bounds, so the null check still sees a
            // window on the next call.
            if (grid == null) {
                minTempWindow = CachedGrid.empty();
            } else {
                minTempWindow = CachedGrid.builder().grid(grid).start(daymin).end(daymax).build();
            }
        }

        return minTempWindow;
    }

    /**
     * Same windowing as getMinWindow, applied to the maximum grid and clearing maxCache on reload.
     */
    private CachedGrid getMaxWindow(TimeStep time) {

        LocalDateTime daymin = time.getDate().atStartOfDay().plusMinutes(dayStartOffsetMinutes);
        LocalDateTime daymax = daymin.plusDays(1);
        
        if (maxTempWindow == null || !maxTempWindow.getStart().equals(daymin) || !maxTempWindow.getEnd().equals(daymax)) {
            maxCache.clear();

            GridRecord record = getMaxGrid();
            
            if (record == null) {
                return CachedGrid.empty();
            }
            
            LocalDateTime recordStart = record.getEarliestTime().getLocalDateTime();
            
            LocalDateTime fetchStart;
            
            if (recordStart.isAfter(daymin) && recordStart.truncatedTo(ChronoUnit.DAYS).equals(daymin)) {
                fetchStart = recordStart;
            } else {
                fetchStart = daymin;
            }

            FloatRaster grid = record.getFloatRaster(fetchStart, fetchStart.plusDays(1), 2);
            
            if (grid == null) {
                maxTempWindow = CachedGrid.empty();
            } else {
                maxTempWindow = CachedGrid.builder().grid(grid).start(daymin).end(daymax).build();
            }
        }

        return maxTempWindow;
    }

    // A minimum temperature grid, used for one day beyond the current time,
    // shifted for the disagg offset.
    private CachedGrid getMinWindowAlt(TimeStep time) {
        // The caller passes a time already shifted forward by a day, so this window holds the next
        // day's minimum grid.
        LocalDateTime daymin = time.getDate().atStartOfDay().plusMinutes(dayStartOffsetMinutes);
        LocalDateTime daymax = daymin.plusDays(1);
        
        if (maxTempWindowAlt == null || !maxTempWindowAlt.getStart().equals(daymin) || !maxTempWindowAlt.getEnd().equals(daymax)) {
            maxValueCache.clear();

            GridRecord record = getMinGrid();
            
            if (record == null) {
                return CachedGrid.empty();
            }
            
            LocalDateTime recordStart = record.getEarliestTime().getLocalDateTime();
            
            LocalDateTime fetchStart;
            
            if (recordStart.isAfter(daymin) && recordStart.truncatedTo(ChronoUnit.DAYS).equals(daymin)) {
                fetchStart = recordStart;
            } else {
                fetchStart = daymin;
            }
            
            LocalDateTime fetchEnd = fetchStart.plusDays(1);

            // The record's shift is suspended only for this read and resumed right after, so other
            // readers of the same record still see it shifted.
            record.suspendShift();
            
            FloatRaster grid = record.getFloatRaster(fetchStart, fetchEnd, 2);
            
            record.resumeShift();

            if (grid == null) {
                maxTempWindowAlt = CachedGrid.empty();
            } else {
                maxTempWindowAlt = CachedGrid.builder().grid(grid).start(daymin).end(daymax).build();
            }
        }
        
        return maxTempWindowAlt;
    }

    // A maximum temperature grid, used for one day before the current time,
    // shifted for disagg offset.
    private CachedGrid getMaxWindowInst(TimeStep time) {
        // The caller passes a time already shifted back by a day, so this window holds the
        // previous day's maximum grid.
        LocalDateTime daymin = time.getDate().atStartOfDay().plusMinutes(dayStartOffsetMinutes);
        LocalDateTime daymax = daymin.plusDays(1);
        
        if (dailyMaxWindow == null || !dailyMaxWindow.getStart().equals(daymin) || !dailyMaxWindow.getEnd().equals(daymax)) {
            minCache.clear();
            
            GridRecord record = getMaxGrid();
            
            if (record == null) {
                return CachedGrid.empty();
            }
            
            LocalDateTime recordStart = record.getEarliestTime().getLocalDateTime();
            
            LocalDateTime fetchStart;
            
            if (recordStart.isAfter(daymin) && recordStart.truncatedTo(ChronoUnit.DAYS).equals(daymin)) {
                fetchStart = recordStart;
            } else {
                fetchStart = daymin;
            }
            
            LocalDateTime fetchEnd = fetchStart.plusDays(1);
            
            DssDataType type = DssDataType.fromInt(record.getGridInfo().getDataType());
            
            FloatRaster grid;
            
            // Instantaneous data has its shift suspended for the read and resumed afterwards. Any
            // other data type has the shift cleared, and it is not restored here.
            if (DssDataType.INST_VAL.equals(type)) {
                record.suspendShift();
                grid = record.getFloatRaster(fetchStart, fetchEnd, 2);
                record.resumeShift();
            } else {
                record.clearShift();
                grid = record.getFloatRaster(fetchStart, fetchEnd, 2);
            }

            if (grid == null) {
                dailyMaxWindow = CachedGrid.empty();
            } else {
                dailyMaxWindow = CachedGrid.builder().grid(grid).start(daymin).end(daymax).build();
            }
        }
        
        return dailyMaxWindow;
    }

    private CachedLookup getMinGridCache() {
        // Reads the volatile field once into a local so that the test sees a single reference. A
        // new lookup is built from the current minimum grid geometry when there is none yet or the
        // old one reports itself invalid.
        CachedLookup cache = minGridCache;
        
        if (cache == null || !cache.isValid()) {
            synchronized (this) {
                minGridCache = new CachedLookup(getMinGrid().getGrid());
            }
        }
        
        return minGridCache;
    }

    private CachedLookup getMaxGridCache() {
        // Same lazy rebuild as getMinGridCache, using the maximum grid's geometry.
        CachedLookup cache = maxGridCache;
        
        if (cache == null || !cache.isValid()) {
            synchronized (this) {
                maxGridCache = new CachedLookup(getMaxGrid().getGrid());
            }
        }
        
        return maxGridCache;
    }

    /**
     * Resolved from the registry on every call, so a renamed or replaced record is picked up
     * without any cached reference.
     */
    private GridRecord getMinGrid() {
        return ModelRegistry.getRecordStore().getGridRecord(getMinTemperatureGridName(), GridType.TEMPERATURE);
    }

    private GridRecord getMaxGrid() {
        return ModelRegistry.getRecordStore().getGridRecord(getMaxTemperatureGridName(), GridType.TEMPERATURE);
    }

    /**
     * Returns the method used to interpolate data among known dates.
     * @return {@code InterpolationMethod}
     */
    public InterpolationMethod getMethod() {
        return interpolationMethod;
    }

    /**
     * Return the current time of max parameters value
     * @return {@link ParamRange}
     */
    public synchronized ParamRange getTimeOfMaxParams() {
        return timeOfMaxParams.getRange();
    }

    @Override
    public int updateSourceName(String oldName, String newName, GridType type) {
        // Renames only temperature grids. The maximum name is tested first, and because of the
        // else-if a name used for both grids is renamed only in the maximum slot. Each rename adds
        // one to the returned count.
        int errors = super.updateSourceName(oldName, newName, type);
        if (type.equals(GridType.TEMPERATURE)) {
            if (DataComparators.nameComparator().equals(oldName, getMaxTemperatureGridName())) {
                if (!newName.isEmpty()) {
                    setMaxTemperatureGridName(newName);
                } else {
                    setMaxTemperatureGridName("");
                }
                errors++;
            } else if (DataComparators.nameComparator().equals(oldName, getMinTemperatureGridName())) {
                if (!newName.isEmpty()) {
                    setMinTemperatureGridName(newName);
                } else {
                    setMinTemperatureGridName("");
                }
                errors++;
            }
        }
        return errors;
    }

    @Override
    public void collectDataReferences(DataSet dataSet) {
        // Adds the grids of the base class first, then the two temperature grids.
        super.collectDataReferences(dataSet);
        addDataReferences(dataSet);
    }

    @Override
    public void addDataReferences(DataSet dataSet) {
        // Add the grid detail for MIN / MAX temperature grids
        String minTemp = getMinTemperatureGridName();
        String maxTemp = getMaxTemperatureGridName();

        // Only non-empty names are added, so a method with no grids selected adds no temperature
        // references.
        if (minTemp != null && !minTemp.isEmpty()) {
            dataSet.add(new DataReference(dataSet, minTemp, GridType.TEMPERATURE));
        }
        if (maxTemp != null && !maxTemp.isEmpty()) {
            dataSet.add(new DataReference(dataSet, maxTemp, GridType.TEMPERATURE));
        }
    }

    @Override
    public void readParameters(List<PropertyEntry> entries) {
        // Change notification is off while the parameters load and turned back on at the end, so
        // each setter does not report a change.
        setNotifyChanges(false);
        
        readCommonParameters(entries);
        
        // Entries already handled by readCommonParameters are skipped, and the first End entry
        // stops the scan, so anything after it is left for other readers.
        for (PropertyEntry entry : entries) {
            if (entry.processed) {
                continue;
            } else if (entry.key.compareToIgnoreCase("TemporalDisaggregationMethod") == 0) {
                setMethodFromName(entry.value);
                entry.processed = true;
            } else if (entry.key.equalsIgnoreCase("MinimumTemperatureGridName")) {
                setMinTemperatureGridName(entry.value);
                entry.processed = true;
            } else if (entry.key.equalsIgnoreCase("MaximumTemperatureGridName")) {
                setMaxTemperatureGridName(entry.value);
                entry.processed = true;
            } else if (TemperatureParameter.fromName(entry.getKey()) == TemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE) {
                setTimeOfMaxParameter(entry.getValue());
                entry.setProcessed(true);
            } else if (entry.key.equalsIgnoreCase("End")) {            
                entry.processed = true;
                break;
            }
        }

        // The disaggregation settings are read from the whole entry list and assigned directly, so
        // unlike setDisaggregation they are not pushed to the components here.
        disaggregation = DisaggregationSettings.read(entries);

        setNotifyChanges(true);
    }

    @Override
    public synchronized int writeParameters(PrintWriter writer) {
        super.writeParameters(writer);
            
        // Written in the order that readParameters expects, with the End line last, since reading
        // stops at the first End entry.
        temporalParams.write(writer);

        String s = getMinTemperatureGridName();
        if (s != null && !s.isEmpty()) {
            writer.println("     Minimum Temperature Grid Name: " + s);
        }
        
        s = getMaxTemperatureGridName();
        if (s != null && !s.isEmpty()) {
            writer.println("     Maximum Temperature Grid Name: " + s);
        }

        timeOfMaxParams.write(writer, true);

        disaggregation.write(writer);

        writer.println("End:");

        return 0;
    }

    /**
     * Ignores the requested step; computeTemperatures takes its step from the project.
     */
    @Override
    public void setTimeStep(int minutes) {
    }

    private List<TemperatureComponent> getTemperatureComponents() {
        List<TemperatureComponent> components = new ArrayList<>();

        // The list is copied while holding its own monitor, so callers can loop over the copy and
        // call into components without holding that lock.
        List<MetComponent> mc = getComponentList();
        
        synchronized (mc) {
            for (MetComponent component : mc) {
                if (component instanceof TemperatureComponent t) {
                    components.add(t);
                }
            }
        }

        return components;
    }

    private void setMinGridForComponents(String gridName) {
        // Refreshes the component list before pushing the name, so that newly created components
        // also receive it.
        updateComponents();
        for (TemperatureComponent component : getTemperatureComponents()) {
            component.setMinTemperatureGridName(gridName);
        }
    }

    private void setMaxGridForComponents(String gridName) {
        updateComponents();
        for (TemperatureComponent component : getTemperatureComponents()) {
            component.setMaxTemperatureGridName(gridName);
        }
    }

    /**
     * Pushes the current settings object itself to every temperature component, after refreshing
     * the list.
     */
    private void updateDisaggregation() {
        updateComponents();
        for (TemperatureComponent component : getTemperatureComponents()) {
            component.setDisaggregation(disaggregation);
        }
    }
}
