/*
 * Listener on a ReservoirElementSource that turns reservoir element events into calls on the
 * editor field, the ReservoirEditor passed as afterEditor. Field-refresh and type-change events
 * call groups of enable setters, each with false. Tailwater, units and table events pick one of
 * two editor calls by their boolean flag, and structure events pick the field panel to show from
 * the structure's StructureType. dispose clears editor, after which each callback catches the
 * resulting NullPointerException and does nothing.
 */
package hms.gui.editor;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.model.basin.reservoir.OutflowType;
import hms.model.basin.reservoir.ReservoirElementAdapter;
import hms.model.basin.reservoir.ReservoirElementSource;
import hms.model.basin.reservoir.ReservoirValue;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.StructureType;

/**
 * A listener for the Reservoir currently being edited.
 */
 class ReservoirElementListener extends ReservoirElementAdapter { 
	
	protected ReservoirEditor editor;
	
	public ReservoirElementListener(ReservoirEditor currentEditor, ReservoirEditor afterEditor, ReservoirElementSource source) {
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
	public void onStateChanged(boolean enabled) {
		try {
			editor.setStateEnabled(false);
		} catch (NullPointerException npe) {}
	}
	@Override
	public void refreshOutflowFields() {
		try {
			editor.setStorageEnabled(false);
			editor.setOutflowEnabled(false);
		} catch (NullPointerException npe) {}
	}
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
	 * An outflow type change touches the widest set of controls: the type selector first, then the
	 * stage, table, outflow, storage and value fields, in that order.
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

	/**
	 * isPrimary true updates the tailwater outflow fields and false the tailwater stage fields;
	 * the method value itself is not forwarded.
	 */
	@Override
	public void onTailwaterMethodChanged(boolean isPrimary, TailwaterMethod method) {
		try {
			if ( isPrimary ) {
				editor.setTailwaterOutflowFields(false);
			} else {
				editor.setTailwaterStageFields(false);
			}
		} catch (NullPointerException npe) {}
	}
	
	/**
	 * set true applies units on the editor and false clears them; the ParamRange is not passed on.
	 */
	@Override
	public void onUnitsChanged(boolean set, ParamRange event) {
		try {
			if ( set ) {
				editor.applyUnits();
			} else {
				editor.clearUnits();
			}
		} catch (NullPointerException npe) {}
	}

	/**
	 * storageOutflow true routes to enableTableName and false to disableTableName, both with
	 * false; oldName is not used.
	 */
	@Override
	public void onTableNameChanged(boolean storageOutflow, String oldName) {
		try {
			if ( storageOutflow ) {
				editor.enableTableName(false);
			} else {
				editor.disableTableName(false);
			}
		} catch (NullPointerException npe) {}
	}

	/**
	 * Same two-way split as onTableNameChanged, here between enableTable and disableTable; name is
	 * not used.
	 */
	@Override
	public void onTableEnabledChanged(boolean storageOutflow, String name) {
		try {
			if ( storageOutflow ) {
				editor.enableTable(false);
			} else {
				editor.disableTable(false);
			}
		} catch (NullPointerException npe) {}
	}
	
	/**
	 * The three spillway kinds share the spillway panel, orifice and culvert share the orifice
	 * panel, and both dam-top kinds use the level dam panel. The two breach kinds use the breach
	 * panel, while pump, gage release and tabular seepage each have their own; any other type
	 * shows nothing. A null structure or type ends in the NullPointerException catch.
	 */
	@Override
	public void onStructureChanged(HydraulicStructure structure) {
		try {
			StructureType type = structure.getType();
			if ( type.equals(StructureType.BROAD_CRESTED_SPILLWAY)  || 
				 type.equals(StructureType.OGEE_SPILLWAY) ||
				 type.equals(StructureType.RATING_CURVE_SPILLWAY) ) {
				editor.showSpillwayFields();
			} else if ( type.equals(StructureType.ORIFICE) || type.equals(StructureType.CULVERT) ) { 
				editor.showOrificeFields();
			} else if ( type.equals(StructureType.LEVEL_DAM_TOP) || type.equals(StructureType.NON_LEVEL_DAM_TOP) ) {
				editor.showLevelDamFields();
			} else if ( type.equals(StructureType.HEAD_DISCHARGE_PUMP) ) {
				editor.showHeadDischargePumpFields();
			} else if ( type.equals(StructureType.OVERTOP_BREACH)  ||
						 type.equals(StructureType.PIPING_BREACH) ) {
				editor.showBreachFields();
			} else if ( type.equals(StructureType.GAGE_RELEASE) ) {
				editor.showGageReleaseFields();
			} else if ( type.equals(StructureType.TABULAR_DAM_SEEPAGE) ) {
				editor.showTabularSeepageFields();
			}
		} catch (NullPointerException npe) {}
	}
	
	/**
	 * Uses the same type-to-panel mapping as onStructureChanged, so enabling or disabling a
	 * structure shows the same field group as changing it; both chains need the same update when a
	 * StructureType is added.
	 */
	@Override
	public void onStructureEnabledChanged(HydraulicStructure structure) {
		try {
			StructureType type = structure.getType();
			if ( type.equals(StructureType.BROAD_CRESTED_SPILLWAY)  || 
				 type.equals(StructureType.OGEE_SPILLWAY) ||
				 type.equals(StructureType.RATING_CURVE_SPILLWAY) ) {
				editor.showSpillwayFields();
			} else if ( type.equals(StructureType.ORIFICE) || type.equals(StructureType.CULVERT) ) { 
				editor.showOrificeFields();
			} else if ( type.equals(StructureType.LEVEL_DAM_TOP) || type.equals(StructureType.NON_LEVEL_DAM_TOP) ) {
				editor.showLevelDamFields();
			} else if ( type.equals(StructureType.HEAD_DISCHARGE_PUMP) ) {
				editor.showHeadDischargePumpFields();
			} else if ( type.equals(StructureType.OVERTOP_BREACH)  ||
						 type.equals(StructureType.PIPING_BREACH) ) {
				editor.showBreachFields();
			} else if ( type.equals(StructureType.GAGE_RELEASE) ) {
				editor.showGageReleaseFields();
			} else if ( type.equals(StructureType.TABULAR_DAM_SEEPAGE) ) {
				editor.showTabularSeepageFields();
			}
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onSpillwayChanged(Spillway spillway) {
		try {
			editor.refreshSpillwayFields();
		} catch (NullPointerException npe) {}
	}
	
}
