/*
 * Listener on a ReservoirStructureSource that forwards structure-level reservoir events to the
 * editor field, the afterEditor argument. Each callback calls one or more editor enable setters
 * with false. Compared with the outlet listener, it also handles storage refresh and table type
 * changes but not name or units events. dispose nulls editor, and the NullPointerException catch
 * in each callback then makes every event a no-op.
 */
package hms.gui.editor;

import hec.heclib.util.HecDouble;
import hms.model.basin.reservoir.OutflowType;
import hms.model.basin.reservoir.ReservoirStructureAdapter;
import hms.model.basin.reservoir.ReservoirStructureSource;
import hms.model.basin.reservoir.ReservoirValue;
import hms.model.data.PairedDataType;

/**
 * A listener for the Reservoir currently being edited.
 */
 class ReservoirStructureListener extends ReservoirStructureAdapter { 

	protected ReservoirEditor editor;
	
	public ReservoirStructureListener(ReservoirEditor currentEditor, ReservoirEditor afterEditor, ReservoirStructureSource source) {
		super(source);
		this.pendingEditor = currentEditor;
		this.editor = afterEditor;
	}
	
	final ReservoirEditor pendingEditor;
	
	@Override
	public void dispose() {
		super.dispose();
		editor = null;
	}
	
	@Override
	public void refreshOutflowFields() {
		try {
			editor.setStorageEnabled(false);
			editor.setOutflowEnabled(false);
		} catch (NullPointerException npe) {}
	}
	/**
	 * A storage change updates the storage controls and then the table controls.
	 */
	@Override
	public void refreshStorageFields() {
		try {
			editor.setStorageEnabled(false);
			editor.setTableEnabled(false);
		} catch (NullPointerException npe) {}
	}
	@Override
	public void refreshTableFields() {
		try {
			editor.setTableEnabled(false);
			editor.setOutflowEnabled(false);
			editor.setStageEnabled(false);
		} catch (NullPointerException npe) {}
	}
	@Override
	public void refreshStageFields() {
		try {
			editor.setStageEnabled(false);
		} catch (NullPointerException npe) {}
	}
	/**
	 * Besides the setters the other listeners call for an outflow type change, this one also calls
	 * setTableTypeEnabled, just before the value fields.
	 */
	@Override
	public void onOutflowTypeChanged(OutflowType method) {
		try {
			editor.setOutflowTypeEnabled(false);
			editor.setStageEnabled(false);
			editor.setTableEnabled(false);
			editor.setOutflowEnabled(false);
			editor.setStorageEnabled(false);
			editor.setTableTypeEnabled(false);
			editor.setValueFieldsEnabled(false);
		} catch (NullPointerException npe) {}
	}
	/**
	 * Only the table type selector is touched; the PairedDataType value is not forwarded.
	 */
	@Override
	public void onTableTypeChanged(PairedDataType type) {
		try {
			editor.setTableTypeEnabled(false);
		} catch (NullPointerException npe) {}
	}
	@Override
	public void onValueChanged(ReservoirValue key, HecDouble number) {
		try {
			editor.setValueFieldsEnabled(false);
		} catch (NullPointerException npe) {}
	}
	@Override
	public void onEnabledChanged(boolean enabled) {
		try {
			editor.setValueFieldsEnabled(false);
		} catch (NullPointerException npe) {}
	}
	
}
