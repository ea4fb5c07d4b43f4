package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.sediment.TailwaterListener;
import hms.model.basin.sediment.TailwaterMethod;

/**
 * 002's listener of the reservoir an editor edits: registered with the reservoir (and with its
 * tailwaters) when made, it tells the reservoir's changes as the fields they touch. A new route
 * method is a new storage table type (onOutflowTypeChanged) with its storage and outflow fields;
 * changed route settings refresh the table and stage fields, and a changed table type is told
 * again; a hydraulic structure of the route, a tailwater method, the tailwater's fixed
 * stage and rating curve each have their callback. The callbacks do nothing here; a subclass
 * overrides those it needs. dispose takes it off the reservoir.
 */
public class ReservoirElementAdapter extends ElementAdapter {

	private final TailwaterListener tailwater;

	private OutflowType tableType;

	public ReservoirElementAdapter(ReservoirElementSource source) {
		super(source.getReservoir());
		RouteChange route = source.getReservoir().getRouteElement();
		tableType = route == null ? null : route.getTableType();
		tailwater = new TailwaterListener(ReservoirBasin.of(source.getReservoir())) {
			@Override
			public void onTailwaterTypeChanged(boolean main, TailwaterMethod method) {
				onTailwaterMethodChanged(main, method);
			}

			@Override
			public void onFixedStageChanged(boolean main, ParamRange stage) {
				onValueChanged(main ? ReservoirValue.TAILWATER_FIXED_STAGE : ReservoirValue.AUX_TAILWATER_FIXED_STAGE,
						stage == null ? null : stage.toHecDouble());
			}

			@Override
			public void onRatingCurveChanged(boolean main, String table) {
				onTableNameChanged(false, table);
			}
		};
	}

	@Override
	public void dispose() {
		super.dispose();
		tailwater.detach();
	}

	@Override
	public void routeChanged(RouteChange route) {
		tableType = route == null ? null : route.getTableType();
		onOutflowTypeChanged(tableType);
		refreshStorageFields();
		refreshOutflowFields();
	}

	@Override
	public void routeParametersChanged() {
		RouteChange route = element instanceof ReservoirElement r ? r.getRouteElement() : null;
		OutflowType type = route == null ? null : route.getTableType();
		if (type != tableType) {
			tableType = type;
			onOutflowTypeChanged(type);
		}
		refreshTableFields();
		refreshStageFields();
	}

	@Override
	public void onHydraulicModel(HydraulicModel model) {
		if (model instanceof HydraulicStructure structure) {
			onStructureChanged(structure);
		}
	}

	public void onStateChanged(boolean enabled) {
	}

	public void refreshOutflowFields() {
	}

	public void refreshStorageFields() {
	}

	public void refreshTableFields() {
	}

	public void refreshStageFields() {
	}

	public void onOutflowTypeChanged(OutflowType method) {
	}

	public void onValueChanged(ReservoirValue key, HecDouble number) {
	}

	public void onEnabledChanged(boolean enabled) {
	}

	/** The method of the main (isPrimary) or auxiliary tailwater. */
	public void onTailwaterMethodChanged(boolean isPrimary, TailwaterMethod method) {
	}

	/** The units of the reservoir's values were set (true) or cleared. */
	public void onUnitsChanged(boolean set, ParamRange event) {
	}

	/** A table of the reservoir was renamed: the storage-outflow table (true) or another. */
	public void onTableNameChanged(boolean storageOutflow, String oldName) {
	}

	public void onTableEnabledChanged(boolean storageOutflow, String name) {
	}

	public void onStructureChanged(HydraulicStructure structure) {
	}

	public void onStructureEnabledChanged(HydraulicStructure structure) {
	}

	public void onSpillwayChanged(Spillway spillway) {
	}
}
