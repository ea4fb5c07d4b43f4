package hms.model.deptharea;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParamRange;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TimeWindow;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.element.ResultListener;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One depth-area analysis of the project: its name, the id the manager gave it, the path of its
 * file, whether it is active, and its settings record (PatternRecord).
 */
public class DepthAreaAnalysis implements ComputeResult {

    private String name;
    private final int id;
    private String path = "";
    private boolean active;
    private final PatternRecord record = new PatternRecord();
    /** The simulation run the analysis computes, and the elements it reports depth-area at. */
    private String runName = "";
    private final Set<String> elementNames = new LinkedHashSet<>();
    /** The outflow each point computed with its own storm area in the last compute, by element. */
    private final Map<String, TimeSeriesRecord> pointOutflows = new LinkedHashMap<>();
    private boolean computed;
    /** Whether it began a compute since the project opened (before one, its records in the store are its results). */
    private boolean begun;
    private int result;
    /** Told of a new name or path (the data-source manager's row of the analysis). */
    private final List<DepthAreaAnalysisListener> listeners = new CopyOnWriteArrayList<>();

    DepthAreaAnalysis(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
        listeners.forEach(l -> l.analysisChanged(this));
    }

    void addListener(DepthAreaAnalysisListener listener) {
        listeners.add(listener);
    }

    void removeListener(DepthAreaAnalysisListener listener) {
        listeners.remove(listener);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        listeners.forEach(l -> l.analysisChanged(this));
    }

    public boolean isActive() {
        return active;
    }

    /** Makes the analysis active or not; 0, the change always applies. */
    public int setActive(boolean active) {
        this.active = active;
        return 0;
    }

    /** The analysis's settings record. */
    public PatternRecord getRecord() {
        return record;
    }

    /** The simulation run the analysis computes; empty when none is set. */
    public String getRunName() {
        return runName;
    }

    /** The elements the analysis reports at, in the order they were added. */
    public List<String> getElementNames() {
        return new ArrayList<>(elementNames);
    }

    public void setRunName(String runName) {
        this.runName = runName == null ? "" : runName;
    }

    /** Takes the run, elements and settings record of another analysis (a copy of it). */
    void copyFrom(DepthAreaAnalysis source) {
        runName = source.runName;
        elementNames.addAll(source.elementNames);
        record.setKey(source.record.getKey());
        record.setValue(source.record.getValue());
        record.setTimeout(source.record.getTimeout());
        record.setNote(source.record.getNote());
    }

    /** Adds an element the analysis reports at. */
    public void addElement(String elementName) {
        elementNames.add(elementName);
    }

    /** The elements the analysis reports at are those given, in their order. */
    public void setElementNames(List<String> names) {
        elementNames.clear();
        elementNames.addAll(names);
    }

    /** An element of the analysis's basin took a new name: the analysis reports at it by the new name, in its place. */
    public void renameElement(String oldName, String newName) {
        setElementNames(getElementNames().stream().map(n -> n.equals(oldName) ? newName : n).toList());
    }

    /**
     * The outflow the point computed in the analysis's last compute, read from its records in the
     * store when the analysis has not computed since the project opened; null when it has none.
     */
    public TimeSeriesRecord getOutflow(String elementName) {
        if (!pointOutflows.containsKey(elementName) && !computed) {
            pointOutflows.put(elementName, storedOutflow(elementName));
        }
        return pointOutflows.get(elementName);
    }

    /** The point's outflow record the analysis stored under its F part; null when there is none. */
    private TimeSeriesRecord storedOutflow(String elementName) {
        return getRun() == null ? null : storedOutflow(getDssFileName(), elementName, getFPart());
    }

    /** The element's outflow record stored under that F part in the store file; null when there is none. */
    public static TimeSeriesRecord storedOutflow(String storeFile, String elementName, String fPart) {
        return storedSeries(storeFile, elementName, "FLOW", fPart, null);
    }

    /**
     * The element's series of that C part stored under that F part in the store file, over the
     * window given (all its values when null); null when there is none.
     */
    public static TimeSeriesRecord storedSeries(String storeFile, String elementName, String cPart, String fPart,
            TimeWindow window) {
        String[] records = new HecDssCatalog(storeFile).getCatalog(true, "/*/" + elementName + "/" + cPart + "/*/*/" + fPart + "/");
        if (records.length == 0) {
            return null;
        }
        HecTimeSeries store = new HecTimeSeries();
        store.setDSSFileName(storeFile);
        store.setPathname(records[0]);
        if (window != null) {
            store.setStartTime(window.getStartTime());
            store.setEndTime(window.getEndTime());
        }
        TimeSeriesContainer series = new TimeSeriesContainer();
        store.read(series, window == null);
        store.done();
        if (series.numberValues == 0) {
            return null;
        }
        TimeSeriesRecord outflow = new TimeSeriesRecord(DssDataType.fromString(series.type),
                2, new MeasuredValue(series.units, series.units, 1.0));
        HecTime start = new HecTime();
        start.set(series.times[0]);
        HecTime end = new HecTime();
        end.set(series.times[series.numberValues - 1]);
        outflow.setTimeWindow(start, end, series.interval);
        outflow.setValues(Arrays.copyOf(series.values, series.numberValues));
        outflow.setPathname("", elementName, cPart, fPart);
        return outflow;
    }

    /** The analysis's run in the open project; null when the project has none of that name. */
    private Run getRun() {
        Project project = ModelRegistry.getProject();
        return project == null ? null : project.getRunManager().getRun(runName);
    }

    /** Whether the analysis's run is in the project and ready, and it names an element. */
    public boolean isReady() {
        Run run = getRun();
        return run != null && run.isReady() && !elementNames.isEmpty();
    }

    /**
     * The element of that name in the basin of the analysis's run, when the analysis reports at
     * it; null otherwise.
     */
    public BasinElement2 getElement(String elementName) {
        Run run = getRun();
        if (run == null || !elementNames.contains(elementName)) {
            return null;
        }
        Basin basin = ModelRegistry.getProject().getBasin(run.getBasinName());
        BasinElement4 element = basin == null ? null : basin.getElement(elementName);
        return element instanceof BasinElement2 computed ? computed : null;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.DEPTH_AREA;
    }

    /** The basin model of the analysis's run; empty when it has no run. */
    @Override
    public String getBasinName() {
        Run run = getRun();
        return run == null ? "" : run.getBasinName();
    }

    /** The met model of the analysis's run; empty when it has no run. */
    @Override
    public String getMetName() {
        Run run = getRun();
        return run == null ? "" : run.getMetName();
    }

    /** The results are in the run's store file, under the analysis's own F part (DEPTH_AREA:name). */
    @Override
    public String getDssFileName() {
        Run run = getRun();
        return run == null ? ComputeResult.super.getDssFileName() : run.getStoreFile();
    }

    /** Whether the analysis's last compute gave results; before one, whether its records are in the store (after a reopen). */
    public boolean hasResults() {
        return computed ? result == 0 : !begun && getRun() != null
                && new HecDssCatalog(getDssFileName()).getCatalog(true, "/*/*/FLOW/*/*/" + getFPart() + "/").length > 0;
    }

    /**
     * The status of the analysis's last compute (0 computed, -1 failed; 0 before the first); -1
     * when the project has no run of its run's name.
     */
    public int getResult() {
        return getRun() == null ? -1 : result;
    }

    /**
     * Computes the analysis's run once for each of its elements, with the frequency storm of the
     * run's met model sized to the drainage area upstream of that element (one storm area for
     * every subbasin), so the storm's depths take the method's depth-area reduction for it; the
     * analysis keeps the outflow of each point's own compute (getOutflow, where the result views
     * read it) and its records under its own F part, apart from the run's, which a later compute
     * of the run replaces. The storm's own area settings come back afterwards, and the run is
     * computed again with them, so its own results stay its own. A met model with
     * no frequency storm has no storm area to vary: its run is computed once as it is. 0, or -1
     * when the analysis is not ready (the message log says so) or a run failed.
     */
    public int compute() {
        // the analysis has results only once its points computed, not while they compute
        computed = false;
        begun = true;
        try {
            return computePoints();
        } finally {
            computed = true;
            ResultListener.computed(this);
        }
    }

    private int computePoints() {
        pointOutflows.clear();
        Run run = getRun();
        if (run == null || !isReady()) {
            ErrorProcessor.notifyError(Messages.getString("Global_Error_Prefix") + MessageFormat.format(Messages.getString("DepthArea_NotReady"),
                    name, runName), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return result = -1;
        }
        // the records of an earlier compute go
        HecDSSUtilities dss = new HecDSSUtilities();
        dss.setDSSFileName(run.getStoreFile());
        dss.delete(new Vector<>(Arrays.asList(dss.getCatalog(false, "/*/*/*/*/*/" + getFPart() + "/"))));
        dss.close();
        Project project = ModelRegistry.getProject();
        if (project.getMetProxy(run.getMetName()) == null
                || !(project.getMetProxy(run.getMetName()).getModel().getPrecipitation()
                        instanceof FrequencyHypotheticalMethod storm)) {
            result = run.compute();
            for (String elementName : result == 0 ? elementNames : List.<String>of()) {
                keep(run, elementName);
            }
            return result;
        }
        BasinModel proxy = project.getBasinProxy(run.getBasinName());
        Basin basin = proxy.acquire();
        boolean userSpecified = storm.isUserSpecifiedStormArea();
        ParamRange stormSize = storm.getStormSize();
        result = 0;
        try {
            storm.setUserSpecifiedStormArea(true);
            for (String elementName : elementNames) {
                BasinElement4 element = basin.getElement(elementName);
                if (element == null) {
                    result = -1;
                    break;
                }
                ParamRange area = storm.getStormSize();
                area.setValue(element.getCumulativeArea());
                storm.setStormSizeQuantity(area);
                result = run.compute();
                if (result != 0) {
                    break;
                }
                keep(run, elementName);
            }
        } finally {
            storm.setStormSizeQuantity(stormSize);
            storm.setUserSpecifiedStormArea(userSpecified);
            proxy.release();
        }
        run.compute();
        return result;
    }

    /**
     * Keeps what the point computed in the run just done: a copy of its outflow, and its records
     * of the run's store under the analysis's F part.
     */
    private void keep(Run run, String elementName) {
        BasinElement4 element = ModelRegistry.getProject().getBasin(run.getBasinName())
                .getElement(elementName);
        TimeSeriesRecord outflow = element == null ? null : element.getOutflow();
        if (outflow == null) {
            return;
        }
        TimeSeriesRecord copy = new TimeSeriesRecord(outflow.getDataType(),
                outflow.getUnitSystem(), outflow.getConverter());
        copy.setKind(outflow.getKind());
        copy.setTimeWindow(outflow.getStartTime(), outflow.getLastTime(), outflow.getIntervalMinutes());
        copy.setValues(outflow.getValues());
        pointOutflows.put(elementName, copy);
        HecDSSUtilities dss = new HecDSSUtilities();
        dss.setDSSFileName(run.getStoreFile());
        Vector<String> records = new Vector<>(Arrays.asList(
                dss.getCatalog(false, "/*/" + elementName + "/*/*/*/RUN:" + runName + "/")));
        Vector<String> kept = new Vector<>();
        for (String pathname : records) {
            kept.add(pathname.substring(0, pathname.lastIndexOf('/', pathname.length() - 2) + 1) + getFPart() + "/");
        }
        if (!records.isEmpty()) {
            dss.delete(kept);
            dss.duplicateRecords(records, kept);
        }
        dss.close();
    }
}
