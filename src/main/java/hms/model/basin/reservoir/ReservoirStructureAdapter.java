package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hms.model.basin.ElementAdapter;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.data.PairedDataType;

/**
 * 002's listener of the hydraulic structures of a reservoir's route: registered with the
 * reservoir when made, it tells a new route method as a new storage table type
 * (onOutflowTypeChanged), changed route settings as the storage and table fields, and a structure
 * of the route changed as its outflow fields. The callbacks do nothing here; a subclass overrides
 * those it needs.
 */
public class ReservoirStructureAdapter extends ElementAdapter {

	public ReservoirStructureAdapter(ReservoirStructureSource source) {
		super(source.getReservoir());
	}

	@Override
	public void routeChanged(RouteChange route) {
		onOutflowTypeChanged(route == null ? null : route.getTableType());
	}

	@Override
	public void routeParametersChanged() {
		refreshStorageFields();
		refreshTableFields();
	}

	@Override
	public void onHydraulicModel(HydraulicModel model) {
		refreshOutflowFields();
		refreshStageFields();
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

	public void onTableTypeChanged(PairedDataType type) {
	}

	public void onValueChanged(ReservoirValue key, HecDouble number) {
	}

	public void onEnabledChanged(boolean enabled) {
	}
}
