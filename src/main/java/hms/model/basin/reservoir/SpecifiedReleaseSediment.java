package hms.model.basin.reservoir;

import hms.model.basin.ObservedSedimentGage;
import hms.model.basin.Reservoir;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.gage.ChangeSource;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;

/**
 * Specified release: the pool releases the sediment load a sediment gage recorded. The recorded
 * total of a period is shared among the classes by the gradation curve when one is named, else in
 * the proportions of the inflow load of that period (equally when nothing came in); a period
 * without a record releases a missing load.
 */
public class SpecifiedReleaseSediment extends GageSedimentMethod {
	private final ObservedSedimentGage releaseGage;
	/** Tells the reservoir of changes to the release gage's data; null while no such gage exists. */
	private ReservoirDataWatcher gageWatcher;

	public SpecifiedReleaseSediment(Reservoir reservoir) {
		super(reservoir);
		releaseGage = new ObservedSedimentGage(reservoir);
	}

	public SpecifiedReleaseSediment(SpecifiedReleaseSediment source, Reservoir reservoir) {
		this(reservoir);
		copyFrom(source);
	}

	@Override
	public SedimentMethodType getMethod() {
		return SedimentMethodType.SPECIFIED_RELEASE;
	}

	@Override
	protected void copySettings(ReservoirSediment source) {
		super.copySettings(source);
		setReleaseGage(((SpecifiedReleaseSediment) source).releaseGage.getName());
	}

	public String getReleaseGage() {
		return releaseGage.getName();
	}

	public void setReleaseGage(String name) {
		releaseGage.setName(name);
		watchReleaseGage();
	}

	/** Watches the project's sediment gage of the release gage's name (none when there is no such gage). */
	private void watchReleaseGage() {
		if (gageWatcher != null) {
			gageWatcher.dispose();
			gageWatcher = null;
		}
		String name = releaseGage.getName();
		DataGage gage = name == null || name.isEmpty() ? null : ModelRegistry.findSeries(name, GageType.SEDIMENT_LOAD);
		if (gage != null) {
			gageWatcher = new ReservoirDataWatcher(this, new ChangeSource(gage));
		}
	}


	@Override
	public String getGageName() {
		String name = releaseGage.getName();
		return name == null ? "" : name;
	}

	@Override
	protected void changeGage(String name) {
		setReleaseGage(name);
	}

	@Override
	public int compute(boolean defer) {
		releaseGage.setValid(false);
		return super.compute(defer);
	}

	@Override
	protected double release(int i, int grade, double inflowLoad, double totalInflow) {
		if (releaseGage.compute(reservoir.getRun()) != 0) {
			return MISSING;
		}
		TimeSeriesRecord recorded = releaseGage.getObservedSeries();
		double total = i < recorded.size() ? recorded.getValue(i) : MISSING;
		if (total == MISSING) {
			return MISSING;
		}
		if (getErosionParameters().isEnabled()) {
			// the curve's shares of the scale's grades, so that the whole record is released
			double[] fractions = getErosionParameters().getFractions();
			double sum = 0.0;
			for (double f : fractions) {
				sum += f;
			}
			if (sum > 0.0 && grade < fractions.length) {
				return total * fractions[grade] / sum;
			}
		}
		if (totalInflow != MISSING && totalInflow > 0.0) {
			return total * inflowLoad / totalInflow;
		}
		int classes = reservoir.getComputeSettings().getClassCount();
		return classes > 0 ? total / classes : MISSING;
	}

	@Override
	public int validate(Reservoir owner) {
		return releaseGage.isEnabled() && releaseGage.getGageData() != null ? 0 : 1;
	}

	@Override
	public int countValues(String oldName, String newName, GageType type) {
		if (type == GageType.SEDIMENT_LOAD && sameName(releaseGage.getName(), oldName)) {
			releaseGage.setName(newName);
			return 1;
		}
		return 0;
	}

	@Override
	public int countValuesByName(String name, GageType type) {
		if (type == GageType.SEDIMENT_LOAD && sameName(releaseGage.getName(), name)) {
			releaseGage.setName("");
			return 1;
		}
		return 0;
	}

	private static boolean sameName(String a, String b) {
		return a != null && b != null && !a.isEmpty()
				&& DataComparators.nameComparator().compare(a, b) == 0;
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		if (releaseGage.isEnabled()) {
			writer.println("     Sediment Gage: " + releaseGage.getName());
		}
		getErosionParameters().writeSummary(writer);
	}

	@Override
	protected boolean readRecord(String key, String value) {
		if (key.equalsIgnoreCase("SedimentGage")) {
			setReleaseGage(value);
			return true;
		}
		if (key.equalsIgnoreCase("GradationCurveName")) {
			getErosionParameters().setCurveName(value);
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		if (gageWatcher != null) {
			gageWatcher.dispose();
			gageWatcher = null;
		}
		releaseGage.dispose();
		super.dispose();
	}
}
