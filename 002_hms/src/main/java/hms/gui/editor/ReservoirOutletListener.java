/*
 * Listener on a ReservoirOutletSource that forwards outlet events to the editor field, the
 * afterEditor argument. Refresh, outflow-type, value and enabled events call the editor's enable
 * setters with false, and a name change calls setNameEnabled(false). Units being set or cleared
 * call updateUnitsSet or updateUnitsCleared. dispose clears editor, and later callbacks then end
 * in the caught NullPointerException and do nothing.
 */
package hms.gui.editor;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.model.basin.reservoir.OutflowType;
import hms.model.basin.reservoir.ReservoirOutletAdapter;
import hms.model.basin.reservoir.ReservoirOutletSource;
import hms.model.basin.reservoir.ReservoirValue;

class ReservoirOutletListener extends ReservoirOutletAdapter { 
	
	protected ReservoirEditor editor;
	
	public ReservoirOutletListener(ReservoirEditor currentEditor, ReservoirEditor afterEditor, ReservoirOutletSource source) {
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
	 * Calls the same ordered setters as the element listener's outflow type handler: type
	 * selector, stage, table, outflow, storage, then value fields.
	 */
	@Override
	public void onOutflowTypeChanged(OutflowType method) {
		try {
			editor.setOutflowTypeEnabled(false);
			editor.setStageEnabled(false);
			editor.setTableEnabled(false);
			editor.setOutflowEnabled(false);
			editor.setStorageEnabled(false);
			editor.setValueFieldsEnabled(false);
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
	@Override
	public void onNameChanged(String oldName) {
		try {
			editor.setNameEnabled(false);
		} catch (NullPointerException npe) {}
	}
	/**
	 * The ParamRange is not passed on to the editor, here or in onUnitsCleared.
	 */
	@Override
	public void onUnitsSet(ParamRange event) {
		try {
			editor.updateUnitsSet();
		} catch (NullPointerException npe) {}
	}
	@Override
	public void onUnitsCleared(ParamRange event) {
		try {
			editor.updateUnitsCleared();
		} catch (NullPointerException npe) {}
	}
}
