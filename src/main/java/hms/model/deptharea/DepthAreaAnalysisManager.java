package hms.model.deptharea;

import hec.heclib.dss.HecDSSUtilities;
import hms.model.ModelComponent;
import hms.model.ModelListener;
import hms.model.basin.BasinModel;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The depth-area analyses of a project, in the order they were made, with the one selected.
 * Names are compared with the program's name comparator. Observers (DepthAreaAnalysisObserver)
 * are told when an analysis is added or removed.
 */
public class DepthAreaAnalysisManager extends ModelComponent {

    private final List<DepthAreaAnalysis> analyses = new ArrayList<>();
    private DepthAreaAnalysis selected;
    private int lastId;

    public DepthAreaAnalysisManager(String name) {
        super(name);
    }

    /** The analyses, in the order they were made (a copy). */
    public synchronized List<DepthAreaAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /** The analyses (getAnalyses), as the simulation lists name them. */
    public List<DepthAreaAnalysis> getEntries() {
        return getAnalyses();
    }

    /**
     * The analysis of that name, or null; with select true it also becomes the selected one.
     */
    public synchronized DepthAreaAnalysis getAnalysis(String name, boolean select) {
        for (DepthAreaAnalysis analysis : analyses) {
            if (DataComparators.getNameComparator().equals(analysis.getName(), name)) {
                if (select) {
                    selected = analysis;
                }
                return analysis;
            }
        }
        return null;
    }

    /**
     * Makes a new analysis of that name and gives its id; an analysis of that name already there
     * is kept and its id given. Observers are told of the new one.
     */
    public int createAnalysis(String name) {
        DepthAreaAnalysis analysis;
        synchronized (this) {
            DepthAreaAnalysis existing = getAnalysis(name, false);
            if (existing != null) {
                return existing.getId();
            }
            analysis = new DepthAreaAnalysis(name, ++lastId);
            analyses.add(analysis);
            modelModified();
        }
        for (DepthAreaAnalysisObserver observer : observers()) {
            observer.analysisAdded(analysis);
        }
        DataAdapter.fireComputeCreated(analysis, DepthAreaAnalysisManager.class);
        return analysis.getId();
    }

    /**
     * Removes the analysis of that name with its records in the store; with notify the observers are
     * told. Gives the basin model to make current afterwards: none, so the registry's basin selection
     * is cleared.
     */
    public BasinModel deleteAnalysis(String name, boolean notify) {
        DepthAreaAnalysis analysis;
        synchronized (this) {
            analysis = getAnalysis(name, false);
            if (analysis == null) {
                return null;
            }
            analyses.remove(analysis);
            if (selected == analysis) {
                selected = null;
            }
            modelModified();
        }
        HecDSSUtilities dss = new HecDSSUtilities();
        dss.setDSSFileName(analysis.getDssFileName());
        // the store's catalog is blind to case: an analysis named so in other case owns the records
        synchronized (this) {
            if (analyses.stream().noneMatch(a -> a.getName().equalsIgnoreCase(analysis.getName()))) {
                dss.delete(new Vector<>(Arrays.asList(dss.getCatalog(false, "/*/*/*/*/*/" + analysis.getFPart() + "/"))));
            }
        }
        dss.close();
        if (notify) {
            for (DepthAreaAnalysisObserver observer : observers()) {
                observer.analysisRemoved(analysis.getName());
            }
        }
        return null;
    }

    /**
     * Makes an analysis of the target name with the source's run, elements and settings; its id,
     * or -1 when there is no source analysis or the target name is taken.
     */
    public int copyAnalysis(String sourceName, String targetName) {
        DepthAreaAnalysis source = getAnalysis(sourceName, false);
        if (source == null || targetName == null || targetName.isEmpty() || getAnalysis(targetName, false) != null) {
            return -1;
        }
        int id = createAnalysis(targetName);
        getAnalysis(targetName, false).copyFrom(source);
        return id;
    }

    /**
     * Gives the analysis a new name, its records in its run's store renamed with it (F part
     * "DEPTH_AREA:" and the new name, as a run's); the name it is kept under: the new one, or the
     * old one when there is no such analysis or the new name is taken. Observers see the old name
     * removed and the analysis added.
     */
    public String renameAnalysis(String name, String newName) {
        DepthAreaAnalysis analysis;
        synchronized (this) {
            analysis = getAnalysis(name, false);
            if (analysis == null || newName == null || newName.isEmpty() || getAnalysis(newName, false) != null) {
                return name;
            }
            String oldFPart = analysis.getFPart();
            analysis.setName(newName);
            // the store's catalog is blind to case: an analysis named so in other case owns the records
            if (analyses.stream().noneMatch(a -> a != analysis && a.getName().equalsIgnoreCase(name))) {
                analysis.renameRecords(oldFPart);
            }
            modelModified();
        }
        for (DepthAreaAnalysisObserver observer : observers()) {
            observer.analysisRemoved(name);
            observer.analysisAdded(analysis);
        }
        return newName;
    }

    /** Selects the analysis of that name (none when there is no such analysis). */
    public synchronized void selectAnalysis(String name, boolean notify) {
        selected = getAnalysis(name, false);
    }

    public synchronized DepthAreaAnalysis getSelectedAnalysis() {
        return selected;
    }

    /** The settings record of the named analysis, or null when there is no such analysis. */
    public synchronized PatternRecord findAnalysisRecord(String name) {
        DepthAreaAnalysis analysis = getAnalysis(name, false);
        return analysis == null ? null : analysis.getRecord();
    }

    /** The settings record of the named analysis when its key is the one given; null otherwise. */
    public synchronized PatternRecord findPattern(String name, String key) {
        PatternRecord record = findAnalysisRecord(name);
        return record != null && record.getKey().equals(key) ? record : null;
    }

    public PatternRecord findPatternRecord(String name, String key) {
        return findPattern(name, key);
    }

    private List<DepthAreaAnalysisObserver> observers() {
        List<DepthAreaAnalysisObserver> list = new ArrayList<>();
        synchronized (recordFields) {
            for (ModelListener listener : recordFields) {
                if (listener instanceof DepthAreaAnalysisObserver observer) {
                    list.add(observer);
                }
            }
        }
        return list;
    }
}
