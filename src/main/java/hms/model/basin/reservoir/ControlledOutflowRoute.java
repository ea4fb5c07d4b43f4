package hms.model.basin.reservoir;

import hms.model.basin.DischargeFunction;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElement4;
import hms.model.basin.ObservedStageGage;
import hms.model.basin.ReservoirElement;
import hms.ParamRange;
import hms.model.basin.hydraulics.Breach;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.sediment.DamSeepage;
import hms.model.basin.sediment.ZeroEvaporation;
import hms.model.basin.hydraulics.ElementContext;
import hms.model.basin.sediment.SeepageMethod;
import hms.model.basin.sediment.TailwaterListener;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.basin.sediment.TailwaterRecord;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Controlled outflow (level-pool) routing: the reservoir releases through its outlet structures,
 * each a discharge for a pool elevation, and the pool follows continuity,
 * S2 = S1 + ((I1 + I2) / 2 - (O1 + O2) / 2) dt, with O2 the discharge of the outlets at the
 * elevation of S2 (elevation-storage table). S2 is found by bisection between the lowest storage
 * of the table and the storage the pool would reach with no release (with the flow back of the
 * lowest storage, when seepage flows back); when even the lowest
 * storage would leave more water than continuity allows, the pool is at its lowest storage.
 * Main outlets release to the reservoir's outflow, auxiliary outlets to its auxiliary target.
 * Without an elevation-storage table a step's outflow is missing. A dam top and a pump discharge
 * against the tailwater of their outlet (main or auxiliary), set at each step's start: its fixed
 * stage, its stage gage's stage, or the stage its rating curve gives for that outlet's release
 * (or the downstream element's flow) at the step's start.
 * <p>
 * The outlet structures of a basin file are blocks of the route's records (HydraulicStructure):
 * "Outlet: Culvert", "Outlet: Orifice" or "Outlet: Gated Orifice", "Spillway: Broad-Crested
 * Spillway", "Dam Top: Level Dam Top" and "Pump: Head-Discharge Pump", each through its
 * "End ...:" record; they are written back in the same form.
 * <p>
 * With an evaporation ("Evaporation: Monthly Evaporation" through "End Evaporation:") the pool
 * also loses, over each step, the monthly depth times the pool's surface area at the start of the
 * step; the area is the slope of the elevation-storage table there (A = dS/dh).
 * <p>
 * Dam seepage ("Dam Seepage: Tabular Seepage" through "End Dam Seepage:") releases the flow its
 * pool table gives for the head of the pool over its bottom, to the main or auxiliary outflow;
 * under a tailwater of that outflow above the pool, the negative flow its tailwater-to-pool
 * table gives for the tailwater's head over the pool flows back into the pool.
 * A dam break ("Dam Break: Overtop Breach" through "End Dam Break:") and an additional release
 * from a gage ("Release: Gage Release" through "End Release:") are structures of the route too.
 * <p>
 * With "Time Step Method: Automatic Adaptation" each step is split into 2, 4, ... equal parts
 * (inflow interpolated linearly) until the end storage of one split differs from that of the
 * last by less than a part in 10^4, at most 64 parts.
 */
public class ControlledOutflowRoute extends ReservoirRoute implements OutflowCurve, RouteElement {
	private static final int ITERATIONS = 60;
	private static final int MAX_PARTS = 64;
	private static final double SETTLED = 1.0e-4;

	private final List<DischargeFunction> mainOutlets = new ArrayList<>();
	private final List<DischargeFunction> auxiliaryOutlets = new ArrayList<>();
	private double auxiliaryFlow;
	/** The release of the auxiliary outlets, step by step (the flow sent to the auxiliary target). */
	private final TimeSeriesRecord auxiliarySeries;
	private final List<HydraulicStructure> structures = new ArrayList<>();
	/** The whole release at an elevation: main and auxiliary parts summed. */
	private final SumFunction totalRelease = new SumFunction(this);
	/** The evaporation from the pool; null for none. */
	private AbstractEvaporation evaporation;
	/** The seepage through the dam; null for none. */
	private SeepageMethod seepage;
	/** The tailwater below the seepage's outlet in the step; missing for none. */
	private double seepageTailwater = MISSING;
	/** The stage gages of the main and auxiliary tailwaters (specified stage). */
	private final ObservedStageGage mainStageGage;
	private final ObservedStageGage auxStageGage;
	/** Whether the steps are split until the storage settles. */
	private boolean adaptive;
	/** Tells the route's listeners of the changes to its reservoir's tailwaters; made on first asking. */
	private TailwaterListener tailwaterForward;

	public ControlledOutflowRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
		auxiliarySeries = new TimeSeriesRecord(DssDataType.INST_VAL, reservoir.getUnitSystem(),
				new MeasuredValue("M3/S", "CFS", MeasuredValue.conversionFactor(120, 220)));
		auxiliarySeries.setSeriesKind(SeriesKind.AUXILIARY_FLOW);
		mainStageGage = new ObservedStageGage(reservoir);
		auxStageGage = new ObservedStageGage(reservoir);
	}

	public ControlledOutflowRoute(ControlledOutflowRoute source, BasinElement2 reservoir, TimeSeriesRecord inflow,
			TimeSeriesRecord outflow) {
		this(reservoir, inflow, outflow);
		copyFrom(source);
	}

	@Override
	public void updateTimes(HecTime start, HecTime end, int intervalMinutes) {
		super.updateTimes(start, end, intervalMinutes);
		auxiliarySeries.setUnitSystem(getReservoir().getUnitSystem());
		auxiliarySeries.setTimeWindow(start, end, intervalMinutes);
	}

	/** The release of the auxiliary outlets; null while the route has none. */
	@Override
	public TimeSeriesRecord getAuxiliaryFlowSeries() {
		return hasAuxiliaryOutlet() ? auxiliarySeries : null;
	}

	@Override
	public BasinOutflowType getMethod() {
		return BasinOutflowType.CONTROLLED_OUTFLOW;
	}

	@Override
	protected void copySettings(ReservoirRoute source) {
		ControlledOutflowRoute other = (ControlledOutflowRoute) source;
		mainOutlets.addAll(other.mainOutlets);
		auxiliaryOutlets.addAll(other.auxiliaryOutlets);
		// each structure read anew from the records it writes, so that the copy's are its own
		StringWriter text = new StringWriter();
		other.structures.forEach(s -> s.writeDetails(new PrintWriter(text, true)));
		List<PropertyEntry> records = new ArrayList<>();
		DataTimeUtil.readEntries(new BufferedReader(new StringReader(text.toString())), records, false, false);
		for (int i = 0; i < records.size(); i++) {
			HydraulicStructure structure = HydraulicStructure.create(records.get(i).key, records.get(i).value, reservoir);
			if (structure != null) {
				addStructure(structure);
				i = structure.readProperties(records, i + 1) - 1;
			}
		}
		adaptive = other.adaptive;
		if (other.evaporation instanceof MonthlyEvaporation monthly && reservoir instanceof ReservoirElement element) {
			evaporation = new MonthlyEvaporation(monthly, element);
		}
		if (other.seepage instanceof DamSeepage dam && reservoir instanceof ReservoirElement element) {
			seepage = new DamSeepage(dam, element);
		}
	}

	/** Whether the pool loses water to evaporation. */
	@Override
	public boolean hasEvaporation() {
		return evaporation != null;
	}

	/** The evaporation from the pool; null for none. */
	public AbstractEvaporation getEvaporation() {
		return evaporation;
	}

	/** Monthly evaporation from the pool, or none (ZERO_EVAPORATION). */
	@Override
	public void setEvaporationMethod(EvaporationMethod method) {
		boolean monthly = method == EvaporationMethod.MONTHLY_EVAPORATION;
		if (monthly == hasEvaporation() || !(reservoir instanceof ReservoirElement element)) {
			return;
		}
		evaporation = monthly ? new MonthlyEvaporation(element) : null;
		reservoir.setModified(true);
		fireChange(ReservoirChangeListener.class, l -> l.handleEvaporation(method));
	}

	/**
	 * The pool's evaporation loss in flow units over the step ending at index i, at the storage
	 * the step starts from; 0 without evaporation.
	 */
	private double evaporationLoss(int i, double storage) {
		if (evaporation == null || timeAt(i) == null) {
			return 0.0;
		}
		double elevation = elevationFor(storage);
		double area = surfaceArea(storage);
		if (elevation == MISSING || area <= 0.0) {
			return 0.0;
		}
		evaporation.setTime(timeAt(i));
		// The monthly depth is in mm (SI) or inches (English): the area in ft2 takes 1000/12 so
		// that the thousandth of an inch times it gives cubic feet.
		double loss = evaporation.evaporate(elevation, reservoir.getUnitSystem() == 1 ? area * 1000.0 / 12.0 : area);
		return loss == MISSING || loss < 0.0 ? 0.0 : loss;
	}

	/** The pool's surface area (m2 or ft2) at a storage: the slope dS/dh of the elevation-storage table. */
	private double surfaceArea(double storage) {
		double[] range = storageRange();
		if (range == null || range[1] <= range[0]) {
			return 0.0;
		}
		double ds = (range[1] - range[0]) * 1.0e-4;
		double s1 = Math.max(range[0], storage - ds);
		double s2 = Math.min(range[1], storage + ds);
		double h1 = elevationFor(s1);
		double h2 = elevationFor(s2);
		if (h1 == MISSING || h2 == MISSING || h2 <= h1) {
			return 0.0;
		}
		return (s2 - s1) / (h2 - h1) * storageUnit();
	}

	/**
	 * Adds a structure read from the basin file (or made in the editor) to the outlets; it
	 * releases to the main or the auxiliary outlet as its direction says at each step.
	 */
	public void addStructure(HydraulicStructure structure) {
		structure.setUnitSystem(reservoir.getUnitSystem());
		structure.setId(structures.size() + 1);
		structures.add(structure);
	}

	@Override
	public HydraulicStructure getConduit(int index) {
		return getStructure(index);
	}

	/** The structure at the index (from 0); null when there is none. */
	public HydraulicStructure getStructure(int index) {
		return index >= 0 && index < structures.size() ? structures.get(index) : null;
	}

	/**
	 * Puts a new structure of the type at the index (from 0), in place of the one there, or after
	 * the last; the new structure keeps the direction of the one it replaces. The route's
	 * listeners are told (handleSpillwayChange). A type that makes no outlet changes nothing.
	 */
	public void setStructureType(StructureType type, int index) {
		HydraulicStructure old = getStructure(index);
		if (type == null || (old != null && old.getType() == type)) {
			return;
		}
		HydraulicStructure structure = HydraulicStructure.create(blockOf(type), type.getLabel(), reservoir);
		if (structure == null) {
			return;
		}
		structure.setUnitSystem(reservoir.getUnitSystem());
		if (old != null) {
			structure.setAuxiliary(old.isAuxiliary());
			structure.setId(index + 1);
			structures.set(index, structure);
		} else {
			addStructure(structure);
		}
		reservoir.setModified(true);
		fireChange(ReservoirChangeListener.class, l -> l.handleSpillwayChange(type, index));
	}

	/** The block of the basin file a structure of the type stands in. */
	private static String blockOf(StructureType type) {
		return switch (type) {
			case BROAD_CRESTED_SPILLWAY, OGEE_SPILLWAY, RATING_CURVE_SPILLWAY -> "Spillway";
			case LEVEL_DAM_TOP, NON_LEVEL_DAM_TOP -> "Dam Top";
			case HEAD_DISCHARGE_PUMP, UNDEFINED_PUMP -> "Pump";
			case OVERTOP_BREACH, PIPING_BREACH -> "Dam Break";
			case GAGE_RELEASE -> "Release";
			default -> "Outlet";
		};
	}

	/** The hydraulic structures the reservoir releases through, in the order they were added. */
	public List<HydraulicStructure> getStructures() {
		return structures;
	}

	/** Renames the table in the route, its structures and its seepage; the number of names changed. */
	@Override
	public int countPairedValues(String oldName, String newName, PairedDataType type) {
		int count = super.countPairedValues(oldName, newName, type);
		for (HydraulicStructure structure : structures) {
			count += structure.renameTable(oldName, newName, type);
		}
		return seepage == null ? count : count + seepage.renameTable(oldName, newName, type);
	}

	/** Adds an outlet structure releasing to the outflow, or to the auxiliary target. */
	public void addOutlet(DischargeFunction outlet, boolean auxiliary) {
		(auxiliary ? auxiliaryOutlets : mainOutlets).add(outlet);
	}

	/** The outlets: those added as discharge functions and the structures of the "Outlet" block. */
	@Override
	public int getOutletCount() {
		return mainOutlets.size() + auxiliaryOutlets.size() + countOf("Outlet");
	}

	/** The spillway at the index (from 0) among the spillways, numbered from 1 for its editors. */
	@Override
	public Spillway getSpillway(int index) {
		List<HydraulicStructure> spillways = structuresOf("Spillway");
		if (index < 0 || index >= spillways.size() || !(spillways.get(index) instanceof Weir weir)) {
			return null;
		}
		weir.getSpillway().setNumber(index + 1);
		return weir.getSpillway();
	}

	@Override
	public int getSpillwayCount() {
		return countOf("Spillway");
	}

	@Override
	public int getDamTopCount() {
		return countOf("Dam Top");
	}

	@Override
	public int getPumpCount() {
		return countOf("Pump");
	}

	@Override
	public void setOutletCount(StructureType type, int count) {
		setCount("Outlet", type, count);
	}

	@Override
	public void setSpillwayCount(StructureType type, int count) {
		setCount("Spillway", type, count);
	}

	@Override
	public void setDamTopCount(StructureType type, int count) {
		setCount("Dam Top", type, count);
	}

	@Override
	public void setPumpCount(StructureType type, int count) {
		setCount("Pump", type, count);
	}

	/** The structures standing in the block of the basin file. */
	private List<HydraulicStructure> structuresOf(String block) {
		return structures.stream().filter(s -> blockOf(s.getStructureType()).equals(block)).toList();
	}

	private int countOf(String block) {
		return structuresOf(block).size();
	}

	/**
	 * Adds structures of the type to the block, or removes its last ones, until it holds count;
	 * the route's listeners are told of each (handleDamAdded, handleDamRemoved).
	 */
	private void setCount(String block, StructureType type, int count) {
		List<HydraulicStructure> present = structuresOf(block);
		for (int k = present.size(); k < count; k++) {
			HydraulicStructure structure = HydraulicStructure.create(block, type.getLabel(), reservoir);
			if (structure == null) {
				return;
			}
			addStructure(structure);
			reservoir.setModified(true);
			fireChange(ReservoirChangeListener.class, l -> l.handleDamAdded(structure));
		}
		for (int k = present.size() - 1; k >= Math.max(count, 0); k--) {
			HydraulicStructure structure = present.get(k);
			structures.remove(structure);
			for (int i = 0; i < structures.size(); i++) {
				structures.get(i).setId(i + 1);
			}
			reservoir.setModified(true);
			fireChange(ReservoirChangeListener.class, l -> l.handleDamRemoved(structure));
		}
	}

	/** Whether any outlet releases to the auxiliary target. */
	private boolean hasAuxiliaryOutlet() {
		return !auxiliaryOutlets.isEmpty() || structures.stream().anyMatch(HydraulicStructure::isAuxiliary)
				|| (seepage != null && seepage.isAuxiliary());
	}

	/** Whether any outlet releases to the main outflow. */
	private boolean hasMainOutlet() {
		return !mainOutlets.isEmpty() || structures.stream().anyMatch(s -> !s.isAuxiliary());
	}

	/** The release of the main outlets at an elevation. */
	protected double mainRelease(double elevation) {
		return release(mainOutlets, elevation) + release(structures(false), elevation) + seepage(elevation, false);
	}

	/** The release of the auxiliary outlets at an elevation. */
	protected double auxiliaryRelease(double elevation) {
		return release(auxiliaryOutlets, elevation) + release(structures(true), elevation) + seepage(elevation, true);
	}

	/** The seepage through the dam at the pool elevation (back under a higher tailwater), when it releases to that outflow. */
	private double seepage(double elevation, boolean auxiliary) {
		if (seepage == null || seepage.isAuxiliary() != auxiliary) {
			return 0.0;
		}
		seepage.setPoolStage(elevation);
		double q = seepageTailwater > elevation ? seepage.computeReverseOutflow(seepageTailwater) : seepage.computeOutflow(elevation);
		return q == MISSING ? 0.0 : q;
	}

	/** The seepage through the dam; null for none. */
	@Override
	public SeepageMethod getDamSeepage() {
		return seepage;
	}

	@Override
	public boolean hasDamSeepage() {
		return seepage != null;
	}

	/** Tabular seepage through the dam (the only kind a basin file holds). */
	@Override
	public void addDamSeepage(StructureType type) {
		if (seepage == null && type == StructureType.TABULAR_DAM_SEEPAGE && reservoir instanceof ReservoirElement element) {
			seepage = new DamSeepage(element);
			reservoir.setModified(true);
		}
	}

	@Override
	public void removeDamSeepage() {
		if (seepage != null) {
			seepage = null;
			reservoir.setModified(true);
		}
	}

	private List<HydraulicStructure> structures(boolean auxiliary) {
		return structures.stream().filter(s -> s.isAuxiliary() == auxiliary).toList();
	}

	private static double release(List<? extends DischargeFunction> outlets, double elevation) {
		double total = 0.0;
		for (DischargeFunction outlet : outlets) {
			double q = outlet.discharge(elevation);
			if (q != MISSING && q > 0.0) {
				total += q;
			}
		}
		return total;
	}

	@Override
	public double discharge(double elevation, boolean auxiliary) {
		return auxiliary ? auxiliaryRelease(elevation) : mainRelease(elevation);
	}

	@Override
	public double discharge(double elevation) {
		return totalRelease.discharge(elevation);
	}

	private double totalRelease(double storage) {
		double elevation = elevationFor(storage);
		if (elevation == MISSING) {
			return MISSING;
		}
		return discharge(elevation);
	}

	@Override
	public void reset() {
		super.reset();
		mainStageGage.setValid(false);
		auxStageGage.setValid(false);
	}

	@Override
	protected void initialize(double inflow0) {
		for (HydraulicStructure structure : structures) {
			structure.setUnitSystem(reservoir.getUnitSystem());
			structure.initialize();
			if (timeAt(0) != null) {
				structure.startRun(timeAt(0), (int) (getIntervalSeconds() / 60.0));
			}
			structure.setTailwater(tailwater(structure.isAuxiliary(), 0));
		}
		seepageTailwater = tailwater(seepage != null && seepage.isAuxiliary(), 0);
		double value = initialValue.hasValue() ? initialValue.getValue().value() : MISSING;
		double storage;
		switch (initialType) {
			case INITIAL_STORAGE:
				storage = value;
				break;
			case INITIAL_ELEVATION:
				storage = lookupValue(value);
				break;
			default:
				storage = storageForRelease(value != MISSING ? value : inflow0);
				break;
		}
		storageSeries.setValue(0, storage);
		setRelease(0, storage);
	}

	/**
	 * The stage below the main or auxiliary outlets in the step ending at index i: the tailwater's
	 * fixed stage, its stage gage's stage at i, or the stage its rating curve gives for the
	 * outlets' release (total downstream flow: the downstream element's flow) at the step's
	 * start; missing for none.
	 */
	private double tailwater(boolean auxiliary, int i) {
		TailwaterRecord record = auxiliary ? getAuxTailwater() : getMainTailwater();
		if (record.getMethod() == TailwaterMethod.FIXED_STAGE) {
			return record.getFixedStage().getDoubleValue();
		}
		if (record.getMethod().usesSpecifiedStage()) {
			ObservedStageGage gage = auxiliary ? auxStageGage : mainStageGage;
			gage.setName(record.getStageGage());
			if (gage.compute(reservoir.getRun()) != 0) {
				return MISSING;
			}
			TimeSeriesRecord stage = gage.getObservedSeries();
			return i < stage.size() ? stage.getValue(i) : MISSING;
		}
		TableData rating = record.getMethod().usesOutflow() && i > 0
				? ModelRegistry.findPointAlt(record.getRatingCurveTable(), PairedDataType.STAGE_FLOW_TABLE) : null;
		TimeSeriesRecord released = record.getMethod() == TailwaterMethod.TOTAL_DS_FLOW
				? (reservoir.getDownstreamElement() instanceof BasinElement4 below ? below.getOutflow() : null)
				: auxiliary ? auxiliarySeries : outflowSeries;
		double flow = rating == null || released == null ? MISSING : released.getValue(i - 1);
		return flow == MISSING ? MISSING : rating.interpolateX(flow, reservoir.getUnitSystem());
	}

	/** The storage at which the outlets release the flow given (bisection over the table). */
	private double storageForRelease(double flow) {
		double[] range = storageRange();
		if (range == null || flow == MISSING) {
			return MISSING;
		}
		double low = range[0];
		double high = range[1];
		if (totalRelease(high) < flow) {
			return high;
		}
		for (int k = 0; k < ITERATIONS; k++) {
			double mid = 0.5 * (low + high);
			if (totalRelease(mid) < flow) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return 0.5 * (low + high);
	}

	private double[] storageRange() {
		return storageLimits();
	}

	private void setRelease(int i, double storage) {
		double elevation = storage == MISSING ? MISSING : elevationFor(storage);
		if (elevation == MISSING) {
			outflowSeries.setValue(i, MISSING);
			auxiliaryFlow = 0.0;
			setAuxiliaryValue(i, MISSING);
			return;
		}
		outflowSeries.setValue(i, mainRelease(elevation));
		auxiliaryFlow = auxiliaryRelease(elevation);
		setAuxiliaryValue(i, auxiliaryFlow);
		for (HydraulicStructure structure : structures) {
			structure.endStep(elevation);
		}
	}

	private void setAuxiliaryValue(int i, double flow) {
		if (i < auxiliarySeries.size()) {
			auxiliarySeries.setValue(i, flow);
		}
	}

	@Override
	protected void routeStep(int i, double dt) {
		double in1 = inflowSeries.getValue(i - 1);
		double in2 = inflowSeries.getValue(i);
		double s1 = storageSeries.getValue(i - 1);
		double[] range = storageRange();
		if (range == null || in1 == MISSING || in2 == MISSING || s1 == MISSING) {
			outflowSeries.setValue(i, MISSING);
			storageSeries.setValue(i, s1);
			return;
		}
		double o1 = startRelease(i, s1);
		double loss = evaporationLoss(i, s1);
		in1 -= loss;
		in2 -= loss;
		if (timeAt(i) != null) {
			for (HydraulicStructure structure : structures) {
				structure.beginStep(timeAt(i));
				structure.setTailwater(tailwater(structure.isAuxiliary(), i));
			}
		}
		seepageTailwater = tailwater(seepage != null && seepage.isAuxiliary(), i);
		double s2 = endStorage(s1, in1, in2, o1 == MISSING ? 0.0 : o1, dt, range);
		for (int parts = 2; adaptive && parts <= MAX_PARTS; parts *= 2) {
			double s = s1;
			for (int k = 0; k < parts; k++) {
				double a = in1 + (in2 - in1) * k / parts;
				double b = in1 + (in2 - in1) * (k + 1) / parts;
				double o = totalRelease(s);
				s = endStorage(s, a, b, o == MISSING ? 0.0 : o, dt / parts, range);
			}
			boolean settled = Math.abs(s - s2) <= SETTLED * Math.max(Math.abs(s), 1.0);
			s2 = s;
			if (settled) {
				break;
			}
		}
		storageSeries.setValue(i, s2);
		setRelease(i, s2);
	}

	/** The release the step ending at index i starts with, from its storage s1. */
	protected double startRelease(int i, double s1) {
		return totalRelease(s1);
	}

	/** The storage at the end of a step of dt seconds from s1 (continuity, bisection). */
	private double endStorage(double s1, double in1, double in2, double o1, double dt, double[] range) {
		double unit = storageUnit();
		double low = range[0];
		double high = Math.max(low, s1 + ((in1 + in2) / 2.0 - o1 / 2.0 - Math.min(totalRelease(low), 0.0) / 2.0) * dt / unit);
		double s2;
		if (residual(low, s1, in1, in2, o1, dt, unit) >= 0.0) {
			s2 = low;
		} else {
			for (int k = 0; k < ITERATIONS; k++) {
				double mid = 0.5 * (low + high);
				if (residual(mid, s1, in1, in2, o1, dt, unit) < 0.0) {
					low = mid;
				} else {
					high = mid;
				}
			}
			s2 = 0.5 * (low + high);
		}
		return s2;
	}

	/** Continuity residual at a trial end storage; it grows with the storage. */
	private double residual(double s2, double s1, double in1, double in2, double o1, double dt, double unit) {
		double o2 = totalRelease(s2);
		if (o2 == MISSING) {
			o2 = 0.0;
		}
		return s2 - s1 - ((in1 + in2) / 2.0 - (o1 + o2) / 2.0) * dt / unit;
	}

	@Override
	public double getAuxiliaryFlow() {
		return auxiliaryFlow;
	}

	/**
	 * The least part of the release that stays in the main outflow; all of it (1) while the
	 * route has no auxiliary outlet, none (0) when every outlet releases to the auxiliary target.
	 */
	public double getMinimumRatio() {
		if (!hasAuxiliaryOutlet()) {
			return 1.0;
		}
		return hasMainOutlet() ? 1.0 : 0.0;
	}

	@Override
	public int validate() {
		int errors = super.validate();
		if (getElevationStorageTable().isEmpty()) {
			errors += reportMissing("Elevation-Storage Table", "");
		}
		for (HydraulicStructure structure : structures) {
			// a structure lacking its values (a spillway with no crest, length or coefficient) says which
			if (structure.validate() > 0) {
				errors += reportMissing(structure.getTypeName(), structure.getLabel());
			}
		}
		if (seepage != null) {
			errors += seepage.validate();
		}
		return errors;
	}

	/** Reads the route's records; a structure's block goes to the structure it starts. */
	@Override
	public void readProperties(List cards) {
		List<PropertyEntry> records = (List<PropertyEntry>) cards;
		for (int i = 0; i < records.size(); i++) {
			PropertyEntry record = records.get(i);
			if (record.processed) {
				continue;
			}
			String key = record.key.replace(" ", "");
			if (key.equalsIgnoreCase("End")) {
				break;
			}
			if (key.equalsIgnoreCase("Evaporation") && reservoir instanceof ReservoirElement element) {
				record.processed = true;
				if (record.value.replace(" ", "").equalsIgnoreCase("MonthlyEvaporation")) {
					evaporation = new MonthlyEvaporation(element);
					List<PropertyEntry> block = records.subList(i + 1, records.size());
					evaporation.readParameters(block);
					block.forEach(r -> r.processed |= r.handled);
				} else if (record.value.replace(" ", "").equalsIgnoreCase("ZeroEvaporation")) {
					// zero evaporation takes nothing from the pool: the route keeps none, its block is read to its end
					List<PropertyEntry> block = records.subList(i + 1, records.size());
					new ZeroEvaporation(new ElementContext(element)).loadProperties(block);
					block.forEach(r -> r.processed |= r.handled);
				}
				continue;
			}
			if (key.equalsIgnoreCase("DamSeepage") && reservoir instanceof ReservoirElement element) {
				record.processed = true;
				int end = i + 1;
				while (end < records.size() && !records.get(end).key.replace(" ", "").equalsIgnoreCase("EndDamSeepage")) {
					end++;
				}
				List<PropertyEntry> block = records.subList(i + 1, Math.min(end + 1, records.size()));
				seepage = new DamSeepage(element);
				seepage.readRecords(block);
				block.forEach(r -> r.processed |= r.handled);
				continue;
			}
			if (key.equalsIgnoreCase("TimeStepMethod")) {
				record.processed = true;
				adaptive = record.value.replace(" ", "").equalsIgnoreCase("AutomaticAdaptation");
				continue;
			}
			if (key.equalsIgnoreCase("Outlet") || key.equalsIgnoreCase("Spillway") || key.equalsIgnoreCase("DamTop")
					|| key.equalsIgnoreCase("Pump") || key.equalsIgnoreCase("DamBreak") || key.equalsIgnoreCase("Release")) {
				HydraulicStructure structure = HydraulicStructure.create(key, record.value, reservoir);
				if (structure != null) {
					record.processed = true;
					// its unit system first: the gates of a spillway take it as they are read
					addStructure(structure);
					int next = structure.readProperties(records, i + 1);
					i = next - 1;
				}
			}
		}
		super.readProperties(cards);
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		if (adaptive) {
			writer.println("     Time Step Method: Automatic Adaptation");
		}
		for (HydraulicStructure structure : structures) {
			structure.writeDetails(writer);
		}
		if (evaporation != null) {
			evaporation.writeDetails(writer);
		}
		if (seepage != null) {
			seepage.writeDetails(writer);
		}
	}

	@Override
	public boolean isAdaptive() {
		return adaptive;
	}

	@Override
	public void setAdaptive(boolean adaptive) {
		if (this.adaptive == adaptive) {
			return;
		}
		this.adaptive = adaptive;
		reservoir.setModified(true);
		fireChange(ReservoirChangeListener.class, l -> l.handleEnabled(adaptive));
	}

	/** The first structure of the type's block; null for none. */
	private HydraulicStructure firstOf(String block) {
		List<HydraulicStructure> present = structuresOf(block);
		return present.isEmpty() ? null : present.get(0);
	}

	@Override
	public Breach getDamBreak() {
		return firstOf("Dam Break") instanceof Breach breach ? breach : null;
	}

	@Override
	public boolean hasDamBreak() {
		return getDamBreak() != null;
	}

	/** Adds a breach of the type (overtop) when the dam has none. */
	@Override
	public void addDamBreak(StructureType type) {
		if (!hasDamBreak()) {
			setCount("Dam Break", type, 1);
		}
	}

	@Override
	public void removeDamBreak() {
		setCount("Dam Break", StructureType.OVERTOP_BREACH, 0);
	}

	@Override
	public HydraulicStructure getAdditionalRelease() {
		return firstOf("Release");
	}

	@Override
	public boolean hasAdditionalRelease() {
		return getAdditionalRelease() != null;
	}

	/** Adds a release of the type (from a gage) when the route has none. */
	@Override
	public void addAdditionalRelease(StructureType type) {
		if (!hasAdditionalRelease()) {
			setCount("Release", type, 1);
		}
	}

	@Override
	public void removeAdditionalRelease() {
		setCount("Release", StructureType.GAGE_RELEASE, 0);
	}

	/** The tailwaters of the route's reservoir; their changes reach the route's listeners too. */
	private ReservoirBasin tailwaters() {
		ReservoirBasin tailwaters = ReservoirBasin.of(reservoir);
		if (tailwaterForward == null) {
			tailwaterForward = new TailwaterListener(tailwaters) {
				@Override
				public void onTailwaterTypeChanged(boolean main, TailwaterMethod method) {
					fireChange(ReservoirChangeListener.class, l -> l.handleTable(main, method));
				}

				@Override
				public void onRatingCurveChanged(boolean main, String table) {
					fireChange(ReservoirChangeListener.class, l -> l.handleTitleChange(main, table));
				}

				@Override
				public void onStageGageChanged(boolean main, String gage) {
					fireChange(ReservoirChangeListener.class, l -> l.handleNameChange(main, gage));
				}

				@Override
				public void onFixedStageChanged(boolean main, ParamRange stage) {
					fireChange(ReservoirChangeListener.class, l -> l.handleValueChange(main, stage));
				}
			};
		}
		return tailwaters;
	}

	@Override
	public TailwaterRecord getMainTailwater() {
		return tailwaters().getMainTailwater();
	}

	@Override
	public TailwaterRecord getAuxTailwater() {
		return tailwaters().getAuxTailwater();
	}

	@Override
	public void addListener(TailwaterListener listener) {
		tailwaters().addListener(listener);
	}

	@Override
	public void removeListener(TailwaterListener listener) {
		tailwaters().removeListener(listener);
	}

	@Override
	public void fire(Consumer<TailwaterListener> callback) {
		tailwaters().fire(callback);
	}
}
