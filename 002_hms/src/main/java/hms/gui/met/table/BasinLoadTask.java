package hms.gui.met.table;

import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import javax.swing.SwingWorker;

/**
 * A task for loading the basin data requested by the meteorology.
 */
class BasinLoadTask extends SwingWorker {

    final String basinName;
    final SnowParamDialog dialog;

    /**
     * Initialize a new instance of the task.
     * @param dialog the dialog that requested the task
     * @param basinName the name of the basin to load
     */
    BasinLoadTask(final SnowParamDialog dialog, final String basinName) {
        super();
        this.dialog = dialog;
        this.basinName = basinName;
    }

    protected Void loadBasin() {
        BasinModel proxy = ModelRegistry.getInstance()
                .getBasinProxy(basinName);
        // Runs on a worker thread; the proxy is recorded in the dialog's synchronized list before
        // its load starts.
        dialog.basinTasks.add(proxy);
        proxy.load();
        return null;
    }

    @Override
    protected Object doInBackground() throws Exception {
        // Loading runs off the event dispatch thread; the result is always null.
        return loadBasin();
    }
}
