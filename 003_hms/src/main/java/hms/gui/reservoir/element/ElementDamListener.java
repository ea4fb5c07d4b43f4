package hms.gui.reservoir.element;

import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.EvaporationMethod;
import hms.model.basin.reservoir.ReservoirChangeListener;
import hms.model.basin.reservoir.RouteElement;

/**
 * A listener to monitor changes to the Dam for the Element.
 */
class ElementDamListener extends ReservoirChangeListener {

  final ElementReservoirEditor editor;

  /**
   * @param editor   our owner
   * @param receiver the node we're listening to
   */
  ElementDamListener(ElementReservoirEditor editor, RouteElement receiver) {
    super(receiver);
    this.editor = editor;
  }

  /**
   * Notifies the adaptive flag was changed on the element.
   *
   * @param newVal the new value for the flag
   */
  @Override
  public void handleEnabled(boolean newVal) {
    // newVal is not used. The editor re-reads the flag from the element.
    editor.updateAdaptiveSelection();
  }

  /**
   * Adding and removing both refresh only the row matching the structure's type.
   */
  @Override
  public void handleDamAdded(HydraulicModel ird) {
    notifyOutletChanged(ird);
  }

  @Override
  public void handleDamRemoved(HydraulicModel ird) {
    notifyOutletChanged(ird);
  }

  @Override
  public void handleEvaporation(EvaporationMethod newVal) {
    // newVal is not used. The editor re-reads through hasEvaporation.
    editor.updateEvaporation();
  }

  private void notifyOutletChanged(HydraulicModel ird) {
    // A null model changes no row.
    if (ird == null) {
      return;
    }
    // Types not listed below change no row. The update methods re-baseline, so these refreshes are
    // not reported as user edits.
    StructureType type = ird.getType();
    if (type.equals(StructureType.ORIFICE)) {
      editor.updateOutletCount();
    }
    if (type.equals(StructureType.BROAD_CRESTED_SPILLWAY)) {
      editor.updateSpillwayCount();
    }
    if (type.equals(StructureType.LEVEL_DAM_TOP)) {
      editor.updateDamTopCount();
    }
    if (type.equals(StructureType.HEAD_DISCHARGE_PUMP)) {
      editor.updatePumpCount();
    }
    if (type.equals(StructureType.OVERTOP_BREACH)) {
      editor.updateDamBreak();
    }
    if (type.equals(StructureType.TABULAR_DAM_SEEPAGE)) {
      editor.updateDamSeepage();
    }
    if (type.equals(StructureType.GAGE_RELEASE)) {
      editor.updateAddRelease();
    }
  }

}
