package hms.gui;

import hms.model.Project;
import hms.model.ProjectManagerAdapter;
import hms.model.ProjectManager;

class ProjectListenerAdapter extends ProjectManagerAdapter {
  protected HdfImportDialog panel;

  final HdfImportDialog outer;

  public ProjectListenerAdapter(HdfImportDialog outer,
                                HdfImportDialog panel,
                                ProjectManager project) {
    super(project);

    this.outer = outer;
    this.panel = panel;
  }

  @Override
  public void close() {
    super.close();
    // After close, panel is null, and a later project change is then ignored.
    panel = null;
  }

  /**
   * Reloads the dialog when the currently open project has changed.
   */
  @Override
  public void projectChanged(Project p) {
    HdfImportDialog target = panel;
    if (target != null) {
      target.reload();
    }
  }
}
