package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.model.basin.ElementAdapter;

/**
 * 002's listener of the outlets of a reservoir's route: registered with the reservoir when made,
 * it tells a new route method as a new storage table type (onOutflowTypeChanged) and an outlet
 * added, removed or changed (a route event) as its outflow and table fields; a renamed reservoir
 * is onNameChanged. The callbacks do nothing here; a subclass overrides those it needs.
 */
public class ReservoirOutletAdapter extends ElementAdapter {

	public ReservoirOutletAdapter(ReservoirOutletSource source) {
		super(source.getReservoir());
	}

	@Override
	public void routeChanged(RouteChange route) {
		onOutflowTypeChanged(route == null ? null : route.getTableType());
	}

	@Override
	public void onRouteEvent(ReservoirEvent event) {
		refreshOutflowFields();
		refreshTableFields();
		refreshStageFields();
	}

	@Override
	public void onNameChange(String oldName, String newName) {
		onNameChanged(oldName);
	}

	public void refreshOutflowFields() {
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

	public void onNameChanged(String oldName) {
	}

	public void onUnitsSet(ParamRange event) {
	}

	public void onUnitsCleared(ParamRange event) {
	}
}
