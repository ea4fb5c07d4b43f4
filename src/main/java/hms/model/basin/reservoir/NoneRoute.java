package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.data.TimeSeriesRecord;

/**
 * No routing: the reservoir passes its inflow straight through, so the outflow of every step is
 * the inflow of that step and the pool stores nothing. The reservoir switches to this route when
 * its outflow is taken as given (updateRegulation).
 */
public class NoneRoute extends ReservoirRoute {

	public NoneRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
	}

	public NoneRoute(NoneRoute source, BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
		copyFrom(source);
	}

	/** 003's ReservoirElement makes its pass-through from the route it replaces. */
	public NoneRoute(RouteChange source, BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
		setRouteElement(source);
	}

	@Override
	public BasinOutflowType getMethod() {
		return BasinOutflowType.NONE;
	}

	@Override
	protected void initialize(double inflow0) {
		outflowSeries.setValue(0, inflow0);
		storageSeries.setValue(0, 0.0);
	}

	@Override
	protected void routeStep(int i, double dt) {
		outflowSeries.setValue(i, inflowSeries.getValue(i));
		storageSeries.setValue(i, 0.0);
	}

	/** Passing the inflow through needs no setting. */
	@Override
	public int validate() {
		return 0;
	}
}
