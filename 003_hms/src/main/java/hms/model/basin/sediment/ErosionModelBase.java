/*
 * Abstract base for a subbasin's erosion methods, holding the basin's sediment inflow, sediment
 * factor and inflow boundary series plus a lazily created concentration series. computeLoads and
 * computeLoadsFromRecords turn flow values into concentrations with a power law in flow, scale it
 * so the integrated mass matches a target load, then storeLoads spreads the per-step masses and
 * finishSeries finalizes the series. Parameter writes go through assignValue or assignString under
 * a ReentrantLock, with the onModelChanged hook called after unlocking. Listener callbacks run on
 * copies of the listener list; a running erosion total lives in a SedimentTotals. Series names,
 * time window and initSeries are set before a compute; dispose drops the basin, after which most
 * methods cannot run.
 */
package hms.model.basin.sediment;

import hms.model.ModelComponent;
import hms.model.basin.erosion.ErosionMethod;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin2;
import hms.model.basin.BasinUpdate;
import hms.model.data.DataComparators;
import hms.model.data.DataListener;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.RecordValue;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.data.SeriesRecord;
import hms.model.data.MeasuredValue;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ErosionModelBase extends ModelComponent implements Model
{
    /**
     * Held only while assignValue or assignString change a parameter.
     */
    private final ReentrantLock lock = new ReentrantLock();
    Subbasin2 basin;
    /**
     * Read by position in computeLoads, parallel to the group's records, so it needs at least as
     * many entries.
     */
    List<TimeSeriesSummary> segments;
    private TimeSeriesRecord sedimentSeries;
    final List<SedimentListener2> listeners;
    /**
     * Taken from nextSerialNumber; a copy shares the source's number.
     */
    int serialNumber;
    private static int nextSerialNumber = 1;

    private SedimentInflow massSeries;
    private SedimentFactor loadSeries;
    private InflowSeriesBoundary flowSeries;
    /**
     * The accumulate, reset and time hooks dereference it, so it must be assigned before they are
     * used.
     */
    SedimentTotals totals;

    public List<Parameter2<?>> listModels()
    {
        return new ArrayList<>(0);
    }

    /**
     * Series references are fetched from the basin once here; setSeriesNames re-fetches any that
     * are null.
     */
    protected ErosionModelBase(Subbasin2 basin)
    {
        super(basin.getName());
        this.basin = basin;
        this.serialNumber = nextSerialNumber;
        this.massSeries = this.basin.getSedimentInflow();
        this.loadSeries = this.basin.getSedimentFactor();
        this.flowSeries = this.basin.getInflowSeriesBoundary();;
        this.listeners = new ArrayList<>();
    }

    /**
     * Series come from the new basin, not from the copied model.
     */
    protected ErosionModelBase(ErosionModelBase copy, Subbasin2 basin)
    {
        super(basin.getName());
        this.basin = basin;
        this.serialNumber = copy.serialNumber;
        this.massSeries = this.basin.getSedimentInflow();
        this.loadSeries = this.basin.getSedimentFactor();
        this.flowSeries = this.basin.getInflowSeriesBoundary();
        this.listeners = new ArrayList<>();
    }

    /**
     * Detaches listeners via a copy of the list, then drops every series and basin reference.
     */
    public void dispose()
    {
        if (!listeners.isEmpty())
        {
            synchronized (listeners)
            {
                ArrayList<SedimentListener2> copy = new ArrayList<>(listeners);
                for (SedimentListener2 listener : copy)
                    listener.detach();
                listeners.clear();
            }
        }
        this.massSeries = null;
        this.loadSeries = null;
        this.flowSeries = null;
        this.basin = null;
    }

    public void addListener(SedimentListener2 listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(SedimentListener2 listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    List<SedimentListener2> copyListeners()
    {
        ArrayList<SedimentListener2> list;
        synchronized (listeners)
        {
            list = new ArrayList<>(listeners);
        }
        return list;
    }

    /**
     * The basin is told first, then each listener's onEvent runs outside the list lock.
     */
    void notifyPrepare()
    {
        basin.sedimentChanged();
        List<SedimentListener2> addList;
        synchronized (listeners)
        {
            addList = new ArrayList<>(listeners);
        }
        for (SedimentListener2 m : addList)
            m.onEvent();
    }

    void notifyBeforeUpdate(ParamRange oldValue)
    {
        copyListeners().forEach(m -> m.beforeValue(oldValue));
    }

    void notifyAfterUpdate(ParamRange oldValue)
    {
        copyListeners().forEach(m -> m.afterValue(oldValue));
    }

    protected abstract void onModelChanged(Parameter2<?> m);

    /**
     * Always OK to Override
     */
    public void onInit()
    {
    }

    @Override
    public Model createChild(Attribute2 a)
    {
        return null;
    }

    public ParamRange resolve(Parameter2<?> m)
    {
        return null;
    }

    public int applyString(Parameter2<?> attribute, String value)
    {
        return 0;
    }

    public int applyDouble(Parameter2<?> attribute, HecDouble d)
    {
        return 0;
    }

    /**
     * Sorts erosion methods into bedload and non-bedload; validate skips parameter checks for
     * bedload ones, and any constant not listed throws.
     */
    private boolean isBedloadMethod()
    {
        boolean isBedload;
        switch (getErosionMethod())
        {
            case BUILD_UP_WASH_OFF:
            case GRIDDED_RHEM:
            case MUSLE:
            case NONE:
            case RHEM:
            case TWO_D_RHEM:
            case TWO_D_ST:
            case UNSPECIFIED:
                isBedload = false;
                break;
            case LA_DEBRIS_FLOW:
            case LA_DEBRIS_FLOW_2T5:
            case MSDPM:
            case USGS_LONG_TERM:
            case USGS_EMERGENCY_ASSESSMENT:
                isBedload = true;
                break;
            default:
                throw new IllegalArgumentException("Unknown erosion method: " + getErosionMethod());
        }
        return isBedload;
    }

    public abstract ErosionMethod getErosionMethod();

    public abstract void setLayerCount(int layerCount);

    public abstract int applyProperties(List<PropertyEntry> properties);

    /**
     * Concentration, mass and load series are sized to the layer count and given the run's unit
     * system; the flow series is not set up here.
     */
    public void initSeries()
    {
        int r = basin.getLayerCount();
        this.getSedimentSeries().initialize(r);
        this.getSedimentSeries().setUnitSystem(getProject().getRunSettings().getUnitSystem());
        massSeries.initialize(r);
        massSeries.setUnitSystem(getProject().getRunSettings().getUnitSystem());
        loadSeries.initialize(r);
        loadSeries.setUnitSystem(getProject().getRunSettings().getUnitSystem());
    }

    public abstract void setActive(boolean b);

    public abstract int getStepCount();

    public abstract void copyStateFrom(ErosionModelBase that);

    public Subbasin2 getBasin()
    {
        return this.basin;
    }

    Project2 getProject()
    {
        return getBasin().getProject();
    }

    /**
     * Parameters live in the basin's sediment model, not in this object.
     */
    public ErosionParameters getParameters()
    {
        return getBasin().getSedimentModel().getErosionParameters();
    }

    synchronized void recordNote(String text)
    {
        getBasin().getSedimentModel().getErosionParameters().addNote(text);
    }

    /**
     * Returns 0 when erosion is disabled. For a non-bedload method each parameter error is counted
     * and one summary message 43152 goes to the basin.
     */
    public int validate(MessageLog log)
    {
        int errorCount = 0;
        if (!getBasin().isErosionEnabled())
            return errorCount;
        Object[] param = new Object[1];
        param[0] = getBasin().getName();

        if (!isBedloadMethod())
        {
            int count = getParameters().validate(log);
            if (count > 0)
            {
                getBasin().addMessage(43152, param, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount += count;
            }
        }
        return errorCount;
    }

    public synchronized void writeSummary(PrintWriter writer)
    {
        String method = getErosionMethod().toString();
        writer.println("     Erosion: " + method);
        getBasin().getSedimentModel().getErosionParameters().writeSummary(writer);
    }

    public void loadProperties(List<PropertyEntry> properties)
    {
        getBasin().getSedimentModel().getErosionParameters().loadProperties(properties);
    }

    /**
     * An equal value returns 0 with no notice; otherwise returns the setter's result.
     * onModelChanged runs in finally after unlock, so the hook never holds the lock; if set
     * throws, notify stays false and no hook runs.
     */
    int assignValue(Parameter2<ParamRange> parameter, HecDouble value)
    {
        boolean notify = false;
        lock.lock();
        try
        {
            boolean same = DataTimeUtil.isEqual(parameter.getQuantity().toHecDouble(), value);
            if (same)
                return 0;
            int result = parameter.getQuantity().set(value);
            notify = true;
            return result;
        }
        finally
        {
            lock.unlock();
            if (notify)
            {
                onModelChanged(parameter);
            }
        }
    }

    /**
     * Returns 0 whether or not the text changed and -3 on a NumberFormatException; the hook runs
     * only on a real change.
     */
    int assignString(Parameter2<ParamRange> parameter, String text)
    {
        boolean notify = false;
        lock.lock();
        try
        {
            boolean changed = parameter.setText(text);
            if (!changed)
            {
                return 0;
            }
            notify = true;
            return 0;
        }
        catch (NumberFormatException e)
        {
            return -3;
        }
        finally
        {
            lock.unlock();
            if (notify)
            {
                onModelChanged(parameter);
            }
        }
    }

    protected abstract ParamRange getCurrentValue();

    /**
     * Created on first use as a period-average series in mg/L with the concentration category,
     * then reused.
     */
    public TimeSeriesRecord getSedimentSeries()
    {
        if (sedimentSeries == null)
        {
            sedimentSeries = new TimeSeriesRecord(DssDataType.PER_AVER, 2, new MeasuredValue("MG/L", "MG/L", 1.0));
            sedimentSeries.setCategory(SeriesKind.SEDIMENT_CONCENTRATION);
        }
        return sedimentSeries;
    }

    /**
     * The same name, prefix and suffix are applied to all four series, each with its own parameter
     * from DataComparators.
     */
    public void setSeriesNames(String unamName, String prefix, String startSuffix)
    {
        this.getSedimentSeries().setDssPath(unamName, prefix,
                DataComparators.concentrationParameter(), startSuffix);
        if (massSeries == null)
        {
            massSeries = this.basin.getSedimentInflow();
        }
        massSeries.setDssPath(unamName, prefix,
                DataComparators.massParameter(), startSuffix);
        if (loadSeries == null)
        {
            loadSeries = this.basin.getSedimentFactor();
        }
        loadSeries.setDssPath(unamName, prefix,
                DataComparators.loadParameter(), startSuffix);
        if (flowSeries == null)
        {
            flowSeries = this.basin.getInflowSeriesBoundary();
        }
        flowSeries.setDssPath(unamName, prefix,
                DataComparators.flowParameter(), startSuffix);
    }

    /**
     * Series that are null are skipped; the concentration series is created if needed.
     */
    public void updateTimeWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes)
    {
        this.getSedimentSeries().setTimeWindow(start, end, intervalMinutes);
        if (massSeries != null)
        {
            massSeries.setTimeWindow(start, end, intervalMinutes);
        }
        if (loadSeries != null)
        {
            loadSeries.setTimeWindow(start, end, intervalMinutes);
        }
        if (flowSeries != null)
        {
            flowSeries.setTimeWindow(start, end, intervalMinutes);
        }
    }

    /**
     * Holds at most one series and is empty when the concentration series has no data.
     */
    public List<HmsTimeSeries> getTimeSeriesList()
    {
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries ts = this.getSedimentSeries().getTimeSeries();
        if (ts != null)
        {
            ts.setDescriptor(SeriesDescriptor.forCategory(SeriesKind.SEDIMENT_CONCENTRATION));
            list.add(ts);
        }
        return list;
    }

    /**
     * Record j pairs with segments.get(j). alpha scales the concentration power law so the
     * record's integrated mass equals summary.scaledInitial. Example: exponent 1, values 0.001,
     * 0.002, 0.001 (1, 2, 1 after x1000), 60-minute interval, load 1: sum = 0.5*(1+1)+4 = 5, alpha
     * = 1e9/(5*3600) ≈ 55556, and each of the two intervals stores 55556*2.5*3600/1e9 = 0.5,
     * giving 1.0.
     */
    int computeLoads(SeriesGroup group)
    {
        int problems = 0;

        double exp = getCurrentValue().doubleValue();
        Project2 details = getProject();
        //Compute loads and add to soil surface model data series
        double[] allocation = new double[details.getTimeStepCount() + 1];
        TimeSeriesRecord series = getSedimentSeries();
        HecTime time = new HecTime(details.getStartTime());
        LocalDateTime end = details.getEndTime().getLocalDateTime();

        TimeStep step = TimeStep.first(details);
        int N = group.getRecords().size();
        for (int j = 0; j < N; ++j)
        {
            SeriesRecord r = group.getRecords().get(j);
            TimeSeriesSummary summary = segments.get(j);
            int N2 = r.getCount();
            //Trapezoidal rule
            double sum = 0.5 * (Math.pow(r.getValue(0) * 1000, exp + 1) + Math.pow(r.getValue(N2 - 1) * 1000, exp + 1));
            for (int i = 1; i < N2 - 1; ++i)
                sum += Math.pow(r.getValue(i) * 1000, exp + 1);
            int interval = r.getIntervalMinutes();
            if (j == 0)
            {
                time.addMinutes(interval);
            }
            double load = summary.scaledInitial;
            double alpha = (load * 1000000000.0) / (sum * (60 * interval));
            LocalDateTime rt1 = r.getStartTime().getLocalDateTime();
            // Steps before this record starts get zero concentration and zero mass.
            while (step.getTime().isBefore(rt1))
            {
                allocation[step.getIndex() - 1] = 0.0;
                series.setValue(step, 0.0);
                step = step.next();
            }

            // One output step per adjacent pair of values, so N2 values fill N2-1 steps.
            N2 = r.getCount() - 1;
            for (int i = 0; i < N2; ++i)
            {
                double y1 = r.getValue(i) * 1000;
                double y2 = r.getValue(i + 1) * 1000;
                double ordinate = alpha * 0.5 * (Math.pow(y1, exp) + Math.pow(y2, exp));
                series.setValue(step, ordinate);
                addLoad(ordinate);
                double mass = alpha * 0.5 * (Math.pow(y1, exp + 1) + Math.pow(y2, exp + 1));
                mass *= (60 * r.getIntervalMinutes());
                // Step indices start at 1, hence the -1; the array has one spare slot past the
                // step count.
                allocation[step.getIndex() - 1] = mass / 1000000000.0;
                step = step.next();
            }
        }
        // Steps after the last record up to the run end are zero-filled before loads are stored
        // and the series finished.
        while (step.getTime().isBefore(end))
        {
            allocation[step.getIndex() - 1] = 0.0;
            series.setValue(step, 0.0);
            step = step.next();
            addLoad(0.0f);
        }
        storeLoads(allocation);
        finishSeries();
        return problems;
    }

    /**
     * For each event, concentration follows the basin runoff flow raised to the exponent, scaled
     * so the event's mass matches a load built from its peakLoad and the layers' grain classes.
     * Events are walked in list order along one shared step cursor.
     */
    void computeLoadsFromRecords(List<HydrographEvent> hydrographEventList)
    {
        double exp = getCurrentValue().doubleValue();
        double ex = exp + 1;
        Project2 project = getProject();
        int N = project.getTimeStepCount();
        int n2 = project.getIntervalMinutes();
        double minutesPerHour = 60.0;

        Subbasin2 basinModel = getBasin();

        TimeSeriesRecord target = getSedimentSeries();

        //Compute loads and add to soil surface model data series
        TimeSeriesRecord source = basinModel.getRunoffModel().getFlowSeries();


        double[] allocation = new double[N + 1];

        LocalDateTime end = project.getEndTime().getLocalDateTime();

        TimeStep step = TimeStep.first(project);
        for (HydrographEvent event : hydrographEventList)
        {
            LocalDateTime ws = event.startTime.getLocalDateTime();
            LocalDateTime we = event.endTime.getLocalDateTime();
            while (step.getTime().isBefore(ws))
            {
                target.setValue(step, 0.0);
                step = step.next();
            }
            //step back one interval so the window start is included
            if (step.getIndex() > 1)
                step = step.previous();
            TimeStep timeStep = step;

            //Trapezoidal rule
            double sum = 0.5 * Math.pow(source.getEndValue(step) * 1000, ex);
            step = step.next();
            while (step.getTime().isBefore(we))
            {
                sum += Math.pow(source.getEndValue(step) * 1000, ex);
                step = step.next();
            }
            step = step.previous();
            sum -= 0.5 * Math.pow(source.getEndValue(step) * 1000, ex);
            double load = event.peakLoad;

            double totalLoad = 0.0;
            SedimentProperties2 propHost = basinModel.getSedimentModel().getSedimentProperties();
            double clay = propHost.getClay().getValue().value();
            double silt = propHost.getSilt().getValue().value();
            double sand = propHost.getSand().getValue().value();
            {
                // totalLoad = peakLoad × Σ(unit weight of layer's grain class × fraction(i) × 0.01
                // × 0.001). Example: peakLoad 100, one clay layer at fraction 50 gives 100 × clay
                // × 0.05 × 0.01, i.e. 0.05 × clay. Gravel, cobble and boulder use the sand value;
                // UNSPECIFIED adds nothing.
                BasinElement layers = this.getLayers();
                for (int i = 0; i < layers.size(); ++i)
                {
                    ChildElement element = layers.get(i);
                    GrainType sc = element.getGrainType();
                    double w1;
                    switch (sc)
                    {
                        case CLAY:
                            w1 = clay;
                            break;
                        case SILT:
                            w1 = silt;
                            break;
                        case GRAVEL:
                        case COBBLE:
                        case BOULDER:
                        case SAND:
                            w1 = sand;
                            break;
                        case UNSPECIFIED:
                        default:
                            w1 = 0.0;
                    }
                    double m1 = this.getBasin().getSedimentModel().getErosionParameters().getFraction(i);
                    totalLoad += load * w1 * m1 * 0.01 * 0.001;
                }
            }

            double alpha = (totalLoad * 1e9) / (sum * (60 * n2));

            // The first pass uses the trapezoid estimate; if the stored mass differs from
            // totalLoad by 0.1% or more, alpha is rescaled by totalLoad/loadSum and the same steps
            // are rewritten.
            final int ITERATIONS = 2;
            for (int iter = 0; iter < ITERATIONS; ++iter)
            {
                double loadSum = 0.0;
                step = timeStep;
                double y1, y2, ordinate, mass;
                while (step.getTime().isBefore(we))
                {
                    y1 = source.getStartValue(step) * 1000;
                    y2 = source.getEndValue(step) * 1000;

                    ordinate = alpha * 0.5 * (Math.pow(y1, exp) + Math.pow(y2, exp));
                    target.setValue(step, ordinate);

                    addLoad(ordinate);
                    addLoad(ordinate);

                    // now compute mass
                    mass = alpha * 0.5 * (Math.pow(y1, ex) + Math.pow(y2, ex)) * 60 * n2;
                    allocation[step.getIndex() - 1] = mass / 1e9;
                    loadSum += mass;
                    step = step.next();
                }
                loadSum /= 1e09;
                // A non-positive totalLoad stops after one pass, which also avoids dividing by
                // zero.
                if (totalLoad <= 0.0 || Math.abs(loadSum - totalLoad) / totalLoad < 0.001)
                    break;
                // adjust alpha to better estimate total load
                if (loadSum > 0.0)
                    alpha *= (totalLoad / loadSum);
            }
        }
        while (step.getTime().isBefore(end))
        {
            allocation[step.getIndex() - 1] = 0.0;
            target.setValue(step, 0.0);
            step = step.next();
            addLoad(0.0f);
        }
        // Concentrations go to basin results before the mass and load series are filled.
        basinModel.getResults().setConcentrations(target.getValues());

        //update the mass and load result series after the sediment series is loaded
        storeLoads(allocation);
        finishSeries();
    }

    /**
     * Forwards each ordinate to the basin's results.
     */
    private void addLoad(double add)
    {
        basin.getResults().addLoad(add);
    }

    /**
     * Mass, concentration and load series are finished and their statistics updated; the flow
     * series is only finished.
     */
    void finishSeries()
    {
        int ri = basin.getLayerCount();
        massSeries.finish(ri);
        massSeries.updateStatistics();
        this.getSedimentSeries().finish(ri);
        this.getSedimentSeries().updateStatistics();
        loadSeries.finish(ri);
        loadSeries.updateStatistics();
        flowSeries.finish(ri);
    }

    public BasinElement getLayers()
    {
        return getBasin().getLayers();
    }

    /**
     * The same per-step mass array feeds both the mass and the load series, each split using the
     * erosion parameters.
     */
    void storeLoads(double[] loads)
    {
        ErosionParameters params = getBasin().getSedimentModel().getErosionParameters();
        massSeries.distribute(loads, params);
        loadSeries.distribute(loads, params);
    }

    /**
     * Delegates to the erosion parameters and returns their problem count, or 0 when there are
     * none.
     */
    public int applyRecord(String record, String field, RecordValue value)
    {
        int problems = 0;
        if (getParameters() != null)
            problems += getParameters().applyRecord(record, field, value);
        return problems;
    }

    public int applyRecordByName(String name, RecordValue value)
    {
        int problems = 0;
        if (getParameters() != null)
            problems += getParameters().applyRecordByName(name, value);
        return problems;
    }

    public void applyAttribute(DataListener value)
    {
        if (getParameters() != null)
            getParameters().applyAttribute(value);
    }

    public abstract void reset();

    /**
     * These forward to totals, so accumulate and unaccumulate with the same update cancel out.
     */
    public void clearAccumulator()
    {
        totals.reset();
    }

    public void accumulate(BasinUpdate bu)
    {
        totals.accumulate(bu);
    }

    public void accumulateTime(TimeStep time)
    {
        totals.onTimeStep(time);
    }


    public void unaccumulate(BasinUpdate bu)
    {
        totals.subtract(bu);
    }

    public void unaccumulateTime(TimeStep time)
    {
        totals.onTimeStepReverse(time);
    }
}
