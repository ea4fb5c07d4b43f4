/*
 * Receives parameter events for an outlet level and refreshes the matching row of the owning
 * OutletTowerEditor2. Each handler first compares the event's level index with the index of the
 * panel's level and returns early for any other level. It then calls one update method, which
 * reloads the row's value, and for the numeric fields its units, from the level. For example, an
 * event for level 2 reaching a panel whose level index is 1 returns without touching any field.
 */
package hms.gui.reservoir.outlet;

import hms.ParamRange;
import hms.model.basin.hydraulics.OutletListener;
import hms.model.basin.hydraulics.OutletStructure;

/**
 * Handles changes to the parameters of an outlet tower level.
 */
class OutletTowerParameterListener extends OutletListener {

  /**
   * The owning editor; its tower field supplies the index tested by every handler.
   */
  final OutletTowerEditor2 panel;

  /**
   * @param panel    our owner
   * @param receiver the node we're listening to
   */
  OutletTowerParameterListener(OutletTowerEditor2 panel, OutletStructure receiver) {
    // The base class gets the level before the panel is stored.
    super(receiver);
    this.panel = panel;
  }

  @Override
  public void onNumberOfOpeningsChanged(int eleIdx, int newValue) {
    // Events for other levels are ignored, so one panel only follows its own level.
    if (eleIdx != panel.tower.getIndex()) {
      return;
    }
    // Resets the spinner's value and baseline, so the row no longer reads as modified.
    panel.updateOpeningCount();
  }

  @Override
  public void onOpeningHeightChanged(int levelIdx, ParamRange oh) {
    if (levelIdx != panel.tower.getIndex()) {
      return;
    }
    // Reloads the text and units of the height row.
    panel.updateOpenHeight();
  }

  @Override
  public void onOpeningWidthChanged(int levelIdx, ParamRange ow) {
    if (levelIdx != panel.tower.getIndex()) {
      return;
    }
    panel.updateOpenWidth();
  }

  @Override
  public void onSillElevationChanged(int levelIdx, ParamRange sill) {
    if (levelIdx != panel.tower.getIndex()) {
      return;
    }
    panel.updateSillElev();
  }

  @Override
  public void onOrificeCoefficientChanged(int levelIdx, ParamRange orificeCoef) {
    if (levelIdx != panel.tower.getIndex()) {
      return;
    }
    panel.updateOrificeCoefficient();
  }

  @Override
  public void onWeirCoefficientChanged(int levelIdx, ParamRange wCoef) {
    if (levelIdx != panel.tower.getIndex()) {
      return;
    }
    panel.updateWeirCoefficient();
  }

}
