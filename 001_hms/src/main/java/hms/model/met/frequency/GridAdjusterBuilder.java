/*
 * Collects the reference raster name, target grid and shift distances for a SpatialGridAdjuster,
 * whose constructor reads these package-private fields directly.
 */
package hms.model.met.frequency;

import hms.terrain.raster.Grid;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

class GridAdjusterBuilder {
    String name;
    Grid grid;
    Quantity<Length> minDistance;
    Quantity<Length> maxDistance;

    GridAdjusterBuilder withName(String name) {
        this.name = name;
        return this;
    }

    GridAdjusterBuilder withGrid(Grid grid) {
        this.grid = grid;
        return this;
    }

    GridAdjusterBuilder withMinDistance(Quantity<Length> minDistance) {
        this.minDistance = minDistance;
        return this;
    }

    GridAdjusterBuilder withMaxDistance(Quantity<Length> maxDistance) {
        this.maxDistance = maxDistance;
        return this;
    }

    /**
     * Building computes every factor at once, so grid must already be set and the named raster
     * readable.
     */
    SpatialGridAdjuster build() {
        return new SpatialGridAdjuster(this);
    }
}
