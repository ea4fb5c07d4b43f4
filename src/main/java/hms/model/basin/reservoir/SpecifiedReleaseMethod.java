package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.ObservedSedimentGage;
import hms.model.basin.ReservoirElement;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Specified release: the pool releases the sediment load a sediment gage recorded. The recorded
 * total of a step is shared among the classes in the proportions of their inflow load (equally
 * when nothing came in); a step without a record releases nothing known (the inflow stays).
 */
public class SpecifiedReleaseMethod extends GrainShareMethod {
	private final ObservedSedimentGage releaseGage;

	public SpecifiedReleaseMethod(ReservoirElement reservoir) {
		super(reservoir);
		releaseGage = new ObservedSedimentGage(reservoir);
	}

	public SpecifiedReleaseMethod(SpecifiedReleaseMethod source, ReservoirElement reservoir) {
		super(source, reservoir);
		releaseGage = new ObservedSedimentGage(reservoir);
		releaseGage.setName(source.releaseGage.getName());
	}

	@Override
	public SedimentMethodType getMethodType() {
		return SedimentMethodType.SPECIFIED_RELEASE;
	}

	public String getReleaseGage() {
		return releaseGage.getName();
	}

	public void setReleaseGage(String name) {
		releaseGage.setName(name);
	}

	@Override
	public void readParameters(List<PropertyEntry> parameters) {
		for (PropertyEntry record : parameters) {
			if (!record.used && record.key.replace(" ", "").equalsIgnoreCase("SedimentReleaseGage")) {
				setReleaseGage(record.value);
				record.used = true;
			}
		}
		super.readParameters(parameters);
	}

	@Override
	public synchronized void writeDetails(PrintWriter writer) {
		super.writeDetails(writer);
		if (!releaseGage.getName().isEmpty()) {
			writer.println("     Sediment Release Gage: " + releaseGage.getName());
		}
	}

	@Override
	protected double release(TimeStep step, int n, double load, double totalLoad) {
		if (releaseGage.compute(getReservoir().getRun()) != 0) {
			return MISSING;
		}
		TimeSeriesRecord recorded = releaseGage.getObservedSeries();
		double total = recorded.getValue(step);
		if (total == MISSING) {
			return MISSING;
		}
		if (totalLoad > 0.0) {
			return load > 0.0 ? total * (load / totalLoad) / load : 0.0;
		}
		return 0.0;
	}
}
