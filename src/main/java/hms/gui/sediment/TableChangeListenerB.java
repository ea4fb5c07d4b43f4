package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;
import hms.model.data.GageType;

/**
 * Keeps the temperature gage choices of the Fischer reach table in step with the gage manager:
 * a temperature gage added, removed or renamed rebuilds the choices, and the rows naming a removed
 * or renamed gage follow it (a removed one becomes the no-gage text).
 */
class TableChangeListenerB extends DataListenerAdapter {

    private SedimentTablePanel panel;
    final SedimentTablePanel owner;

    TableChangeListenerB(SedimentTablePanel owner, SedimentTablePanel panel, GageManager gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void gageAdded(DataGage gage) {
        if (panel != null && gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
            panel.refreshTemperatureGages();
        }
    }

    @Override
    public void gageRemoved(DataGage gage) {
        if (panel != null && gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
            panel.refreshTemperatureGages();
            panel.replaceTemperatureGage(gage.getName(), Messages.getString("Global_SedimentFischersReach_TableNoName"));
        }
    }

    @Override
    public void gageRenamed(String oldName, DataGage gage) {
        if (panel != null && gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
            panel.refreshTemperatureGages();
            panel.replaceTemperatureGage(oldName, gage.getName());
        }
    }
}
