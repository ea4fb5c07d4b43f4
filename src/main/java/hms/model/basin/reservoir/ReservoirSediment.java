package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.ConnectionLink;
import hms.model.basin.Reservoir;
import hms.model.basin.ReservoirElement;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.sediment.GrainType;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The sediment method of a reservoir (002 Reservoir): what part of the sediment load that enters
 * the pool leaves it. The inflow load, class by class and period by period, is the sum of the
 * loads of the elements linked into the reservoir; the method gives the load released for each
 * (release), the reservoir's own sediment load takes the releases, and the difference is kept as
 * the trapped load. A period whose inflow load is missing releases nothing and traps nothing.
 * <p>
 * A run asks for its periods (requestPeriods), reads the status (0: fill, negative: the method
 * cannot compute), fills them (fillPeriods) and commits the loads to the store (commit).
 * <p>
 * It is the 003 {@link SedimentMethod} of the reservoir as well (Reservoir.getSedimentElement), so
 * the reservoir sediment editors edit the method a run computes; its listeners hear of each
 * setting changed.
 */
public abstract class ReservoirSediment extends SedimentMethod {
	protected static final double MISSING = -3.4028234663852886E38;

	protected Reservoir reservoir;
	private SedimentLoadSeries trapped;
	private int periodIndex;
	private DataSet dataSource;
	private HecTime startTime;
	private HecTime endTime;
	private int interval;
	private int requestedPeriods;
	private int periodStatus;

	protected ReservoirSediment(Reservoir reservoir) {
		super(reservoir);
		this.reservoir = reservoir;
	}

	/**
	 * A method that also serves a plain 003 ReservoirElement (SedimentTrap), which computes it by
	 * its own steps (simulate) rather than by compute.
	 */
	protected ReservoirSediment(ReservoirElement element) {
		super(element);
		this.reservoir = element instanceof Reservoir owner ? owner : null;
	}

	protected ReservoirSediment(SedimentMethod source, ReservoirElement element) {
		super(source, element);
		this.reservoir = element instanceof Reservoir owner ? owner : null;
	}

	@Override
	public SedimentMethodType getMethodType() {
		return getMethod();
	}

	public abstract SedimentMethodType getMethod();

	/**
	 * The load of sediment class grade released in period i, for the inflow load of that class
	 * and period (not missing).
	 */
	protected abstract double release(int i, int grade, double inflowLoad, double totalInflow);

	/** Settings of a method of the same kind copied from the source (see copyFrom). */
	protected void copySettings(ReservoirSediment source) {
	}

	public void copyFrom(ReservoirSediment source) {
		if (source != null && source.getClass() == getClass()) {
			copySettings(source);
		}
	}

	// ----------------------------------------------------------------------------- compute

	private SedimentLoadSeries newLoad(SeriesKind kind) {
		SedimentLoadSeries load = new SedimentLoadSeries(reservoir.getComputeSettings(), SeriesTag.of(kind),
				DssDataType.PER_CUM);
		if (startTime != null) {
			load.setTimeWindow(startTime, endTime, interval);
		}
		load.setUnitSystem(reservoir.getUnitSystem());
		return load;
	}

	/** The load entering the reservoir: the sum of the loads of the elements linked into it. */
	protected SedimentLoadSeries inflowLoad() {
		SedimentLoadSeries inflow = newLoad(SeriesKind.COMBINED_SEDIMENT);
		inflow.clear();
		for (Object input : reservoir.getInputs()) {
			BasinElement from = ((ConnectionLink) input).getFrom();
			BasinElement4 upstream = from == null ? null : from.getCell();
			if (upstream != null && upstream.getSedimentLoad() != null) {
				inflow.add(upstream.getSedimentLoad());
			}
		}
		return inflow;
	}

	/** Routes the load of every period through the pool. Returns 0, or -1 without a load series. */
	public int compute(boolean defer) {
		SedimentLoadSeries released = reservoir.getSedimentLoad();
		if (released == null) {
			released = reservoir.createSedimentLoad();
		}
		if (startTime != null) {
			released.setTimeWindow(startTime, endTime, interval);
		}
		SedimentLoadSeries inflow = inflowLoad();
		trapped = newLoad(SeriesKind.BOTTOM_SEDIMENT);
		List<TimeSeriesRecord> in = inflow.getGrades();
		List<TimeSeriesRecord> out = released.getGrades();
		List<TimeSeriesRecord> kept = trapped.getGrades();
		TimeSeriesRecord inTotal = inflow.getLoadSeries();
		for (int g = 0; g < Math.min(in.size(), out.size()); g++) {
			for (int i = 0; i < in.get(g).size(); i++) {
				double load = in.get(g).getValue(i);
				if (load == MISSING) {
					out.get(g).setValue(i, MISSING);
					kept.get(g).setValue(i, MISSING);
					continue;
				}
				double r = release(i, g, load, inTotal.getValue(i));
				out.get(g).setValue(i, r);
				kept.get(g).setValue(i, r == MISSING ? MISSING : load - r);
			}
		}
		released.computeTotals();
		trapped.computeTotals();
		return 0;
	}

	public void requestPeriods(int periods) {
		requestedPeriods = periods;
		periodStatus = validate(reservoir) == 0 ? 0 : -1;
	}

	public int getPeriodStatus() {
		return periodStatus;
	}

	public int getRequestedPeriods() {
		return requestedPeriods;
	}

	public void fillPeriods(int elementIndex) {
		compute(false);
	}

	/** The computed loads are written to the store. */
	public void commit() {
		if (trapped != null) {
			trapped.complete();
		}
		if (reservoir.getSedimentLoad() != null) {
			reservoir.getSedimentLoad().complete();
		}
	}

	/** The trapped load, total and by class, as the results list it. */
	public List getSedimentData() {
		if (trapped == null) {
			trapped = newLoad(SeriesKind.BOTTOM_SEDIMENT);
		}
		return trapped.getSeriesList();
	}

	public int validate(Reservoir owner) {
		return 0;
	}

	// ----------------------------------------------------------------------------- settings

	public void setPeriodIndex(int index) {
		periodIndex = index;
	}

	public int getPeriodIndex() {
		return periodIndex;
	}

	public void setDataSource(DataSet source) {
		dataSource = source;
	}

	public DataSet getDataSource() {
		return dataSource;
	}

	public void updateTimes(HecTime start, HecTime end, int intervalMinutes) {
		startTime = new HecTime(start);
		endTime = new HecTime(end);
		interval = intervalMinutes;
		if (trapped != null) {
			trapped.setTimeWindow(start, end, intervalMinutes);
		}
	}

	/** The trapped load is stored under the element's name, C part BOTTOM-SEDIMENT. */
	public void updateRecord(String oldName, String qualifiedName, String newName) {
		if (trapped != null) {
			trapped.setPathname("", qualifiedName, SeriesKind.BOTTOM_SEDIMENT.name().replace('_', '-'), "");
		}
	}

	/** Renames references to a gage; the method has none unless it reads one. */
	public int countValues(String oldName, String newName, GageType type) {
		return 0;
	}

	public int countValuesByName(String name, GageType type) {
		return 0;
	}

	/** Renames references to a paired data table; the method has none unless it reads one. */
	public int countPairedValues(String oldName, String newName, PairedDataType type) {
		return 0;
	}

	public int countPairedValuesByName(String name, PairedDataType type) {
		return 0;
	}

	// ----------------------------------------------------------------------------- files

	public void writeData(PrintWriter writer) {
		writer.println("     Sediment Method: " + getMethod());
		writeParameters(writer);
		writeCapacity(writer);
	}

	/** The dynamic capacity settings of the editor, written while the capacity is updated. */
	private void writeCapacity(PrintWriter writer) {
		if (!isUpdateReservoirCapacity()) {
			return;
		}
		writer.println("     Update Reservoir Capacity: Yes");
		for (GrainType grain : GrainType.values()) {
			if (grain != GrainType.UNSPECIFIED) {
				writer.println("     " + grain + " Deposition Shape: " + getDepositionShape(grain));
			}
		}
		if (getPorosity().hasValue()) {
			writer.println("     Sediment Porosity: " + getPorosity().format(2));
		}
	}

	/** A dynamic capacity record (key without blanks); false when it is not one. */
	private boolean readCapacity(String key, String value) {
		String lower = key.toLowerCase();
		if (lower.equals("updatereservoircapacity")) {
			setUpdateReservoirCapacity(value.trim().equalsIgnoreCase("Yes"));
		} else if (lower.endsWith("depositionshape") && lower.length() > "depositionshape".length()) {
			setDepositionShape(GrainType.fromName(key.substring(0, lower.indexOf("depositionshape"))),
					DepositionShape.fromString(value));
		} else if (lower.equals("sedimentporosity")) {
			setPorosity(value.trim());
		} else {
			return false;
		}
		return true;
	}

	protected void writeParameters(PrintWriter writer) {
	}

	public int writeEnd(PrintWriter writer) {
		return 0;
	}

	/** Reads the method's records of a block; the records it takes are marked processed. */
	public void readProperties(List cards) {
		for (Object card : cards) {
			PropertyEntry record = (PropertyEntry) card;
			if (record.processed) {
				continue;
			}
			String key = record.key.replace(" ", "");
			if (key.equalsIgnoreCase("End")) {
				return;
			}
			if (readRecord(key, record.value) || readCapacity(key, record.value)) {
				record.processed = true;
			}
		}
	}

	public int parseRecords(List cards) {
		readProperties(cards);
		return 0;
	}

	/** One record of the block (key without blanks); false when it is not the method's. */
	protected boolean readRecord(String key, String value) {
		return false;
	}

	public void dispose() {
		super.dispose();
		trapped = null;
		reservoir = null;
	}

	// ----------------------------------------------------------------------------- as a SedimentMethod

	@Override
	public void setSequence(int sequence) {
		setPeriodIndex(sequence);
	}

	/** Takes the settings of the method it replaces when that one is of the same kind. */
	@Override
	public void loadState(SedimentMethod state) {
		if (state instanceof ReservoirSediment previous) {
			copyFrom(previous);
		}
	}

	@Override
	public int readRecords(List<PropertyEntry> records) {
		return parseRecords(records);
	}

	/** The loads of every period are computed at once (compute). */
	@Override
	public int simulate(TimeStep ts, boolean showErrors) {
		return compute(!showErrors);
	}

	@Override
	protected void advance(TimeStep step) {
		compute(false);
	}

	@Override
	public int countErrors(ReservoirElement owner) {
		return owner instanceof Reservoir r ? validate(r) : super.countErrors(owner);
	}

	@Override
	public int validate(MessageLog messageLog) {
		return reservoir != null ? validate(reservoir) : super.validate(messageLog);
	}

	/** The trapped load's series (getSedimentData). */
	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		if (reservoir == null) {
			return super.getTimeSeries();
		}
		List<HmsTimeSeries> series = new ArrayList<>();
		for (Object s : getSedimentData()) {
			if (s instanceof HmsTimeSeries ts) {
				series.add(ts);
			}
		}
		return series;
	}

	@Override
	public void updateTimeSteps() {
		if (reservoir == null) {
			super.updateTimeSteps();
		} else if (trapped != null) {
			trapped.setUnitSystem(reservoir.getUnitSystem());
		}
	}
}
