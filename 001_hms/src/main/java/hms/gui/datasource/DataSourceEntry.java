/*
 * Table row for one depth-area analysis. It copies the analysis name, type and path, lets the
 * table edit the path as a working copy, and writes that copy back to the analysis only in
 * commitPath. Two observers tie the row to the model: one on the analysis itself, and a
 * DepthAreaNameListener that fires isInvalid when an analysis with this row's name is removed,
 * which the table model answers by dropping the row. dispose detaches both observers.
 */
package hms.gui.datasource;

import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisListener;
import hms.model.deptharea.DepthAreaAnalysisObserver;
import hms.model.project.ProjectElementObserver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * Class that collects together the details of one entry in the DataSource Manager.
 * Used primarily to share data with the TableModel for the Manager.
 */
public class DataSourceEntry implements PatternRecord {

    private final DepthAreaAnalysis analysis;
    /**
     * Package-visible because DepthAreaNameListener compares removed analysis names against it.
     */
    String name;
    private final String key;
    private String path;
    private final DepthAreaAnalysisListener analysisListener;
    private final DepthAreaAnalysisObserver depthAreaListener;
    final PropertyChangeSupport changeSupport;

    public DataSourceEntry(DepthAreaAnalysis dsx) {
        super();
        this.analysis = dsx;
        this.name = dsx.getName();
        // The type text is fixed at construction from the analysis type.
        this.key = dsx.getAnalysisType().toString();
        // Working copy of the path; it starts out equal to the analysis's own path.
        this.path = dsx.getPath();
        this.analysisListener = new AnalysisListener(this, dsx);
        this.depthAreaListener = new DepthAreaNameListener(this, ModelRegistry.getProject().getDepthAreaAnalysisManager());
        this.changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void dispose() {
        Optional.ofNullable(analysisListener).ifPresent(ProjectElementObserver::detach);
        Optional.ofNullable(depthAreaListener).ifPresent(DepthAreaAnalysisObserver::detach);
    }

    @Override
    public String getType() {
        return key;
    }

    private void setName(String name) {
        String tmp = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", tmp, name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        String tmp = this.path;
        this.path = path;
        // This fires pathToDataSource, which the table model answers with a repaint.
        // PropertyChangeSupport sends nothing if the old and new paths are equal.
        changeSupport.firePropertyChange("pathToDataSource", tmp, path);
    }

    /**
     * With the analysis at "a.dss", setPath("b.dss") makes this true until commitPath copies
     * "b.dss" into the analysis.
     */
    @Override
    public boolean isPathModified() {
        // Compare with the path held by the analysis
        return !path.equals(analysis.getPath());
    }

    @Override
    public void commitPath() {
        analysis.setPath(path);
    }

    @Override
    public void addChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the current name, type and path, so two entries for the same analysis stop
        // being equal once one of their paths is edited. The table model's rows.remove relies on
        // this equality.
        if (this == obj) {
            return true;
        }
        else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        else {
            DataSourceEntry other = (DataSourceEntry) obj;
            boolean namesEqual = name.equals(other.name);
            boolean keysEqual = key.equals(other.key);
            boolean pathsEqual = path.equals(other.path);
            return namesEqual && keysEqual && pathsEqual;
        }
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so it changes whenever the path is
        // edited.
        return Objects.hash(name, key, path);
    }

}
