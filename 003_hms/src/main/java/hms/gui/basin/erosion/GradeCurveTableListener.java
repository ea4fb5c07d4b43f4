package hms.gui.basin.erosion;

import hms.model.data.ModelRegistry;
import hms.model.data.DataTableListener;
import hms.model.data.GradeTable;

/**
 * Listens to the data store's grade curve change event
 *
 * @see ErosionEditorPanel
 */
class GradeCurveTableListener extends DataTableListener {

  final ErosionEditorPanel panel;

  /**
   * Ctor.
   *
   * @param panel The panel associated with this listener
   */
  GradeCurveTableListener(ErosionEditorPanel panel, ModelRegistry source) {
    super(source);
    this.panel = panel;
  }

  /**
   * Any add, remove or rename of a grade table re-runs refreshGradeCurve, which reloads the
   * selected name from the erosion parameters.
   */
  @Override
  public void onGradeTableAdded(GradeTable table) {
    panel.refreshGradeCurve();
  }

  @Override
  public void onGradeTableRemoved(GradeTable table) {
    panel.refreshGradeCurve();
  }

  @Override
  public void onGradeTableNameChanged(String oldName, GradeTable table) {
    panel.refreshGradeCurve();
  }
}
