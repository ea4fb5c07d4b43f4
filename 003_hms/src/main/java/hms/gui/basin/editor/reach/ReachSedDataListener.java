package hms.gui.basin.editor.reach;

import hms.model.data.DataModel;
import hms.model.data.DataModelListener;
import hms.model.data.DataRecord;

/////////////// ReachSedDataListener Class //////////////////////

class ReachSedDataListener extends DataModelListener {

    /**
     * Any data record that is added, removed or renamed reloads the grade curve selection. The
     * record itself is not inspected.
     */
    final ReachSedEditPanel panel;


    /////////////// Initializing Instance Data <<listener>> /////

    ReachSedDataListener(ReachSedEditPanel panel, DataModel dataModel) {
        super(dataModel);
        this.panel = panel;
    }


    /////////////// Responding to Listener Events //////////////

    @Override
    public void onDataAdded(DataRecord item) {
        panel.loadGradeCurve();
    }

    @Override
    public void onDataRemoved(DataRecord item) {
        panel.loadGradeCurve();
    }

    @Override
    public void onDataRenamed(String oldName, DataRecord item) {
        panel.loadGradeCurve();
    }

}
