package hms.gui.calib;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;

import javax.swing.SwingUtilities;

/**
 * Listens for project modifications so that the ForeBlend dialog may respond accordingly.
 */
class ProjectChangeListener extends ProjectManagerAdapter {

  /**
   * Read by DialogCloseTask when it runs, not when it is queued.
   */
  ForeBlendDialog dialog;
  final ForeBlendDialog outerDialog;

  /**
   * Creates an instance
   *
   * @param outerDialog parent dialog
   * @param dialog link to parent dialog
   * @param hmsEngine engine emitting events
   */
  public ProjectChangeListener(ForeBlendDialog outerDialog, ForeBlendDialog dialog,
      ProjectManager hmsEngine) {
    super(hmsEngine);
    this.outerDialog = outerDialog;
    this.dialog = dialog;
  }

  @Override
  public void detach() {
    super.detach();
    dialog = null;
  }

  @Override
  public void projectChanged(Project project) {
    // Any project change closes the dialog without a prompt. The close is queued on the event
    // thread.
    SwingUtilities.invokeLater(new DialogCloseTask(this));
  }
}
