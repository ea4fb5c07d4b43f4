/*
 * Follows temperature gage events from a GageManager and updates the SedimentController's
 * temperature combo and table names. Gages of any other type are ignored. Every handler refreshes
 * the combo before it touches names, and swallows a NullPointerException, such as one after
 * dispose.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;
import hms.model.data.GageType;

/**
 * a class to keep the panel up to date when the temperature gages change
 */
class TemperatureGageListener extends DataListenerAdapter {
    final SedimentController owner;
    /**
     * the panel to update
     */
    protected SedimentController panel;

    /**
     * constructor
     */
    public TemperatureGageListener(SedimentController parent, SedimentController sentPanel, GageManager sm) {
        super(sm);
        this.owner = parent;
        panel = sentPanel;
    }

    /**
     * clean up memory (e.g. listeners, etc)
     */
    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    /**
     * whenever the catalog changes, we need to update the temperature
     * combo
     */
    @Override
    public void onGageChanged(DataGage g) {
        try {
            // A plain change of a temperature gage only refreshes the combo; the table names stay
            // as they are.
            if (g.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshTemperatureCombo();
            }
        } catch (NullPointerException e) {
        }//synch error, ignore
    }

    /**
     * refreshes the temperature combo
     */
    @Override
    public void onGageAdded(DataGage g) {
        try {
            if (g.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshTemperatureCombo();
            }
        } catch (NullPointerException e) {
        }//synch error, ignore
    }

    /**
     * refreshes the temperature combo and replaces the gage name in the table with no name
     */
    @Override
    public void onGageRemoved(DataGage g) {
        try {
            if (g.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshTemperatureCombo();
                // On remove, any table entry equal to the removed gage's name is replaced with the
                // no-name text.
                panel.replaceTemperatureName(g.getName(), Messages.getString("Global_SedimentLinResReach_TableNoName"));
            }
        } catch (NullPointerException e) {
        }//synch error, ignore
    }

    /**
     * what to do when a gage is renamed
     */
    @Override
    public void onGageRenamed(String oldName, DataGage renamedGage) {
        try {
            if (renamedGage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                panel.refreshTemperatureCombo();
                // On rename, table entries holding oldName take the gage's new name, after the
                // combo has been refreshed.
                panel.replaceTemperatureName(oldName, renamedGage.getName());
            }
        } catch (NullPointerException e) {
        }//synchro error
    }
}
