/*
 * Forwards outlet tower events to the owning OutletTowerEditor, with each event calling a single
 * refresh method on it. Adding, replacing and removing a level all lead to the same
 * refreshLevelCount call, and each parameter event refreshes its own field.
 */
package hms.gui.reservoir.outlet;

import hms.ParamRange;
import hms.model.basin.hydraulics.OutletStructure;
import hms.model.basin.hydraulics.OutletTower;
import hms.model.basin.hydraulics.OutletTowerListener;

/**
 * Handles changes to the outlet tower.
 */
class OutletTowerDataListener extends OutletTowerListener {

  final OutletTowerEditor owner;

  /**
   * @param panel    our owner
   * @param receiver the node we're listening to
   */
  OutletTowerDataListener(OutletTowerEditor panel, OutletTower receiver) {
    // The base class gets the tower before the owner is stored.
    super(receiver);
    this.owner = panel;
  }

  @Override
  public void onLevelAdded(OutletStructure level) {
    // The count is refreshed whatever level was added.
    owner.refreshLevelCount();
  }

  @Override
  public void onLevelReplaced(OutletStructure level) {
    owner.refreshLevelCount();
  }

  @Override
  public void onLevelRemoved(OutletStructure level) {
    owner.refreshLevelCount();
  }

  @Override
  public void onBaseElevChanged(ParamRange tiVal) {
    owner.refreshBaseElev();
  }

  @Override
  public void onCrossSectionAreaChanged(ParamRange crossSectionArea) {
    owner.refreshCrossSectionArea();
  }

  @Override
  public void onBaseOrificeAreaChanged(ParamRange aoVal) {
    owner.refreshBaseOrificeArea();
  }

  @Override
  public void onBaseOrificeCoeffChanged(ParamRange coVal) {
    owner.refreshBaseOrificeCoeff();
  }

  @Override
  public void onConductivityChanged(ParamRange conductivity) {
    owner.refreshConductivity();
  }

}
