/*
 * Forwards each of four MUSLE model change events to the matching load method on its
 * MusleErosionPanel, so only the changed field is reloaded; the new value passed with the event is
 * ignored and read from the model again.
 */
package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.sediment.MusleModel;
import hms.model.basin.sediment.MusleModelListener;

/** Reloads the fields of a {@link MusleErosionPanel} when its MUSLE model changes */
class MusleListener extends MusleModelListener {

  /**
   * Panel whose fields are reloaded, set once in the constructor.
   */
  final MusleErosionPanel owner;

  MusleListener(MusleErosionPanel parent, MusleModel element) {
    super(element);
    this.owner = parent;
  }

  @Override
  public void onSlopeChanged(ParamRange newSlope) {
    owner.loadSlope();
  }

  @Override
  public void onErodibilityChanged(ParamRange newErodibility) {
    owner.loadErodibility();
  }

  @Override
  public void onCoverChanged(ParamRange coverValue) {
    owner.loadCover();
  }

  @Override
  public void onErosionControlChanged(ParamRange erosionControlValue) {
    owner.loadErosionControl();
  }
}
