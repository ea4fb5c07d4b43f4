package hms.gui.dialogs.datasource;

import hms.Messages;
import hms.gui.datasource.PatternRecord;
import hms.model.data.ModelRegistry;

import java.io.File;

/**
 * The data-source manager's filter of missing files: it keeps the rows whose path names a file
 * that does not exist (a bare file name is looked for in the project's folder). Opening a project
 * that reads such a file shows the manager with this filter (ProjectOpener).
 */
public class DataSourceFilter extends hms.gui.datasource.DataSourceFilter {

    @Override
    protected boolean accept(PatternRecord record) {
        String path = record.getPath() == null ? "" : record.getPath().trim();
        if (path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.isAbsolute() && ModelRegistry.getProject() != null) {
            file = new File(ModelRegistry.getProject().projectDirectory(), path);
        }
        return !file.exists();
    }

    @Override
    public String getDescription() {
        return Messages.getString("DataSourceMissingFilter");
    }
}
