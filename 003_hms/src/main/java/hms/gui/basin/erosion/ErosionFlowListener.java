package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.sediment.ErosionModelBase;
import hms.model.basin.sediment.SedimentListener2;

/**
 * Listens to the element's concentration exponent and flow threshold change events
 *
 * @see ErosionEditorPanel
 */
class ErosionFlowListener extends SedimentListener2 {

  final ErosionEditorPanel panel;

  /**
   * Ctor.
   *
   * @param panel The panel associated with this listener
   * @param element The model element associated with this listener
   */
  ErosionFlowListener(ErosionEditorPanel panel, ErosionModelBase element) {
    super(element);
    this.panel = panel;
  }

  /**
   * beforeValue reloads the concentration exponent and afterValue the flow threshold. Each refresh
   * does nothing for models without that parameter.
   */
  @Override
  public void beforeValue(ParamRange value) {
    panel.refreshConcExponent();
  }

  @Override
  public void afterValue(ParamRange val) {
    panel.refreshFlowThreshold();
  }
}
