/*
 * Paired data listener on a PairedDataManager that refreshes the table views of pendingEditor when
 * a table is added, changed or renamed. All three callbacks dispatch on the event's PairedDataType
 * the same way: storage-outflow, elevation-area and elevation-storage tables each refresh only
 * their own table, while a stage-flow table refreshes its table and then the stage and routing
 * fields. Other types are ignored. dispose nulls pendingEditor, after which the caught
 * NullPointerException makes each callback do nothing.
 */
package hms.gui.editor;

import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

 class PairedDataListener2 extends PairedDataEditor {

	final ReservoirEditor editor;
	
	public PairedDataListener2(ReservoirEditor editor, ReservoirEditor currentEditor, PairedDataManager dataSource) {
		super(dataSource);
		this.editor = editor;
		this.pendingEditor = currentEditor;
	}
	
	/** @supplierCardinality 0..1 */
	private ReservoirEditor pendingEditor;
	
	@Override
	public void dispose() {
		super.dispose();
		pendingEditor = null;
	}

	@Override
	public void onTableAdded(PairedDataEvent event) {
		try {
			if ( event.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE) ) {
				pendingEditor.refreshOutflowTable();
			} else if ( event.getType().equals(PairedDataType.ELEVATION_AREA_TABLE) ) {
				pendingEditor.refreshElevationAreaTable();
			} else if ( event.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE) ) {
				pendingEditor.refreshElevationStorageTable();
			} else if ( event.getType().equals(PairedDataType.STAGE_FLOW_TABLE) ) {
				pendingEditor.refreshStageFlowTable();
				pendingEditor.refreshStageFields();
				pendingEditor.refreshRoutingFields();
			}
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onTableChanged(PairedDataEvent event) {
		try {
			if ( event.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE) ) {
				pendingEditor.refreshOutflowTable();
			} else if ( event.getType().equals(PairedDataType.ELEVATION_AREA_TABLE) ) {
				pendingEditor.refreshElevationAreaTable();
			} else if ( event.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE) ) {
				pendingEditor.refreshElevationStorageTable();
			} else if ( event.getType().equals(PairedDataType.STAGE_FLOW_TABLE) ) {
				pendingEditor.refreshStageFlowTable();
				pendingEditor.refreshStageFields();
				pendingEditor.refreshRoutingFields();
			}
		} catch (NullPointerException npe) {}
	}
	
	/**
	 * oldName is not consulted, so a rename is handled exactly like an add or change of a table of
	 * the same type.
	 */
	@Override
	public void onTableRenamed(String oldName, PairedDataEvent event) {
		try {
			if ( event.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE) ) {
				pendingEditor.refreshOutflowTable();
			} else if ( event.getType().equals(PairedDataType.ELEVATION_AREA_TABLE) ) {
				pendingEditor.refreshElevationAreaTable();
			} else if ( event.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE) ) {
				pendingEditor.refreshElevationStorageTable();
			} else if ( event.getType().equals(PairedDataType.STAGE_FLOW_TABLE) ) {
				pendingEditor.refreshStageFlowTable();
				pendingEditor.refreshStageFields();
				pendingEditor.refreshRoutingFields();
			}
		} catch (NullPointerException npe) {}
	}
	
}
