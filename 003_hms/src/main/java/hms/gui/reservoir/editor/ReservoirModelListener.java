/*
 * When a reservoir's sediment method changes, updates the SedMethodPanel's method combo box first
 * and then replaces its method editor with one built for the new method.
 */
package hms.gui.reservoir.editor;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.SedimentMethod;

class ReservoirModelListener extends ElementAdapter {

    final SedMethodPanel owner;

    ReservoirModelListener(SedMethodPanel panel, ReservoirElement element) {
        owner = panel;
        super(element);
    }

    @Override
    public void onModelChanged(SedimentMethod method) {
        owner.loadMethod();
        owner.rebuildEditor();
    }

}
