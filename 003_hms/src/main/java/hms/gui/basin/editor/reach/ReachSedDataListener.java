/*
 * Watches the paired-data manager and reloads the grade-curve table name in a ReachSedEditPanel
 * whenever a table is added, removed or renamed. The panel creates this listener with the
 * registry's manager and detaches it in dispose.
 */
package hms.gui.basin.editor.reach;

import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataEvent;
import hms.model.data.paired.PairedDataManager;

/////////////// ReachSedDataListener Class //////////////////////

class ReachSedDataListener extends PairedDataEditor {

    final ReachSedEditPanel panel;


    /////////////// Initializing Instance Data <<listener>> /////

    ReachSedDataListener(ReachSedEditPanel panel, PairedDataManager dataModel) {
        super(dataModel);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events //////////////

    @Override
    public void onDataAdded(PairedDataEvent item) {
        // Each event resets the grade table to the reach's stored table name, so the table chooser
        // is refreshed against the current data.
        panel.loadGradeCurve();
    }

    @Override
    public void onDataRemoved(PairedDataEvent item) {
        panel.loadGradeCurve();
    }

    @Override
    public void onDataRenamed(String oldName, PairedDataEvent item) {
        // A rename is handled the same way as an add or a remove; oldName is not used.
        panel.loadGradeCurve();
    }

}
