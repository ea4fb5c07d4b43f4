package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * Brune's trap efficiency: the pool traps the share of the sediment given by Brune's median curve
 * of trap efficiency against the capacity-inflow ratio C/I (C the storage of the pool, I the
 * inflow volume of a year at the step's inflow), in Dendy's form E = 0.97^(0.19^log10(C/I)),
 * the same for every grain class. An empty pool or no inflow traps nothing and everything.
 */
public class BruneVariableTrap extends GrainShareMethod implements TrapSedimentMethod {
	private static final double SECONDS_PER_YEAR = 365.25 * 86400.0;

	public BruneVariableTrap(ReservoirElement reservoir) {
		super(reservoir);
	}

	public BruneVariableTrap(BruneVariableTrap source, ReservoirElement reservoir) {
		super(source, reservoir);
	}

	@Override
	public SedimentMethodType getMethodType() {
		return SedimentMethodType.BRUNE_VARIABLE_TRAP;
	}

	@Override
	protected double release(TimeStep step, int n, double load, double totalLoad) {
		ReservoirElement reservoir = getReservoir();
		RouteChange route = reservoir.getRouteElement();
		TimeSeriesRecord storageSeries = route == null ? null : route.getSeries(
				SeriesDescriptor.of(SeriesKind.STORAGE));
		double storage = storageSeries == null ? MISSING : storageSeries.getValue(step);
		double inflow = route == null ? MISSING : route.getInflowSeriesSource().getValue(step);
		if (storage == MISSING || inflow == MISSING) {
			return MISSING;
		}
		if (inflow <= 0.0) {
			return 0.0;
		}
		if (storage <= 0.0) {
			return 1.0;
		}
		// storage in thousands of m3 (SI) or acre-feet, inflow in m3/s or cfs
		double unit = reservoir.getUnitSystem() == 1 ? 43560.0 : 1000.0;
		double ratio = storage * unit / (inflow * SECONDS_PER_YEAR);
		double efficiency = Math.pow(0.97, Math.pow(0.19, Math.log10(ratio)));
		return 1.0 - efficiency;
	}
}
