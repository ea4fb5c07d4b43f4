package hms.model.met.frequency;

import hms.model.Project;
import hms.model.ProjectAdapter;
import hms.model.basin.BasinModel;

/**
 * Watches the project for a hypothetical storm: a change of the basin whose element the storm's
 * frequency grid is computed at marks the storm changed.
 */
class StormProjectAdapter extends ProjectAdapter {

    private final HypotheticalStorm storm;

    StormProjectAdapter(HypotheticalStorm storm, Project project) {
        super(project);
        this.storm = storm;
    }

    @Override
    public void onBasinChanged(BasinModel basin) {
        if (basin != null && storm.basinName != null && storm.basinName.equals(basin.getName())) {
            storm.markChanged();
        }
    }
}
