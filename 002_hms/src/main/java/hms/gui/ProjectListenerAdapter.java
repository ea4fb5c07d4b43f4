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
    // After close, panel is null. A later project change then throws inside onProjectChanged,
    // where it is caught and ignored.
    panel = null;
  }

  /**
   * Reloads the dialog when the currently open project has changed.
   */
  @Override
  public void projectChanged(Project p) {
    try {
      panel.reload();
    } catch (NullPointerException npe) {
      // The listener was already closed.
    }
  }
}
