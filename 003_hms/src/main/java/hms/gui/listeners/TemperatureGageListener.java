/*
 * Keeps a reach table panel's temperature gage choices in step with a gage manager. Only
 * temperature gage events act: an add refreshes the choices, a removal also replaces the removed
 * gage's name with the localized no-table placeholder, and a rename replaces the name passed as
 * aName with the gage's current name. Other gage types are ignored.
 */
package hms.gui.listeners;

import hms.Messages;
import hms.model.data.gage.ChangeSource;
import hms.model.data.GageType;
import hms.model.data.gage.GageListener;
import hms.model.data.GageManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the temperature gage choices of the reach table up to date when gages change.
 */
class TemperatureGageListener extends GageListener {

    protected ReachTablePanel target;
    final ReachTablePanel owner;

    public TemperatureGageListener(ReachTablePanel anOwner, ReachTablePanel aTarget, GageManager aGageMaster) {
        super(aGageMaster);
        owner = anOwner;
        target = aTarget;
    }

    //Listener methods  

    /**
     * Unregisters this listener.
     */
    @Override
    public void unregister() {
        super.unregister();
        // Once cleared, events that still arrive hit a null target; each handler catches the
        // NullPointerException and logs it as a warning.
        target = null;
    }

    @Override
    public void gageAdded(ChangeSource aChange) {
        try {
            if (aChange.getType().equals(GageType.TEMPERATURE_GAGE)) {
                target.refreshTemperatureGages();
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void gageRemoved(ChangeSource aChange) {
        try {
            if (aChange.getType().equals(GageType.TEMPERATURE_GAGE)) {
                target.refreshTemperatureGages();
                // The removed gage's name is given the localized placeholder as its replacement,
                // after the choice list is refreshed.
                target.replaceTemperatureGage(aChange.getName(), Messages.getString("Global_SedimentLinResReach_TableNoName"));
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void gageRenamed(String aName, ChangeSource aChange) {
        try {
            if (aChange.getType().equals(GageType.TEMPERATURE_GAGE)) {
                target.refreshTemperatureGages();
                // aName is the name to replace and aChange.getName() supplies its replacement.
                target.replaceTemperatureGage(aName, aChange.getName());
            }
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

}
