package hms.gui.basin;

import hms.Messages;
import hms.model.basin.CrossSectionShape;

/**
 * Selects the collector's shape in its tab's shape list and records it as the list's choice; a
 * deep collector shows as a rectangle while deep shapes are not offered, and a shape with no
 * label as a trapezoid (the tab's syncShapeSelection, queued).
 */
class CollectorShapeUpdater implements Runnable {

    final BasinCollectPanel owner;
    final CrossSectionShape shape;
    final boolean deepDisabled;

    CollectorShapeUpdater(BasinCollectPanel owner, CrossSectionShape shape, boolean deepDisabled) {
        this.owner = owner;
        this.shape = shape;
        this.deepDisabled = deepDisabled;
    }

    @Override
    public void run() {
        // The panel may have been released after this task was queued.
        if (owner.released) {
            return;
        }
        String label = switch (shape) {
            case CIRCULAR -> Messages.get("TKW_Collect_Circle_L");
            case DEEP -> deepDisabled ? Messages.get("TKW_Collect_Rect_L") : Messages.get("TKW_Collect_Deep_L");
            case TRIANGLE -> Messages.get("TKW_Collect_Trian_L");
            case RECTANGLE -> Messages.get("TKW_Collect_Rect_L");
            default -> Messages.get("TKW_Collect_Trap_L");
        };
        owner.shapeCombo.setSelectedItem(label);
        owner.shapeCombo.setChoice(label);
    }
}
