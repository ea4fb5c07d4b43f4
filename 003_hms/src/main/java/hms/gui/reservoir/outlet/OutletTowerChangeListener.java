package hms.gui.reservoir.outlet;

import hms.model.basin.hydraulics.OutletStructure;
import hms.model.basin.hydraulics.OutletTower;
import hms.model.basin.hydraulics.OutletTowerListener;

/**
 * Rebuilds the outlet section when a level is removed from the tower.
 */
class OutletTowerChangeListener extends OutletTowerListener {

  final ReservoirOutletSection section;

  /**
   * @param section  our owner
   * @param receiver the node we're listening to
   */
  OutletTowerChangeListener(ReservoirOutletSection section, OutletTower receiver) {
    super(receiver);
    this.section = section;
  }

  /**
   * Rebuilds the level editor from getLevel with the same stored index, then relayouts. After a
   * removal it binds to whatever getLevel now returns for that index.
   */
  @Override
  public void onLevelRemoved(OutletStructure level) {
    section.createElementListener();
    section.refreshComponents();
  }
}
