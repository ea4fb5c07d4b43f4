package hms.gui.calib;

import hms.model.data.ComputeAdapter;
import hms.model.element.ComputeResult;

import javax.swing.SwingUtilities;

/**
 * Listens for projects compute invocation of the dialogs associated with the project.
 */
class ComputeListener extends ComputeAdapter {

  /**
   * Cleared by detach. ForecastCheckTask reads it when it runs.
   */
  ForeBlendDialog dialog;
  final ForeBlendDialog outerDialog;

  /**
   * Creates an instance
   *
   * @param outerDialog parent dialog
   * @param dialog link to parent dialog
   */
  public ComputeListener(ForeBlendDialog outerDialog, ForeBlendDialog dialog) {
    super();
    this.outerDialog = outerDialog;
    this.dialog = dialog;
  }

  @Override
  public void detach() {
    super.detach();
    dialog = null;
  }

  @Override
  public void computeChanged(ComputeResult info, Class<?> key) {
    // Queued on the event thread. The specification may be null, and then the dialog closes.
    SwingUtilities.invokeLater(new ForecastCheckTask(this, info));
  }
}
