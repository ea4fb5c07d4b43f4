/*
 * Refreshes a GageSedimentEditor's gage field whenever the sediment method reports a new gage,
 * ignoring the name passed in and re-reading it.
 */
package hms.gui.reservoir.editor;

import hms.model.basin.reservoir.GageChangeListener;
import hms.model.basin.reservoir.SedimentMethod;

class GageListener extends GageChangeListener {

    final GageSedimentEditor owner;

    GageListener(GageSedimentEditor editor, SedimentMethod method) {
        owner = editor;
        super(method);
    }

    @Override
    public void onGageChanged(String name) {
        owner.refreshGage();
    }

}
