package hms.gui.basin.erosion;

import hms.model.basin.sediment.ErosionParameters;
import hms.model.basin.sediment.ErosionParametersListener;

/**
 * Listens to the parameter's grade curve change event
 *
 * @see ErosionEditorPanel
 */
class GradeCurveNameListener extends ErosionParametersListener {

  final ErosionEditorPanel panel;

  /**
   * Ctor.
   *
   * @param panel The panel associated with this listener
   * @param element The model element associated with this listener
   */
  GradeCurveNameListener(ErosionEditorPanel panel, ErosionParameters element) {
    super(element);
    this.panel = panel;
  }

  @Override
  public void onGradeCurveNameChanged(String name) {
    // The passed name is not used. The panel reads it again from the erosion parameters, so the
    // selector matches the model.
    panel.refreshGradeCurve();
  }
}
