package hms.gui.editor;

import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataEvent;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

/**
 * Special listener for the ProgressionCurveEditor
 *
 */
class PairedDataListener extends PairedDataEditor {

    /**
     * The owning editor
     */
    final ProgressionCurveEditor owner;
    /**
     * Reference to the GUI component
     */
    private ProgressionCurveEditor editor;

    /**
     * Creates an instance of PairedDataListener
     *
     * @param editor The editor for this listener to interact with
     */
    public PairedDataListener(final ProgressionCurveEditor _owner, final ProgressionCurveEditor editor, final PairedDataManager pdm) {
        super(pdm);
        owner = _owner;
        this.editor = editor;
    }

    /**
     * Releases resources
     */
    @Override
    public void dispose() {
        super.dispose();
        // Once editor is null, later table events hit the caught NullPointerException and are
        // ignored.
        editor = null;
    }

    /**
     * Notified when a new table is added
     */
    @Override
    public void onTableAdded(PairedDataEvent pde) {
        try {
            // Only percent tables reach the editor; other paired data types are ignored. A null
            // event or type throws a NullPointerException, which is caught, and the event is
            // dropped.
            if( pde.getType().equals( PairedDataType.PERCENT_TABLE ) ) {
                editor.refreshPercentTables();
            }
        } catch (NullPointerException e) {
            return;
        }        
    }

    /**
     * Notified when a table is removed
     */
    @Override
    public void onTableRemoved(PairedDataEvent pde) {
        try {
            if( pde.getType().equals( PairedDataType.PERCENT_TABLE ) ) {
                editor.refreshPercentTables();
            }
        } catch (NullPointerException e) {
            return;
        }        
    }

    /**
     * A rename triggers the same full percent-table refresh as an add or remove. newName is not
     * used.
     */
    @Override
    public void onTableRenamed(String newName, PairedDataEvent pde) {
        try {
            if( pde.getType().equals( PairedDataType.PERCENT_TABLE ) ) {
                editor.refreshPercentTables();
            }
        } catch (NullPointerException e) {
            return;
        }   
    }
}
