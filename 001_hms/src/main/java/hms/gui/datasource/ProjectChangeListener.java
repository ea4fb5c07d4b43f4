/*
 * Closes the data-source dialog when the project manager reports a project change, so the view
 * does not keep showing rows of the previous project.
 */
package hms.gui.datasource;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectChangeListener extends ProjectObserver {

    final DataSourceDialog dialog;
    
    ProjectChangeListener(DataSourceDialog dialog, ProjectManager pm) {
        super(pm);
        this.dialog = dialog;
    }
    
    @Override
    public void onProjectChanged(Project evt) {
        dialog.closeDialog();
    }
    
}
