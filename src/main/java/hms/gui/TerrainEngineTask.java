package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Keeps the terrain reconditioning wizard tied to the open project: when the project is closed
 * or another one takes its place, the wizard closes, so it never burns into the terrain of a
 * project that is no longer open. shutdown withdraws it from the project manager.
 */
class TerrainEngineTask extends ProjectObserver {

    final TerrainReconditionerWizard wizard;

    TerrainEngineTask(TerrainReconditionerWizard wizard, ProjectManager pm) {
        super(pm);
        this.wizard = wizard;
    }

    @Override
    public void onProjectChanged(Project project) {
        wizard.closeDialog();
    }

    @Override
    public void onProjectClosed(Project project) {
        wizard.closeDialog();
    }

    void shutdown() {
        detach();
    }
}
