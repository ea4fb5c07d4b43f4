package hms.model.met.frequency;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.met.MetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a hypothetical storm's computation point in step with the basins of its met model: for
 * each open basin the model applies to, a ParamChangeListener follows renames of the basin's elements,
 * so a renamed computation point element is renamed in the storm too. Basins added to or removed
 * from the met model gain or lose their listener.
 */
class PrecipSetting extends MetListener {

    /** The storm whose computation point is followed. */
    final HypotheticalStorm storm;

    /** What the storm computes for. */
    private final PrecipContext context;

    private final Map<String, ParamChangeListener> watchers = new HashMap<>();
    private final Map<String, BasinModel> held = new HashMap<>();

    PrecipSetting(HypotheticalStorm storm, PrecipContext context) {
        super(storm.getMetModel());
        this.storm = storm;
        this.context = context;
        if (storm.getMetModel() != null) {
            for (String basinName : storm.getMetModel().getBasinNames()) {
                basinAdded(basinName);
            }
        }
    }

    PrecipContext getContext() {
        return context;
    }

    @Override
    public void basinAdded(String basinName) {
        Project project = ModelRegistry.getProject();
        if (project == null || watchers.containsKey(basinName)) {
            return;
        }
        BasinModel model = project.getBasinProxy(basinName);
        // Only basins already open are followed, so making a storm does not load every basin.
        if (model == null || !model.isLoaded()) {
            return;
        }
        Basin basin = model.acquire();
        held.put(basinName, model);
        watchers.put(basinName, new ParamChangeListener(this, basin, basinName));
    }

    @Override
    public void basinRemoved(String basinName) {
        ParamChangeListener watcher = watchers.remove(basinName);
        if (watcher != null) {
            watcher.dispose();
        }
        BasinModel model = held.remove(basinName);
        if (model != null) {
            model.release();
        }
    }

    /** Stops following the basins and lets go of them. */
    @Override
    public void release() {
        for (String basinName : new ArrayList<>(watchers.keySet())) {
            basinRemoved(basinName);
        }
        super.release();
    }
}
