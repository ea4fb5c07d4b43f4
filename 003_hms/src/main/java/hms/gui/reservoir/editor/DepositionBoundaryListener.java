/*
 * Passes a sediment method's capacity and deposition shape changes on to a DynamicCapacityPanel. A
 * capacity change refreshes the whole method; a shape change refreshes only the entry for the
 * reported grain type.
 */
package hms.gui.reservoir.editor;

import hms.model.basin.reservoir.DepositionShape;
import hms.model.basin.reservoir.SedimentListener;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.sediment.GrainType;

class DepositionBoundaryListener extends SedimentListener {

    final DynamicCapacityPanel owner;

    DepositionBoundaryListener(DynamicCapacityPanel panel, SedimentMethod element) {
        owner = panel;
        super(element);
    }

    @Override
    public void onCapacityChanged(boolean visible) {
        owner.refreshMethod();
    }

    @Override
    public void onDepositionShapeChanged(GrainType type, DepositionShape value) {
        owner.refreshGrain(type);
    }

}
