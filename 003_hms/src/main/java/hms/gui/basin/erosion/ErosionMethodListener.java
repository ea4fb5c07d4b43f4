package hms.gui.basin.erosion;

import hms.model.basin.Subbasin2;
import hms.model.basin.ErosionMethodModelListener;
import hms.model.basin.erosion.ErosionMethod;

/**
 * Listens to the element's method change event
 *
 * @see ErosionEditorPanel
 */
class ErosionMethodListener extends ErosionMethodModelListener {

  final ErosionEditorPanel panel;

  /**
   * Ctor.
   *
   * @param panel The panel associated with this listener
   * @param element The model element associated with this listener
   */
  ErosionMethodListener(ErosionEditorPanel panel, Subbasin2 element) {
    super(element);
    this.panel = panel;
  }

  @Override
  public void onMethodChanged(ErosionMethod method) {
    // The combo is synced first, and then the method-specific panel is replaced with one for the
    // new method. The method argument is not used.
    panel.refreshErosionMethod();
    panel.rebuildMethodPanel();
  }
}
