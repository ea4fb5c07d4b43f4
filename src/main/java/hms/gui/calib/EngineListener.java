/*
 * Closes the forecast calibration dialog when the project manager reports that its project has
 * closed or changed; projectChanged simply takes the same path as projectClosed.
 */
package hms.gui.calib;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;

/**
 * Closes the forecast calibration dialog when its project closes or another project opens.
 */
class EngineListener extends ProjectManagerAdapter {

    final ForecastCalibDialog owner;
    private ForecastCalibDialog dialog;

    EngineListener(ForecastCalibDialog owner, ForecastCalibDialog dialog, ProjectManager engine) {
        super(engine);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void close() {
        super.close();
        // Cleared after the base close, so any later project event skips the dialog and this
        // listener no longer holds on to it.
        dialog = null;
    }

    @Override
    public void projectClosed(Project p) {
        if (dialog != null) {
            dialog.close();
        }
    }

    @Override
    public void projectChanged(Project p) {
        projectClosed(p);
    }
}
