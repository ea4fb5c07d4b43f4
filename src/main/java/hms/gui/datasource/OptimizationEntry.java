/*
 * Ties a data-source row to an optimization. Its path is the trial's DSS file name when the
 * optimization is a Trial, and an empty text otherwise. A new path becomes the store file of the
 * trial's run.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.model.element.Run;
import hms.model.optimization.Optimization;
import hms.model.optimization.Trial;

/** An optimization trial: the DSS file of its run, where its results are written. */
class OptimizationEntry extends PathEntry {
    private final Optimization optimization;

    OptimizationEntry(Optimization optimization) {
        super(optimization.getName(), Messages.getString("DataSource_Type_Optimization"), path(optimization));
        this.optimization = optimization;
    }

    private static String path(Optimization optimization) {
        return optimization instanceof Trial trial ? trial.getDssFileName() : "";
    }

    @Override
    String modelPath() {
        return path(optimization);
    }

    @Override
    void writePath(String path) {
        // A non-trial or a trial with no run takes no path, so its row stays modified.
        Run run = optimization instanceof Trial trial ? trial.getRun() : null;
        if (run != null) {
            run.setStoreFile(path);
        }
    }
}
