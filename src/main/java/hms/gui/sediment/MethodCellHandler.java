package hms.gui.sediment;

import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment2.BasinSediment;

/**
 * Follows the basin's sediment settings for a reach table: a new grade scale decides again which
 * of the table's per-grain cells may be edited. Released with the table.
 */
class MethodCellHandler extends SedimentListener {

    private SedimentTablePanel panel;
    final SedimentTablePanel owner;

    MethodCellHandler(SedimentTablePanel owner, SedimentTablePanel panel, BasinSediment sediment) {
        super(sediment.getSettings());
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void onGradeScale(BasinElement gradeScale) {
        if (panel != null && !panel.disposed) {
            panel.updateCellEditability();
        }
    }

    void release() {
        detach();
        panel = null;
    }
}
