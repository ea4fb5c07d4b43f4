/*
 * Rebuilds the collector tab's shape choices as a new combo model: four shapes, plus a deep option
 * unless the basin data disables it, sorted alphabetically.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataComparators;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** Fills the shape list of a collector tab again, as the tab fills it when it is built. */
class ShapeListUpdater implements Runnable {

    final BasinCollectPanel owner;

    ShapeListUpdater(BasinCollectPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Once the owner tab is released, run leaves its combo as it is.
        if (owner.released) {
            return;
        }
        Vector<String> shapeNames = new Vector<>();
        shapeNames.add(Messages.get("TKW_Collect_Circle_L"));
        shapeNames.add(Messages.get("TKW_Collect_Rect_L"));
        shapeNames.add(Messages.get("TKW_Collect_Trap_L"));
        shapeNames.add(Messages.get("TKW_Collect_Trian_L"));
        // With deep disabled, the new model holds exactly four entries.
        if (!owner.basinData.isDeepDisabled()) {
            shapeNames.add(Messages.get("TKW_Collect_Deep_L"));
        }
        // The sort runs after the optional add, so the deep option takes its alphabetical place
        // rather than the last one.
        Collections.sort(shapeNames, DataComparators.alphabetical());
        owner.shapeCombo.setModel(new DefaultComboBoxModel<>(shapeNames));
    }
}
