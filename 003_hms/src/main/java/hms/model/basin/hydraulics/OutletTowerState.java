package hms.model.basin.hydraulics;

import java.time.LocalDateTime;

/**
 * The state of an {@link OutletTower}.
 */
class OutletTowerState {
    /**The inflow to the tower.*/
    double inflow;
    /**The outflow from the tower.*/
    double outflow;
    /**The storage in the tower.*/
    double storage;
    /**The water level.*/
    double waterLevel;
    /**The reference water surface elevation.*/
    double surfaceElevation;
    /**The head above the base elevation.*/
    double head;
    /**The time.*/
    LocalDateTime time;

    /*Package Private Members*/

    /**Constructs this OutletTowerState.*/
    OutletTowerState() {}

    /**Copy-constructs this OutletTowerState.
     * @param copyMe the OutletTowerState to be copied.*/
    OutletTowerState(OutletTowerState copyMe) {
        // Used to take snapshots of initialState or nextState, so iterating on currentState leaves
        // the originals unchanged.
        this.copyFrom(copyMe);
    }

    /**Copies the specified OutletTowerState into this OutletTowerState.
     * @param otherState the OutletTowerState to be copied into this OutletTowerState.*/
    final void copyFrom(OutletTowerState otherState) {
        // Copies each field in turn. time is shared by reference, and LocalDateTime is immutable,
        // so the two states cannot change each other through it.
        this.inflow = otherState.inflow;
        this.outflow = otherState.outflow;
        this.storage = otherState.storage;
        this.waterLevel = otherState.waterLevel;
        this.surfaceElevation = otherState.surfaceElevation;
        this.head = otherState.head;
        this.time = otherState.time;
    }
}
