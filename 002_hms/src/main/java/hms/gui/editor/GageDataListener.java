/*
 * Data listener on a GageManager that refreshes gage-related fields of pendingEditor when a gage
 * is added, changed or renamed. A stage gage refreshes both the stage gage and stage structure
 * fields, a flow gage only the flow gage fields, and any other gage type does nothing. dispose
 * nulls pendingEditor; from then on the caught NullPointerException makes each callback silent,
 * and the same catch covers a gage whose type is null.
 */
package hms.gui.editor;

import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;
import hms.model.data.DataGage;
import hms.model.data.GageType;

 class GageDataListener extends DataListenerAdapter { 
	
	final ReservoirEditor editor;
	
	public GageDataListener(ReservoirEditor editor, ReservoirEditor currentEditor, GageManager dataSource) {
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
	public void onGageAdded(DataGage newGage) {
		try {
			if ( newGage.getGageType().equals(GageType.STAGE_GAGE) ) {
				pendingEditor.refreshStageGageFields();
				pendingEditor.refreshStageStructureFields();
			} else if ( newGage.getGageType().equals(GageType.FLOW_GAGE) ) {
				pendingEditor.refreshFlowGageFields();
			}
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onGageChanged(DataGage changedGage) {
		try {
			if ( changedGage.getGageType().equals(GageType.STAGE_GAGE) ) {
				pendingEditor.refreshStageGageFields();
				pendingEditor.refreshStageStructureFields();
			} else if ( changedGage.getGageType().equals(GageType.FLOW_GAGE) ) {
				pendingEditor.refreshFlowGageFields();
			}
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onGageRenamed(String oldName, DataGage newGage) {
		try {
			if ( newGage.getGageType().equals(GageType.STAGE_GAGE) ) {
				pendingEditor.refreshStageGageFields();
				pendingEditor.refreshStageStructureFields();
			} else if ( newGage.getGageType().equals(GageType.FLOW_GAGE) ) {
				pendingEditor.refreshFlowGageFields();
			}
		} catch (NullPointerException npe) {}
	}
}
