/*
 * Reacts to gage manager events for temperature gages by having the panel rebuild its gage
 * choices. On removal or rename it also passes the old gage name to the panel, with the no-name
 * label or the new name as its replacement. Events for other gage types are ignored.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;
import hms.model.data.GageType;

/* Keeps the panel's temperature gage choices in step with the gage manager. */
class TemperatureGageListener2 extends DataListenerAdapter {
    protected SedimentReachPanel panel;

    final SedimentReachPanel owner;

    public TemperatureGageListener2(SedimentReachPanel owner, SedimentReachPanel panel, GageManager gageManager) {
        super(gageManager);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the panel makes later events hit a null reference; the catch blocks swallow
        // that NullPointerException, so events after disposal do nothing.
        this.panel = null;
    }

    @Override
    public void gageAdded(DataGage dataGage) {
        try {
            if (dataGage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                this.panel.refreshTemperatureGages();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void gageRemoved(DataGage dataGage) {
        try {
            if (dataGage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                this.panel.refreshTemperatureGages();
                // The removed gage's name is passed with the no-name label as its replacement,
                // after the choices have been rebuilt.
                this.panel.replaceTemperatureGage(dataGage.getName(), Messages.getString("Global_SedimentNONEReach_TableNoName"));
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void gageRenamed(String str, DataGage dataGage) {
        try {
            if (dataGage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                this.panel.refreshTemperatureGages();
                this.panel.replaceTemperatureGage(str, dataGage.getName());
            }
        } catch (NullPointerException e) {
        }
    }
}
