package hms.model.ensemble;

import hec.heclib.dss.HecDssCatalog;
import hec.heclib.util.HecTime;

import hms.Messages;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.compute.RunOutputStore;
import hms.model.data.TimeSeriesRecord;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.ResultListener;
import hms.model.element.Run;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeItem;
import hms.model.project.ControlHandle;
import hms.model.project.ControlRecord;
import hms.model.project.Project3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ensemble analysis: computes of the project of one kind (simulation runs, forecasts or
 * uncertainty analyses, as its run type says) computed one after the other, each as a member
 * (EnsembleRun) sharing the analysis's run control; each member's outflows at the elements of its
 * basin are kept.
 */
public class EnsembleAnalysis implements AnalysisSpecification {
    private final Project project;
    private String name;
    private String description = "";
    private String runType = Messages.getString("EnsembleAnalysis_RunType");
    private final List<String> memberNames = new ArrayList<>();
    private final ControlRecord runControl = new ControlRecord();
    /** The member that computes now: its basin is the analysis's while it computes. */
    private ComputeResult current;
    private boolean computed;
    private int result = -1;
    /** Per member index, the outflow of each element of its basin. */
    private final Map<Integer, Map<String, double[]>> memberOutflows = new LinkedHashMap<>();

    public EnsembleAnalysis(Project project, String name) {
        this.project = project;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.ENSEMBLE_ANALYSIS;
    }

    @Override
    public String getRunType() {
        return runType;
    }

    public void setRunType(String runType) {
        this.runType = runType;
    }

    /** The names of the member computes, in their order. */
    public List<String> getMemberNames() {
        return new ArrayList<>(memberNames);
    }

    public void addMember(String computeName) {
        memberNames.add(computeName);
    }

    /** A compute of that run type (a message key) renamed: the members that named it name it by its new name. */
    public void renameMember(String type, String oldName, String newName) {
        if (runType.equals(Messages.getString(type))) {
            memberNames.replaceAll(member -> member.equals(oldName) ? newName : member);
        }
    }

    /** A compute of that run type (a message key) deleted: the members that named it go. */
    public void removeMember(String type, String name) {
        if (runType.equals(Messages.getString(type))) {
            memberNames.removeIf(name::equals);
        }
    }

    /** The compute of that name of the run type's kind; null when the project has none. */
    private ComputeResult find(String computeName) {
        if (runType.equals(Messages.getString("EnsembleAnalysis_ForecastType"))) {
            return project.getForecastManager().getForecast(computeName);
        } else if (runType.equals(Messages.getString("EnsembleAnalysis_UncertaintyType"))) {
            return project.getMonteCarloManager().getAnalysis(computeName);
        }
        return project.getRunManager().getRun(computeName);
    }

    @Override
    public List<ComputeItem> getMembers() {
        List<ComputeItem> members = new ArrayList<>();
        for (String memberName : memberNames) {
            ComputeResult compute = find(memberName);
            if (compute != null) {
                members.add(new Member(compute));
            }
        }
        return members;
    }

    @Override
    public List<Project3> getItems() {
        List<Project3> items = new ArrayList<>();
        for (ComputeItem member : getMembers()) {
            items.add(member.getRunData());
        }
        return items;
    }

    @Override
    public ControlRecord getRunControl() {
        return runControl;
    }

    /** The basin of the member that computes now (of the first member before a compute). */
    @Override
    public String getBasinName() {
        ComputeResult compute = current != null ? current : getMembers().isEmpty() ? null : getMembers().get(0).getRunData();
        return compute == null ? null : compute.getBasinName();
    }

    @Override
    public String getMetName() {
        ComputeResult compute = current != null ? current : getMembers().isEmpty() ? null : getMembers().get(0).getRunData();
        return compute == null ? null : compute.getMetName();
    }

    /** Computed since the project opened without a failed member; before, when its store file holds member outflows. */
    @Override
    public boolean hasResults() {
        return computed ? result == 0
                : new HecDssCatalog(getDssFileName()).getCatalog(true, "/*/*/FLOW/*/*/" + getFPart() + "#*/").length > 0;
    }

    public int getResult() {
        return result;
    }

    /**
     * The outflow of the element as the member of that index (from 1) computed it, read from its
     * record in the analysis's store file when the analysis has not computed since the project
     * opened; null when not kept.
     */
    public double[] getMemberOutflow(int index, String elementName) {
        Map<String, double[]> outflows = memberOutflows.get(index);
        if (outflows == null && !computed) {
            TimeSeriesRecord stored = DepthAreaAnalysis.storedOutflow(getDssFileName(), elementName, memberFPart(index));
            return stored == null ? null : stored.getValues();
        }
        return outflows == null ? null : outflows.get(elementName);
    }

    /** The F part of the records of the member of that index (from 1), as "ENSEMBLE_ANALYSIS:Members#1". */
    private String memberFPart(int index) {
        return getFPart() + "#" + index;
    }

    /**
     * Computes each member in turn, its time window (a run's control specification, or the
     * member's own window) on the shared run control; 0 when every member computed, -1 when one
     * failed or the analysis has none.
     */
    public int compute() {
        memberOutflows.clear();
        List<ComputeItem> members = getMembers();
        List<EnsembleObserver> observers = List.of(new OutflowKeeper());
        result = members.isEmpty() || members.size() < memberNames.size() ? -1 : 0;
        for (int i = 0; i < members.size(); i++) {
            ComputeItem member = members.get(i);
            current = member.getRunData();
            HecTime[] window = windowOf(current);
            runControl.setTimeWindow(window[0], window[1]);
            EnsembleRun run = new EnsembleRun(project, this, false);
            run.setMember(member);
            run.setMemberIndex(i + 1);
            run.setObservers(observers);
            try {
                if (!run.compute()) {
                    result = -1;
                }
            } finally {
                run.release();
                current = null;
            }
        }
        computed = true;
        ResultListener.computed(this);
        return result;
    }

    /** The window (start, end) the member computes over: its run's for an uncertainty analysis; nulls when it has none. */
    public HecTime[] windowOf(ComputeResult compute) {
        if (compute instanceof MonteCarloAnalysis uncertainty) {
            // an uncertainty analysis computes over its run's window
            compute = project.getRunManager().getRun(uncertainty.getRunName());
        }
        if (compute instanceof Run run) {
            ControlHandle control = project.findControl(run.getControlName());
            if (control != null) {
                return new HecTime[] {control.getStartTime(), control.getEndTime()};
            }
        }
        if (compute != null && compute.getTimeWindow() != null) {
            return new HecTime[] {compute.getTimeWindow().getStartTime(), compute.getTimeWindow().getEndTime()};
        }
        return new HecTime[2];
    }

    /** The time step in minutes the member computes at: its run's for an uncertainty analysis. */
    public int timeStepOf(ComputeResult compute) {
        return compute instanceof MonteCarloAnalysis uncertainty && project.getRunManager().getRun(uncertainty.getRunName()) instanceof Run run
                ? run.getTimeStep() : compute.getTimeStep();
    }

    /** A member as the analysis's members are computed: the compute itself. */
    private record Member(ComputeResult compute) implements ComputeItem {
        @Override
        public String getName() {
            return compute.getName();
        }

        @Override
        public String getDssFileName() {
            return compute.getDssFileName();
        }

        @Override
        public ComputeResult getRunData() {
            return compute;
        }
    }

    /** Keeps each member's outflow at every element of its basin, and stores it in the analysis's store file. */
    private class OutflowKeeper implements EnsembleObserver {
        private List<String> elements = List.of();

        @Override
        public void prepare(Basin basin) {
            elements = basin == null ? List.of() : basin.getElementNames();
        }

        @Override
        public void storeMember(String memberDssFile, String analysisDssFile, Basin basin, int index, ComputeResult runData) {
            Map<String, double[]> outflows = new LinkedHashMap<>();
            List<TimeSeriesRecord> records = new ArrayList<>();
            for (String element : elements) {
                BasinElement4 e = basin.getElement(element);
                TimeSeriesRecord outflow = e == null ? null : e.getOutflow();
                if (outflow != null) {
                    double[] values = new double[outflow.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = outflow.getValue(i);
                    }
                    outflows.put(element, values);
                    if (outflow.getStartTime() != null) {
                        TimeSeriesRecord record = new TimeSeriesRecord(outflow.getDataType(), outflow.getUnitSystem(), outflow.getConverter());
                        record.setTimeWindow(outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes());
                        record.setValues(values);
                        record.setPathname("", element, "FLOW", memberFPart(index));
                        records.add(record);
                    }
                }
            }
            memberOutflows.put(index, outflows);
            RunOutputStore store = new RunOutputStore(analysisDssFile);
            store.write(records);
            store.flush();
        }

        @Override
        public void storeBasin(Basin basin, String analysisDssFile) {
            elements = List.of();
        }
    }
}
