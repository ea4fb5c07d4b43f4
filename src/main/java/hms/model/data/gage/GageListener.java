package hms.model.data.gage;

import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;

/**
 * Hears of the gages of a gage manager being added, removed and renamed, each change told as the
 * change source of the gage (its name and type). Subclasses override the changes they use.
 */
public class GageListener extends DataListenerAdapter {

    public GageListener(GageManager manager) {
        super(manager);
    }

    @Override
    public void gageAdded(DataGage gage) {
        gageAdded(new ChangeSource(gage));
    }

    @Override
    public void gageRemoved(DataGage gage) {
        gageRemoved(new ChangeSource(gage));
    }

    @Override
    public void gageRenamed(String oldName, DataGage gage) {
        gageRenamed(oldName, new ChangeSource(gage));
    }

    public void gageAdded(ChangeSource change) {
    }

    public void gageRemoved(ChangeSource change) {
    }

    public void gageRenamed(String oldName, ChangeSource change) {
    }
}
