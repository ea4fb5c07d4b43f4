package hms.gui.basin;

import hms.model.basin.CrossSectionShape;

/**
 * Shows the dimension rows the collector's shape uses: one for each shape, the second (side
 * slope) for a trapezoid only; a shape with no dimensions leaves the rows as they are.
 */
class CollectorVisibilityUpdater implements Runnable {

    final BasinCollectPanel owner;
    final CrossSectionShape shape;

    CollectorVisibilityUpdater(BasinCollectPanel owner, CrossSectionShape shape) {
        this.owner = owner;
        this.shape = shape;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        switch (shape) {
            case CIRCULAR, DEEP, RECTANGLE, TRIANGLE, TRAPEZOID -> {
                owner.dimensionLabel1.setVisible(true);
                owner.dimensionField1.setVisible(true);
                boolean side = shape == CrossSectionShape.TRAPEZOID;
                owner.dimensionLabel2.setVisible(side);
                owner.dimensionField2.setVisible(side);
            }
            default -> {
            }
        }
    }
}
