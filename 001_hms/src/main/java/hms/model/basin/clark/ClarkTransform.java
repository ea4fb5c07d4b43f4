/*
 * Builds and applies the transform ordinates for one basin link from a time of concentration (tc),
 * a storage coefficient (R), and the extra inputs of the VARIABLE and MARICOPA_COUNTY methods.
 * Three named percentage curves are resolved through ModelRegistry. Setters change state under the
 * inherited lock, then mark the object dirty and notify ClarkListener observers after the lock is
 * released. computeOrdinates derives tc and R, either from the scaled stored values or from a
 * flow-path formula fed by a BasinAnalysis run, and caches the array until reset(). applyToUnit
 * feeds those ordinates, or per-step excess from ExcessCalculator, into clampOrdinates each step,
 * and validate checks only the inputs the chosen methods use.
 */
package hms.model.basin.clark;

import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.ParameterInfo;
import hms.util.PropertyEntry;
import hms.d.RecordHelper;
import hms.d.UnitConversions;
import hms.model.DoubleParameter;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinAnalysis;
import hms.model.basin.BasinLink;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.mesh.MeshParameter;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ClarkTransform extends BasinTransform
{
	/**
	 * Assigned in the static block, which runs before any constructor uses the parameter
	 * templates.
	 */
	private static final Logger logger;
	private static final TransformMethod TYPE;
	/**
	 * Shared templates only; each instance copies them through the DoubleParameter copy
	 * constructors, so no instance edits these.
	 */
	private static final DoubleParameter tcDefault;
	private static final DoubleParameter rDefault;
	private static final DoubleParameter indexExcessDefault;
	private static final DoubleParameter flowPathLengthDefault;
	private static final DoubleParameter flowPathSlopeDefault;
	private static final DoubleParameter resistanceDefault;
	/**
	 * Ordered list of the six templates; createParameter searches it front to back, so the first
	 * case-insensitive name match wins.
	 */
	private static final List<Parameter2<?>> PARAMETERS;
	protected DoubleParameter tc;
	protected DoubleParameter storage;
	/**
	 * Never null in the shown code: the first constructor sets DEFAULT, and setTimeAreaMethod
	 * calls equals on the current value before replacing it.
	 */
	protected DiscretizationType timeAreaMethod;
	/**
	 * Curve names are kept alongside the resolved tables, so a name can stay set after its table
	 * failed to resolve; validate and the resolve helpers fall back to the name in that case.
	 */
	protected String timeAreaCurve;
	private String excessTcCurve;
	private String excessRCurve;
	protected DoubleParameter indexExcess;
	private final DoubleParameter flowPathLength;
	private final DoubleParameter flowPathSlope;
	private final DoubleParameter resistance;
	/**
	 * A null argument to setClarkMethod is stored as SPECIFIED, so the shown setters never leave
	 * this null.
	 */
	private ClarkMethodType clarkMethod;
	/**
	 * Cache filled by computeOrdinates and cleared only by clearCache(), which reset() calls.
	 * While set, tc, R and method changes do not reach the returned array.
	 */
	private double[] ordinates;
	/**
	 * Null when the matching curve name is empty or the registry had no table for it. Each setter
	 * disposes the old curve before replacing it.
	 */
	private PercentageCurve timeAreaTable;
	private PercentageCurve excessTcTable;
	private PercentageCurve excessRTable;
	/**
	 * Produces the per-step excess array that applyToUnit uses instead of cached ordinates when
	 * the method is VARIABLE.
	 */
	private final ExcessCalculator excessCalc;
	/**
	 * Multipliers applied to the stored tc and R only in the non-Maricopa branch of
	 * computeOrdinates. For example, tc 2 HR with tcScale 1.5 yields 3 HR. Both start at 1.0.
	 */
	private double tcScale;
	private double rScale;
	
	/**
	 * Returns the attached excess-Tc table. A null excessTcTable raises NullPointerException,
	 * which serves as the "no table" test. Only when lookup is true does it fall back to the
	 * registry by name; otherwise it returns null.
	 */
	private TableData resolveExcessTcTable(final boolean lookup) {
		TableData result = null;
		try {
			result = this.excessTcTable.getData();
		}
		catch (NullPointerException npe) {
			if (lookup) {
				result = ModelRegistry.findPointAlt(this.excessTcCurve, PairedDataType.PERCENT_TABLE);
			}
		}
		return result;
	}
	
	/**
	 * Same resolution as resolveExcessTcTable, for the excess-R curve. addTables passes false so
	 * it never triggers a registry lookup.
	 */
	private TableData resolveExcessRTable(final boolean lookup) {
		TableData result = null;
		try {
			result = this.excessRTable.getData();
		}
		catch (NullPointerException npe) {
			if (lookup) {
				result = ModelRegistry.findPointAlt(this.excessRCurve, PairedDataType.PERCENT_TABLE);
			}
		}
		return result;
	}
	
	/**
	 * Same resolution for the time-area curve; validate and computeOrdinates pass true, so a curve
	 * added to the registry after the name was set is still found.
	 */
	private TableData resolveTimeAreaTable(final boolean lookup) {
		TableData result = null;
		try {
			result = this.timeAreaTable.getData();
		}
		catch (NullPointerException npe) {
			if (lookup) {
				result = ModelRegistry.findPointAlt(this.timeAreaCurve, PairedDataType.PERCENT_TABLE);
			}
		}
		return result;
	}
	
	/**
	 * The find/set pairs all delegate to the inherited findIndex and assignValue helpers, with the
	 * matching parameter model. setParameter, applyParameters and copyFrom all route through these
	 * setters.
	 */
	public int findTcIndex(final String key) {
		return this.findIndex(this.getTcModel(), key);
	}
	
	public int setTc(final HecDouble value) {
		return this.assignValue(this.getTcModel(), value);
	}
	
	public int findStorageIndex(final String key) {
		return this.findIndex(this.getStorageModel(), key);
	}
	
	public int setStorage(final HecDouble value) {
		return this.assignValue(this.getStorageModel(), value);
	}
	
	public int findIndexExcessIndex(final String key) {
		return this.findIndex(this.getIndexExcessModel(), key);
	}
	
	public int setIndexExcess(final HecDouble value) {
		return this.assignValue(this.getIndexExcessModel(), value);
	}
	
	public int findFlowPathLengthIndex(final String key) {
		return this.findIndex(this.getFlowPathLengthModel(), key);
	}
	
	public int setFlowPathLength(final HecDouble value) {
		return this.assignValue(this.getFlowPathLengthModel(), value);
	}
	
	public int findFlowPathSlopeIndex(final String key) {
		return this.findIndex(this.getFlowPathSlopeModel(), key);
	}
	
	public int setFlowPathSlope(final HecDouble value) {
		return this.assignValue(this.getFlowPathSlopeModel(), value);
	}
	
	public int findResistanceIndex(final String key) {
		return this.findIndex(this.getResistanceModel(), key);
	}
	
	public int setResistance(final HecDouble value) {
		return this.assignValue(this.getResistanceModel(), value);
	}
	
	/**
	 * The early return still passes through finally with fire false, so no notification is sent
	 * when the method is unchanged.
	 */
	public void setTimeAreaMethod(final DiscretizationType type) {
		boolean fire = false;
		this.lock.lock();
		try {
			if (this.timeAreaMethod.equals(type)) {
				return;
			}
			this.timeAreaMethod = type;
			fire = true;
		}
		finally {
			this.lock.unlock();
			// Notification runs after unlock so listeners that call back into the getters do not
			// run while this thread holds the lock.
			if (fire) {
				this.notifyTimeAreaMethod();
			}
		}
	}
	
	public void setTimeAreaCurve(final String value) {
		boolean flag = false;
		this.lock.lock();
		try {
			// A null old or new name always counts as a change, so setting null twice still
			// disposes, reloads and notifies.
			if (this.timeAreaCurve == null || value == null || DataComparators.getDoubleComparator().compare(this.timeAreaCurve, value) != 0) {
				this.timeAreaCurve = value;
				if (this.timeAreaTable != null) {
					this.timeAreaTable.dispose();
					this.timeAreaTable = null;
				}
				// An empty or null name leaves timeAreaTable null; validate reports the missing
				// name only when PAIRED_DATA is selected.
				if (this.timeAreaCurve != null && this.timeAreaCurve.length() > 0) {
					TableData tableData;
					final TableData table = tableData = ModelRegistry.findPointAlt(this.timeAreaCurve, PairedDataType.PERCENT_TABLE);
					if (tableData != null) {
						// The registry table is wrapped in a PercentageCurve owned by this object,
						// so dispose() on the next change releases it.
						this.timeAreaTable = new PercentageCurve(this, table);
					}
				}
				flag = true;
			}
		}
		finally {
			this.lock.unlock();
			if (flag) {
				this.notifyTimeAreaCurve(this.timeAreaCurve);
			}
		}
	}
	
	/**
	 * Same replace, dispose, reload and notify sequence as setTimeAreaCurve, for the curve clampTc
	 * scales tc with.
	 */
	public void setExcessTcCurve(final String value) {
		boolean flag = false;
		this.lock.lock();
		try {
			if (this.excessTcCurve == null || value == null || DataComparators.getDoubleComparator().compare(this.excessTcCurve, value) != 0) {
				this.excessTcCurve = value;
				if (this.excessTcTable != null) {
					this.excessTcTable.dispose();
					this.excessTcTable = null;
				}
				if (this.excessTcCurve != null && this.excessTcCurve.length() > 0) {
					TableData tableData;
					final TableData table = tableData = ModelRegistry.findPointAlt(this.excessTcCurve, PairedDataType.PERCENT_TABLE);
					if (tableData != null) {
						this.excessTcTable = new PercentageCurve(this, table);
					}
				}
				flag = true;
			}
		}
		finally {
			this.lock.unlock();
			if (flag) {
				this.notifyExcessTcCurve(this.excessTcCurve);
			}
		}
	}
	
	/**
	 * Same sequence again, for the curve clampR scales R with.
	 */
	public void setExcessRCurve(final String value) {
		boolean flag = false;
		this.lock.lock();
		try {
			if (this.excessRCurve == null || value == null || DataComparators.getDoubleComparator().compare(this.excessRCurve, value) != 0) {
				this.excessRCurve = value;
				if (this.excessRTable != null) {
					this.excessRTable.dispose();
					this.excessRTable = null;
				}
				if (this.excessRCurve != null && this.excessRCurve.length() > 0) {
					TableData tableData;
					final TableData table = tableData = ModelRegistry.findPointAlt(this.excessRCurve, PairedDataType.PERCENT_TABLE);
					if (tableData != null) {
						this.excessRTable = new PercentageCurve(this, table);
					}
				}
				flag = true;
			}
		}
		finally {
			this.lock.unlock();
			if (flag) {
				this.notifyExcessRCurve(this.excessRCurve);
			}
		}
	}
	
	/**
	 * Package-private, with no change test and no listener call. Only markDirty reports the new
	 * value; copyFrom calls it only when the scale differs.
	 */
	void setTcScale(final double newValue) {
		this.tcScale = newValue;
		this.markDirty();
	}
	
	void setRScale(final double newValue) {
		this.rScale = newValue;
		this.markDirty();
	}
	
	@Override
	public synchronized void setTimeInterval(final int minutes) {
		this.getTcModel().setInterval(minutes);
		this.getStorageModel().setInterval(minutes);
		this.getIndexExcessModel().setInterval(minutes);
		this.getFlowPathSlopeModel().setInterval(minutes);
		this.getFlowPathLengthModel().setInterval(minutes);
		this.getResistanceModel().setInterval(minutes);
		super.setTimeInterval(minutes);
	}
	
	@Override
	public TransformMethod getMethodType() {
		return ClarkTransform.TYPE;
	}
	
	@Override
	public boolean isTimeSeriesBased() {
		// Returns false because the ordinates come from parameters and curves, not from a time
		// series.
		return false;
	}
	
	public ClarkMethodType getClarkMethod() {
		this.lock.lock();
		try {
			return this.clarkMethod;
		}
		finally {
			this.lock.unlock();
		}
	}
	
	public void setClarkMethod(final ClarkMethodType type) {
		boolean changed = false;
		this.lock.lock();
		try {
			if (this.clarkMethod == type) {
				return;
			}
			if (type != null) {
				this.clarkMethod = type;
			}
			else {
				this.clarkMethod = ClarkMethodType.SPECIFIED;
			}
			changed = true;
		}
		finally {
			this.lock.unlock();
			if (changed) {
				this.notifyClarkMethod(this.clarkMethod);
			}
		}
	}
	
	public DoubleParameter getTcModel() {
		return this.tc;
	}
	
	public DoubleParameter getStorageModel() {
		return this.storage;
	}
	
	protected DoubleParameter getIndexExcessModel() {
		return this.indexExcess;
	}
	
	private DoubleParameter getFlowPathLengthModel() {
		return this.flowPathLength;
	}
	
	private DoubleParameter getFlowPathSlopeModel() {
		return this.flowPathSlope;
	}
	
	private DoubleParameter getResistanceModel() {
		return this.resistance;
	}
	
	@JsonGetter("timeOfConcentration")
	public ParamRange getTimeOfConcentration() {
		this.lock.lock();
		try {
			return new ParamRange(this.tc.getParamRange());
		}
		finally {
			this.lock.unlock();
		}
	}
	
	@JsonGetter("storageCoefficient")
	public ParamRange getStorageCoefficient() {
		this.lock.lock();
		try {
			return new ParamRange(this.storage.getParamRange());
		}
		finally {
			this.lock.unlock();
		}
	}
	
	public ParamRange getIndexExcessValue() {
		this.lock.lock();
		try {
			return new ParamRange(this.getIndexExcessModel().getParamRange());
		}
		finally {
			this.lock.unlock();
		}
	}
	
	@JsonGetter("flowpathLength")
	public ParamRange getFlowpathLength() {
		this.lock.lock();
		try {
			return new ParamRange(this.getFlowPathLengthModel().getParamRange());
		}
		finally {
			this.lock.unlock();
		}
	}
	
	@JsonGetter("flowpathSlope")
	public ParamRange getFlowpathSlope() {
		this.lock.lock();
		try {
			return new ParamRange(this.getFlowPathSlopeModel().getParamRange());
		}
		finally {
			this.lock.unlock();
		}
	}
	
	@JsonGetter("resistanceCoefficient")
	public ParamRange getResistanceCoefficient() {
		this.lock.lock();
		try {
			return new ParamRange(this.getResistanceModel().getParamRange());
		}
		finally {
			this.lock.unlock();
		}
	}
	
	@JsonGetter("timeAreaMethod")
	public DiscretizationType getTimeAreaMethod() {
		this.lock.lock();
		try {
			return this.timeAreaMethod;
		}
		finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Returns an empty string unless PAIRED_DATA is selected, even when a name is stored. Callers
	 * such as copyFrom, renameTable and the copy constructor see "" in that case.
	 */
	public String getTimeAreaCurve() {
		this.lock.lock();
		try {
			return this.timeAreaMethod.equals(DiscretizationType.PAIRED_DATA) ? this.timeAreaCurve : "";
		}
		finally {
			this.lock.unlock();
		}
	}
	
	public String getExcessTcCurve() {
		this.lock.lock();
		try {
			return this.excessTcCurve;
		}
		finally {
			this.lock.unlock();
		}
	}
	
	public String getExcessRCurve() {
		this.lock.lock();
		try {
			return this.excessRCurve;
		}
		finally {
			this.lock.unlock();
		}
	}
	
	@Override
	public int validate() {
		int errorCount = 0;
		final Object[] args = { ProjectContext.getName() };
		final ClarkMethodType method = this.getClarkMethod();
		// MARICOPA_COUNTY derives tc and R in computeOrdinates, so the stored values are checked
		// only for the other methods.
		if (method != ClarkMethodType.MARICOPA_COUNTY) {
			final ParamRange tcValue = this.getTcModel().getParamRange();
			// An unset value and a set value with a nonzero status are reported separately, and
			// only one of the two is ever counted per parameter.
			if (!tcValue.isSet()) {
				this.notifyError(45900, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else if (tcValue.getStatus() != 0) {
				this.notifyError(45901, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			final ParamRange rValue = this.getStorageModel().getParamRange();
			if (!rValue.isSet()) {
				this.notifyError(45902, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else if (rValue.getStatus() != 0) {
				this.notifyError(45903, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}
		if (this.getTimeAreaMethod().equals(DiscretizationType.PAIRED_DATA)) {
			final String curveName = this.getTimeAreaCurve();
			if (curveName == null || curveName.length() < 1) {
				this.notifyError(45905, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else {
				final TableData table = this.resolveTimeAreaTable(true);
				if (table == null) {
					// The unit system name is added to the arguments only when the table cannot be
					// resolved.
					final Object[] args2 = { this.getTimeAreaCurve(), ProjectContext.getName(), ProjectContext.getUnitSystem().name() };
					this.notifyError(45906, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
				else {
					final int count = table.getErrorCount();
					if (count > 0) {
						errorCount += count;
					}
					else {
						final Object[] args2 = { this.getTimeAreaCurve(), ProjectContext.getName() };
						final HecDoubleArray x = new HecDoubleArray();
						final HecDoubleArray y = new HecDoubleArray();
						table.loadArrays(x, y);
						// The curve needs at least two defined points in each column and equal
						// column lengths. The first checks guard the element(0) reads that follow.
						if (!x.isDefined() || !y.isDefined() || x.numberElements() < 2 || y.numberElements() < 2) {
							this.notifyError(45907, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (x.numberElements() != y.numberElements()) {
							this.notifyError(45914, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (!x.element(0).equal(0.0, 0.01) || !y.element(0).equal(0.0, 0.01)) {
							this.notifyError(45915, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else {
							// checkRange runs only after every structural test has passed, so at
							// most one error is counted for this curve.
							final boolean inRange = table.checkRange(2, 2);
							if (!inRange) {
								this.notifyError(45908, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}
					}
				}
			}
		}
		// The index value and both excess curves are checked only for VARIABLE, the only method
		// whose applyToUnit path calls ExcessCalculator.
		if (method == ClarkMethodType.VARIABLE) {
			final ParamRange indexValue = this.getIndexExcessModel().getParamRange();
			if (!indexValue.isSet()) {
				this.notifyError(45909, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else if (indexValue.getStatus() != 0) {
				this.notifyError(45910, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			final String excessTcName = this.getExcessTcCurve();
			if (excessTcName == null || excessTcName.length() < 1) {
				this.notifyError(45911, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else {
				final TableData table = this.resolveExcessTcTable(true);
				if (table == null) {
					final Object[] args2 = { excessTcName, ProjectContext.getName(), ProjectContext.getUnitSystem().name() };
					this.notifyError(45906, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
				else {
					final int count = table.getErrorCount();
					if (count > 0) {
						errorCount += count;
					}
					else {
						final Object[] args2 = { excessTcName, ProjectContext.getName() };
						final HecDoubleArray x = new HecDoubleArray();
						final HecDoubleArray y = new HecDoubleArray();
						table.loadArrays(x, y);
						if (!x.isDefined() || !y.isDefined() || x.numberElements() < 2 || y.numberElements() < 2) {
							this.notifyError(45907, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (x.numberElements() != y.numberElements()) {
							this.notifyError(45914, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (!x.element(0).equal(0.0, 0.01)) {
							this.notifyError(45915, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (y.element(0).lessThanEqual(0.0, 0.01)) {
							this.notifyError(45916, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else {
							// Here checkRange is called with 2 and 0, whereas the time-area curve
							// uses 2 and 2.
							final boolean inRange = table.checkRange(2, 0);
							if (!inRange) {
								this.notifyError(45908, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}
					}
				}
			}
			final String excessRName = this.getExcessRCurve();
			if (excessRName == null || excessRName.length() < 1) {
				this.notifyError(45912, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else {
				final TableData table = this.resolveExcessRTable(true);
				if (table == null) {
					final Object[] args2 = { excessRName, ProjectContext.getName(), ProjectContext.getUnitSystem().name() };
					this.notifyError(45906, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errorCount;
				}
				else {
					final int count = table.getErrorCount();
					if (count > 0) {
						errorCount += count;
					}
					else {
						final Object[] args2 = { excessRName, ProjectContext.getName() };
						final HecDoubleArray x = new HecDoubleArray();
						final HecDoubleArray y = new HecDoubleArray();
						table.loadArrays(x, y);
						if (!x.isDefined() || !y.isDefined() || x.numberElements() < 2 || y.numberElements() < 2) {
							this.notifyError(45907, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (x.numberElements() != y.numberElements()) {
							this.notifyError(45914, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (!x.element(0).equal(0.0, 0.01)) {
							this.notifyError(45915, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else if (y.element(0).lessThanEqual(0.0, 0.01)) {
							this.notifyError(45916, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++errorCount;
						}
						else {
							final boolean inRange = table.checkRange(2, 0);
							if (!inRange) {
								this.notifyError(45908, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
								++errorCount;
							}
						}
					}
				}
			}
		}
		else if (method == ClarkMethodType.MARICOPA_COUNTY) {
			final ParamRange flowPathValue = this.getFlowPathLengthModel().getParamRange();
			if (!flowPathValue.isSet()) {
				this.notifyError(45921, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else if (flowPathValue.getStatus() != 0) {
				this.notifyError(45922, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			final ParamRange flowSlopeValue = this.getFlowPathSlopeModel().getParamRange();
			if (!flowSlopeValue.isSet()) {
				this.notifyError(45923, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else if (flowSlopeValue.getStatus() != 0) {
				this.notifyError(45924, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			final ParamRange resistanceValue = this.getResistanceModel().getParamRange();
			if (!resistanceValue.isSet()) {
				this.notifyError(45925, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
			else if (resistanceValue.getStatus() != 0) {
				this.notifyError(45926, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errorCount;
			}
		}
		return errorCount;
	}
	
	@Override
	public synchronized void writeSummary(final PrintWriter out) {
		super.writeSummary(out);
		final ClarkMethodType method = this.getClarkMethod();
		out.println("     Clark Method: " + method.toString());
		if (method != ClarkMethodType.MARICOPA_COUNTY) {
			this.getTcModel().writeSummary(out);
			this.getStorageModel().writeSummary(out);
		}
		out.println("     Time Area Method: " + this.timeAreaMethod.toString());
		final String curve = this.getTimeAreaCurve();
		if (curve != null && curve.length() > 0) {
			out.println("     Time-Area Percentage Curve: " + curve);
		}
		if (method == ClarkMethodType.VARIABLE) {
			this.getIndexExcessModel().writeSummary(out);
			final String excessTcName = this.getExcessTcCurve();
			if (excessTcName != null && excessTcName.length() > 0) {
				out.println("     Excess-Tc Percentage Curve: " + excessTcName);
			}
			final String excessRName = this.getExcessRCurve();
			if (excessRName != null && excessRName.length() > 0) {
				out.println("     Excess-R Percentage Curve: " + excessRName);
			}
		}
		if (method == ClarkMethodType.MARICOPA_COUNTY) {
			this.getFlowPathLengthModel().writeSummary(out);
			this.getFlowPathSlopeModel().writeSummary(out);
			this.getResistanceModel().writeSummary(out);
		}
	}
	
	@Override
	public int writeTransform(final PrintWriter out) {
		// A nonzero status from the superclass stops the write before the body and the closing
		// line, and that status is returned unchanged.
		final int status = super.writeTransform(out);
		if (status != 0) {
			return status;
		}
		this.writeBody(out);
		out.println("  End Transform:");
		return 0;
	}
	
	@Override
	public void applyParameters(final List<PropertyEntry> props) {
		for (final PropertyEntry entry : props) {
			if (entry.handled) {
				continue;
			}
			switch (MeshParameter.forName(entry.name)) {
				case TC: {
					this.setTc(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				}
				case R: {
					this.setStorage(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				}
				case INDEX_EXCESS: {
					this.setIndexExcess(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				}
				case FLOW_PATH_LENGTH: {
					this.setFlowPathLength(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				}
				case FLOW_PATH_SLOPE: {
					this.setFlowPathSlope(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				}
				case RESISTANCE_COEFFICIENT: {
					this.setResistance(DoubleParameter.parse(entry.value));
					entry.handled = true;
					break;
				}
				default:
					break;
			}
			if (!entry.handled) {
				if (entry.name.compareToIgnoreCase("ClarkMethod") == 0) {
					entry.handled = true;
					this.setClarkMethod(ClarkMethodType.fromName(entry.value));
				}
				else if (entry.name.equalsIgnoreCase("DiscretizationType")) {
					this.setTimeAreaMethod(DiscretizationType.fromName(entry.value));
					entry.handled = true;
				}
				else if (entry.name.equalsIgnoreCase("PercentageCurve")) {
					this.setTimeAreaCurve(entry.value);
					entry.handled = true;
				}
				else if (entry.name.equalsIgnoreCase("Time-AreaPercentageCurve")) {
					this.setTimeAreaCurve(entry.value);
					entry.handled = true;
				}
				else if (entry.name.equalsIgnoreCase("Excess-TcPercentageCurve")) {
					this.setExcessTcCurve(entry.value);
					entry.handled = true;
				}
				else if (entry.name.equalsIgnoreCase("Excess-RPercentageCurve")) {
					this.setExcessRCurve(entry.value);
					entry.handled = true;
				}
			}
			// Stops at the first unhandled entry that RecordHelper recognizes as a record name,
			// leaving it and all later entries unhandled.
			if (!entry.handled && RecordHelper.isRecordName(entry.name)) {
				break;
			}
		}
	}
	
	@Override
	public int loadTransform(final String methodTag, final List<PropertyEntry> props) {
		int status = 0;
		// The model type is taken from the tag first, so getModelType reflects the tag even when
		// it names another method and loadOther handles the entries.
		this.setModelType(TransformMethod.fromName(methodTag));
		if (this.getModelType().equals(this.getMethodType())) {
			status = this.parseParameters(props);
			this.setLoaded(true);
		}
		else {
			this.loadOther(props);
		}
		return status;
	}
	
	@Override
	public int applyToUnit(final TimeStep step) {
		int status = 0;
		final BasinLink link = this.getBasinLink();
		// VARIABLE computes a fresh excess array every step from the interval and step. Every
		// other method reuses the cached ordinates from computeOrdinates.
		if (this.getClarkMethod() == ClarkMethodType.VARIABLE) {
			final double source;
			final double intervalMin = source = step.getIntervalMinutes();
			final double[] excess = this.excessCalc.calculate(source, step);
			final doubleArrayContainer oHldr = new doubleArrayContainer();
			oHldr.array = this.values;
			final double peak = this.clampOrdinates(oHldr.array, intervalMin, excess, oHldr);
			this.getRecorder().record(step, peak);
			this.values = oHldr.array;
		}
		else {
			final double[] excess = this.computeOrdinates();
			final double source;
			final double intervalMin = source = step.getIntervalMinutes();
			final doubleArrayContainer oHldr2 = new doubleArrayContainer();
			oHldr2.array = this.values;
			final double peak2 = this.clampOrdinates(oHldr2.array, intervalMin, excess, oHldr2);
			this.getRecorder().record(step, peak2);
			this.values = oHldr2.array;
		}
		return status;
	}
	
	/**
	 * Scales the stored tc by the excess-Tc curve at 100 × (lagged / recession) / index. For
	 * example, lagged 0.5, recession 1.0 and index 0.25 give a lookup at 200. A result of 150
	 * turns tc 2 HR into 3 HR. If the scaled value falls below recessionConstant, it is raised to
	 * that value with a warning.
	 */
	double clampTc(final double laggedAverageRainfall, final double recessionConstant) {
		double tcValue = this.getTimeOfConcentration().getValue().value();
		final double index = this.getIndexExcessValue().getHecValue().value();
		final double r = this.resolveExcessTcTable(true).lookup(100.0 * (laggedAverageRainfall / recessionConstant) / index, 2);
		// When the lookup returns -Float.MAX_VALUE, the unscaled tc is returned with no clamp
		// check.
		if (r != -3.4028234663852886E38) {
			tcValue = r / 100.0 * tcValue;
			if (tcValue < recessionConstant) {
				final Object[] args = new Object[3];
				args[0] = this.getBasinLink().getName();
				final ParamRange tmp = new ParamRange();
				tmp.setValue(tcValue, this.getTimeOfConcentration().toHecDouble().precision());
				args[1] = tmp.toString();
				tmp.setValue(recessionConstant, this.getTimeOfConcentration().toHecDouble().precision());
				args[2] = tmp.toString();
				this.notifyError(45918, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				tcValue = recessionConstant;
			}
		}
		return tcValue;
	}
	
	/**
	 * Same scaling for R, with deltaT as the divisor and deltaT / 2 as the floor. For example, R
	 * 1.0 HR and a lookup of 40 give 0.4. With deltaT 1.0 the floor is 0.5, so 0.5 is returned and
	 * a warning is reported.
	 */
	double clampR(final double laggedAverageRainfall, final double deltaT) {
		double rValue = this.getStorageCoefficient().getValue().value();
		final double index = this.getIndexExcessValue().getHecValue().value();
		final double r = this.resolveExcessRTable(true).lookup(100.0 * (laggedAverageRainfall / deltaT) / index, 2);
		if (r != -3.4028234663852886E38) {
			rValue = r / 100.0 * rValue;
		}
		return floorR(rValue, deltaT);
	}
	
	/**
	 * R below deltaT / 2 (a routing coefficient above 1, which gains volume) is raised to
	 * deltaT / 2 with a warning; every Clark path routes with it.
	 */
	double floorR(double rValue, final double deltaT) {
		if (rValue < deltaT / 2.0) {
			final Object[] args = new Object[3];
			args[0] = this.getBasinLink().getName();
			final ParamRange tmp = new ParamRange();
			tmp.setValue(rValue, this.getStorageCoefficient().toHecDouble().precision());
			args[1] = tmp.toString();
			tmp.setValue(deltaT / 2.0, this.getStorageCoefficient().toHecDouble().precision());
			args[2] = tmp.toString();
			this.notifyError(45919, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			rValue = deltaT / 2.0;
		}
		return rValue;
	}
	
	@Override
	public synchronized void copyFrom(final BasinTransform input) {
		if (input.getMethodType().equals(ClarkTransform.TYPE)) {
			final ClarkTransform temp = (ClarkTransform)input;
			this.setTc(temp.getTimeOfConcentration().toHecDouble());
			this.setStorage(temp.getStorageCoefficient().toHecDouble());
			this.setIndexExcess(temp.getIndexExcessValue().toHecDouble());
			this.setFlowPathLength(temp.getFlowpathLength().toHecDouble());
			this.setFlowPathSlope(temp.getFlowpathSlope().toHecDouble());
			this.setResistance(temp.getResistanceCoefficient().toHecDouble());
			this.setTimeAreaMethod(temp.getTimeAreaMethod());
			// getTimeAreaCurve returns "" unless the source uses PAIRED_DATA, so a stored name on
			// a non-paired source is not copied.
			this.setTimeAreaCurve(temp.getTimeAreaCurve());
			this.setExcessTcCurve(temp.getExcessTcCurve());
			this.setExcessRCurve(temp.getExcessRCurve());
			this.setClarkMethod(temp.getClarkMethod());
			// The scales are compared first so an unchanged scale does not call setTcScale or
			// setRScale, which would mark the object dirty.
			if (temp.tcScale != this.tcScale) {
				this.setTcScale(temp.tcScale);
			}
			if (temp.rScale != this.rScale) {
				this.setRScale(temp.rScale);
			}
		}
		else if (input.getMethodType().equals(TransformMethod.MOD_CLARK)) {
			final ModClarkTransform other = (ModClarkTransform)input;
			this.setTc(other.getTimeOfConcentration().toHecDouble());
			this.setStorage(other.getStorageCoefficient().toHecDouble());
			// An empty HecDouble clears each input that the source has no counterpart for. The
			// curve names are cleared to "" and the method falls back to SPECIFIED.
			this.setIndexExcess(new HecDouble());
			this.setFlowPathLength(new HecDouble());
			this.setFlowPathSlope(new HecDouble());
			this.setResistance(new HecDouble());
			this.setTimeAreaMethod(DiscretizationType.DEFAULT);
			this.setTimeAreaCurve("");
			this.setExcessTcCurve("");
			this.setExcessRCurve("");
			this.setClarkMethod(ClarkMethodType.SPECIFIED);
		}
	}
	
	@Override
	public void addTables(final DataSet tSet) {
		super.addTables(tSet);
		if (this.timeAreaCurve != null && this.timeAreaCurve.length() > 0) {
			DataReference ref;
			try {
				final TableData table = this.resolveTimeAreaTable(false);
				if (table != null) {
					ref = new DataReference(tSet, this.timeAreaCurve, PairedDataType.PERCENT_TABLE, table);
				}
				else {
					ref = new DataReference(tSet, this.timeAreaCurve, PairedDataType.PERCENT_TABLE);
				}
			}
			catch (NullPointerException error) {
				ref = new DataReference(tSet, this.timeAreaCurve, PairedDataType.PERCENT_TABLE);
			}
			tSet.add(ref);
		}
		if (this.excessTcCurve != null && this.excessTcCurve.length() > 0) {
			DataReference ref;
			try {
				final TableData table = this.resolveExcessTcTable(false);
				if (table != null) {
					ref = new DataReference(tSet, this.excessTcCurve, PairedDataType.PERCENT_TABLE, table);
				}
				else {
					ref = new DataReference(tSet, this.excessTcCurve, PairedDataType.PERCENT_TABLE);
				}
			}
			catch (NullPointerException error) {
				ref = new DataReference(tSet, this.excessTcCurve, PairedDataType.PERCENT_TABLE);
			}
			tSet.add(ref);
		}
		if (this.excessRCurve != null && this.excessRCurve.length() > 0) {
			DataReference ref;
			try {
				final TableData table = this.resolveExcessRTable(false);
				if (table != null) {
					ref = new DataReference(tSet, this.excessRCurve, PairedDataType.PERCENT_TABLE, table);
				}
				else {
					ref = new DataReference(tSet, this.excessRCurve, PairedDataType.PERCENT_TABLE);
				}
			}
			catch (NullPointerException error) {
				ref = new DataReference(tSet, this.excessRCurve, PairedDataType.PERCENT_TABLE);
			}
			tSet.add(ref);
		}
	}
	
	@Override
	public int renameTable(final String oldName, final String newName, final PairedDataType tableType) {
		// Adds one to the superclass count for each of the three curve names that matched and was
		// renamed; the same name in several slots counts several times.
		int status = super.renameTable(oldName, newName, tableType);
		if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
			if (oldName.equals(this.getTimeAreaCurve())) {
				this.setTimeAreaCurve(newName);
				++status;
			}
			if (oldName.equals(this.getExcessTcCurve())) {
				this.setExcessTcCurve(newName);
				++status;
			}
			if (oldName.equals(this.getExcessRCurve())) {
				this.setExcessRCurve(newName);
				++status;
			}
		}
		return status;
	}
	
	@Override
	public int removeTable(final String oldName, final PairedDataType tableType) {
		// Same counting as renameTable; a removed curve is cleared to "", which also disposes its
		// PercentageCurve through the setter.
		int status = super.removeTable(oldName, tableType);
		if (tableType.equals(PairedDataType.PERCENT_TABLE)) {
			if (oldName.equals(this.getTimeAreaCurve())) {
				this.setTimeAreaCurve("");
				++status;
			}
			if (oldName.equals(this.getExcessTcCurve())) {
				this.setExcessTcCurve("");
				++status;
			}
			if (oldName.equals(this.getExcessRCurve())) {
				this.setExcessRCurve("");
				++status;
			}
		}
		return status;
	}
	
	@Override
	public void reset() {
		// Clears the ordinate cache after the superclass reset so the next computeOrdinates
		// recomputes from current parameters.
		super.reset();
		this.clearCache();
	}
	
	private void clearCache() {
		this.ordinates = null;
	}
	
	/**
	 * Package-private factory for the analysis that supplies the MARICOPA_COUNTY discharge rate.
	 */
	BasinAnalysis createAnalysis() {
		return new BasinAnalysis(this.getBasinLink());
	}
	
	@Override
	protected double[] computeOrdinates() {
		if (this.ordinates != null) {
			return this.ordinates;
		}
		final ClarkMethodType clType = this.getClarkMethod();
		final int steps = this.getSimulation().getStepCount();
		final intContainer iHldr = new intContainer();
		double tcValue;
		double rValue;
		if (clType == ClarkMethodType.MARICOPA_COUNTY) {
			final BasinAnalysis basinAnalysis = this.createAnalysis();
			basinAnalysis.run();
			final double flowCFS = basinAnalysis.getDischargeRate(false);
			// The converted rate is floored at 0.01 so the negative power in computeTcFormula
			// stays finite. A rate of 0 becomes 0.01.
			final double localFlow = Math.max(flowCFS * UnitConversions.ENGLISH_FACTOR, 0.01);
			tcValue = this.computeTcFormula(localFlow);
			rValue = this.rFromFlowPath(tcValue);
			final Object[] dtArgs = { this.getBasinLink().getName(), null };
			// Unit system 1 shows the intensity in IN/HR with 3 decimals. Any other value converts
			// it by METRIC_FACTOR and shows MM/HR with 2 decimals. Both notes are informational
			// only.
			if (this.getBasinLink().getUnitSystem() == 1) {
				dtArgs[1] = new HecDouble(localFlow, 3) + " IN/HR";
			}
			else {
				dtArgs[1] = new HecDouble(localFlow * UnitConversions.METRIC_FACTOR, 2) + " MM/HR";
			}
			this.notifyError(45920, dtArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			final HecDouble tcString = new HecDouble(tcValue, 3);
			final HecDouble rString = new HecDouble(rValue, 3);
			final Object[] args = { tcString.toString(), rString.toString(), this.getBasinLink().getName() };
			this.notifyError(45917, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		else {
			final double tc = this.getTcModel().getParamRange().getHecValue().value();
			tcValue = tc * this.tcScale;
			final double r = this.getStorageModel().getParamRange().getHecValue().value();
			rValue = r * this.rScale;
		}
		rValue = this.floorR(rValue, this.getTimeInterval() / 60.0);
		boolean isPairedData = false;
		TableData table = null;
		// The table is resolved only for PAIRED_DATA; otherwise fillOrdinates receives null with
		// isPairedData false.
		if (this.getTimeAreaMethod().equals(DiscretizationType.PAIRED_DATA)) {
			isPairedData = true;
			table = this.resolveTimeAreaTable(true);
		}
		int status = this.computeTimeSteps(steps, tcValue, rValue, iHldr);
		if (status != 0) {
			throw new ModelException();
		}
		// The array sized from computeTimeSteps is replaced by the holder's array from
		// fillOrdinates when that call succeeds.
		this.ordinates = new double[iHldr.value];
		final intContainer iHldr2 = new intContainer();
		final doubleArrayContainer oHldr = new doubleArrayContainer();
		status = this.fillOrdinates(steps, tcValue, rValue, ProjectContext.getContextValue().getHecValue().value(), isPairedData, table, iHldr.value, iHldr2, oHldr);
		if (status != 0) {
			this.ordinates = null;
			throw new ModelException();
		}
		this.ordinates = oHldr.array;
		super.setOrdinates(this.ordinates);
		return this.ordinates;
	}
	
	@Override
	public void setSimulated(boolean simulated) {
		// A request to simulate is turned off with a warning when the loaded model type is not
		// this method's type.
		if (simulated && !this.getModelType().equals(this.getMethodType())) {
			final Object[] args = { this.getModelType().getName(), this.getBasinLink().getName() };
			this.notifyError(45914, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			simulated = false;
		}
		this.applySimulated(simulated);
	}
	
	@Override
	public double getDischarge() {
		return this.getPeak();
	}
	
	/**
	 * Multiplies 11.4 by √length, resistance^0.52, corrected slope^−0.31 and intensity^−0.38, all
	 * in English units (MI, FT/MI, IN/HR). With every input 1 the result is 11.4, and doubling the
	 * intensity scales it by 2^−0.38 ≈ 0.77.
	 */
	private double computeTcFormula(final double intensity) {
		final double length = this.getFlowpathLength().getEnglishValue().value();
		// M/KM to FT/MI
		final double slope = this.getFlowpathSlope().getBaseValue().value() * (this.getBasinLink().getUnitSystem() == 1 ? 1.0 : 5.28);
		final double clark = this.getResistanceCoefficient().getBaseValue().value();
		final double c = this.polynomialCorrection(slope);
		return 11.4 * Math.sqrt(length) * Math.pow(clark, 0.52) * Math.pow(c, -0.31) * Math.pow(intensity, -0.38);
	}
	
	/**
	 * Computes 0.37 × tc^1.11 × area^−0.57 × length^0.8, with the area taken from the basin link,
	 * in MI2 and MI. With tc, area and length all 1 it returns 0.37.
	 */
	private double rFromFlowPath(final double tc) {
		final double length = this.getFlowpathLength().getEnglishValue().value();
		final double minL = this.getBasinLink().getArea().getEnglishValue().value();
		return 0.37 * Math.pow(tc, 1.11) * Math.pow(minL, -0.57) * Math.pow(length, 0.8);
	}
	
	// Slopes above 200 are replaced by a fitted seventh-order polynomial
	private double polynomialCorrection(final double s) {
		// Slopes of 200 or less pass through unchanged.
		double retVal = s;
		if (s > 200.0) {
			retVal = 672.5897827 - 16.34093666 * s + 0.1739404649 * Math.pow(s, 2.0) - 8.902683621E-4 * Math.pow(s, 3.0) + 2.552852266E-6 * Math.pow(s, 4.0) - 4.203532411E-9 * Math.pow(s, 5.0) + 3.721179614E-12 * Math.pow(s, 6.0) - 1.374400319E-15 * Math.pow(s, 7.0);
		}
		return retVal;
	}
	
	protected List<ClarkListener> getObservers() {
		// Copies matching observers while holding the dataRecords monitor, then returns the copy,
		// so callers notify listeners without holding that monitor.
		final List<ClarkListener> result = new ArrayList<ClarkListener>();
		synchronized (this.dataRecords) {
			for (final Observer observer : this.dataRecords) {
				if (observer instanceof ClarkListener) {
					result.add((ClarkListener)observer);
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onParameterChanged(final Parameter2<?> model) {
		super.fireParameterChanged(model);
		final List<ClarkListener> observers = this.getObservers();
		final ParamRange value = new ParamRange((ParamRange)model.getValue());
		final MeshParameter paramType = (MeshParameter)model.getType();
		for (final ClarkListener listener : observers) {
			switch (paramType) {
				case TC: {
					listener.onTcChanged(value);
					continue;
				}
				case R: {
					listener.onRChanged(value);
					continue;
				}
				case INDEX_EXCESS: {
					listener.onIndexExcessChanged(value);
					continue;
				}
				case FLOW_PATH_LENGTH: {
					listener.onFlowPathLengthChanged(value);
					continue;
				}
				case FLOW_PATH_SLOPE: {
					listener.onFlowPathSlopeChanged(value);
					continue;
				}
				case RESISTANCE_COEFFICIENT: {
					listener.onResistanceChanged(value);
					continue;
				}
				default:
					continue;
			}
		}
	}
	
	/**
	 * Each notifier marks the object dirty before calling listeners, and reads the current field
	 * or passed value after the lock has been released.
	 */
	private void notifyTimeAreaMethod() {
		super.markDirty();
		for (final ClarkListener observer : this.getObservers()) {
			observer.onTimeAreaMethodChanged(this.timeAreaMethod);
		}
	}
	
	private void notifyTimeAreaCurve(final String value) {
		super.markDirty();
		for (final ClarkListener observer : this.getObservers()) {
			observer.onTimeAreaCurveChanged(value);
		}
	}
	
	private void notifyExcessTcCurve(final String value) {
		super.markDirty();
		for (final ClarkListener observer : this.getObservers()) {
			observer.onExcessTcCurveChanged(value);
		}
	}
	
	private void notifyExcessRCurve(final String value) {
		super.markDirty();
		for (final ClarkListener observer : this.getObservers()) {
			observer.onExcessRCurveChanged(value);
		}
	}
	
	private void notifyClarkMethod(final ClarkMethodType value) {
		super.markDirty();
		for (final ClarkListener observer : this.getObservers()) {
			observer.onClarkMethodChanged(value);
		}
	}
	
	@Override
	public int setParameter(final Parameter2<?> model, final HecDouble value) {
		int status = 0;
		if (model.getType() instanceof MeshParameter) {
			final MeshParameter parameterType = (MeshParameter)model.getType();
			switch (parameterType) {
				case TC: {
					this.setTc(value);
					++status;
					break;
				}
				case R: {
					this.setStorage(value);
					++status;
					break;
				}
				case INDEX_EXCESS: {
					this.setIndexExcess(value);
					++status;
					break;
				}
				case FLOW_PATH_LENGTH: {
					this.setFlowPathLength(value);
					++status;
					break;
				}
				case FLOW_PATH_SLOPE: {
					this.setFlowPathSlope(value);
					++status;
					break;
				}
				case RESISTANCE_COEFFICIENT: {
					this.setResistance(value);
					++status;
					break;
				}
				case TC_SF: {
					this.setTcScale(value.value());
					++status;
					break;
				}
				case R_SF: {
					this.setRScale(value.value());
					++status;
					break;
				}
				default: {
					throw new IllegalArgumentException("parameter type = " + parameterType);
				}
			}
		}
		return status;
	}
	
	@Override
	public ParamRange getParameter(final Parameter2<?> model) {
		// Returns an empty ParamRange for models not typed by MeshParameter; scale factors and
		// other MeshParameter values throw.
		ParamRange value = new ParamRange();
		if (model.getType() instanceof MeshParameter) {
			final MeshParameter parameterType = (MeshParameter)model.getType();
			switch (parameterType) {
				case TC: {
					value = this.getTimeOfConcentration();
					break;
				}
				case R: {
					value = this.getStorageCoefficient();
					break;
				}
				case INDEX_EXCESS: {
					value = this.getIndexExcessValue();
					break;
				}
				case FLOW_PATH_LENGTH: {
					value = this.getFlowpathLength();
					break;
				}
				case FLOW_PATH_SLOPE: {
					value = this.getFlowpathSlope();
					break;
				}
				case RESISTANCE_COEFFICIENT: {
					value = this.getResistanceCoefficient();
					break;
				}
				default: {
					throw new IllegalArgumentException("parameter type = " + parameterType);
				}
			}
		}
		return value;
	}
	
	@Override
	public ParameterOwner findParameterOwner(final DoubleParameter model) {
		ParameterOwner result = null;
		// Claims ownership of any model typed by MeshParameter, whether or not it belongs to this
		// instance.
		if (model.getType() instanceof MeshParameter) {
			result = this;
		}
		return result;
	}
	
	@Override
	public List<DoubleParameter> getRequiredParams() {
		// Lists only tc and R; the VARIABLE and MARICOPA_COUNTY inputs are not included. The next
		// two list methods return the same two models; getParamList, which the basin file
		// writes, adds them.
		final List<DoubleParameter> params = new ArrayList<DoubleParameter>();
		params.add(this.getTcModel());
		params.add(this.getStorageModel());
		return params;
	}
	
	@Override
	public List<DoubleParameter> getOptionalParams() {
		final List<DoubleParameter> params = new ArrayList<DoubleParameter>();
		params.add(this.getTcModel());
		params.add(this.getStorageModel());
		return params;
	}
	
	@Override
	public List<Parameter2<?>> getParamList() {
		final List<Parameter2<?>> params = new ArrayList<Parameter2<?>>();
		params.add(this.getTcModel());
		params.add(this.getStorageModel());
		params.add(this.getIndexExcessModel());
		params.add(this.getFlowPathLengthModel());
		params.add(this.getFlowPathSlopeModel());
		params.add(this.getResistanceModel());
		return params;
	}
	
	@Override
	public List<DoubleParameter> getDerivedParams() {
		final List<DoubleParameter> params = new ArrayList<DoubleParameter>();
		params.add(this.getTcModel());
		params.add(this.getStorageModel());
		return params;
	}
	
	@Override
	public ParameterInfo getParameterInfo(final DoubleParameter model) {
		// Only TC and R are accepted; R also gets a minimum of 0.02 at precision 2, and any other
		// MeshParameter throws.
		final ParamRange p = this.getParameter(model);
		final ParameterInfo paramInfo = new ParameterInfo(p);
		if (model.getType() instanceof MeshParameter) {
			final MeshParameter parameterType = (MeshParameter)model.getType();
			switch (parameterType) {
				case TC: {
					break;
				}
				case R: {
					paramInfo.setMinimum(0.02, 2);
					break;
				}
				default: {
					throw new IllegalArgumentException("parameter type = " + parameterType);
				}
			}
		}
		return paramInfo;
	}
	
	@Override
	public List<DoubleParameter> getSfParams() {
		final List<DoubleParameter> params = new ArrayList<DoubleParameter>();
		// The two scale-factor models come from the inherited getDoubleParameter, in R_SF then
		// TC_SF order.
		params.add(this.getDoubleParameter(MeshParameter.R_SF));
		params.add(this.getDoubleParameter(MeshParameter.TC_SF));
		return params;
	}
	
	public static Parameter2<?> createParameter(final String parName, final int timeIntervalMin) {
		// Non-DoubleParameter matches are skipped so the search continues. The returned copy
		// carries the given interval; no match throws IllegalArgumentException.
		for (final Parameter2<?> tmp : ClarkTransform.PARAMETERS) {
			if (tmp.getName().equalsIgnoreCase(parName)) {
				if (!(tmp instanceof DoubleParameter)) {
					continue;
				}
				return new DoubleParameter((DoubleParameter)tmp, timeIntervalMin);
			}
		}
		throw new IllegalArgumentException(parName + " is not a valid Clark parameter");
	}
	
	double getTcScaleValue() {
		return this.tcScale;
	}
	
	double getRScaleValue() {
		return this.rScale;
	}
	
	static {
		logger = Logger.getLogger(ClarkTransform.class.getName());
		TYPE = TransformMethod.CLARK;
		tcDefault = new DoubleParameter(MeshParameter.TC, new ParamRange(0.01666667, 1000.0, 4, Dimension2.NON_DIMENSIONAL, "HR", "HR"));
		rDefault = new DoubleParameter(MeshParameter.R, new ParamRange(0.01666667, 1000.0, 4, Dimension2.NON_DIMENSIONAL, "HR", "HR"));
		indexExcessDefault = new DoubleParameter(MeshParameter.INDEX_EXCESS, new ParamRange(0.01, 100.0, 4, Dimension2.LENGTH_SHORT, "MM/HR", "IN/HR"));
		flowPathLengthDefault = new DoubleParameter(MeshParameter.FLOW_PATH_LENGTH, new ParamRange(0.01, 100.0, 4, Dimension2.LENGTH_LONG, "KM", "MI"));
		flowPathSlopeDefault = new DoubleParameter(MeshParameter.FLOW_PATH_SLOPE, new ParamRange(0.01, 100.0, 4, Dimension2.OTHER_DIMENSION, "M/KM", "FT/MI"));
		resistanceDefault = new DoubleParameter(MeshParameter.RESISTANCE_COEFFICIENT, new ParamRange(0.01, 100.0, 4, Dimension2.NON_DIMENSIONAL, "", ""));
		(PARAMETERS = new ArrayList<Parameter2<?>>()).add(ClarkTransform.tcDefault);
		ClarkTransform.PARAMETERS.add(ClarkTransform.rDefault);
		ClarkTransform.PARAMETERS.add(ClarkTransform.indexExcessDefault);
		ClarkTransform.PARAMETERS.add(ClarkTransform.flowPathLengthDefault);
		ClarkTransform.PARAMETERS.add(ClarkTransform.flowPathSlopeDefault);
		ClarkTransform.PARAMETERS.add(ClarkTransform.resistanceDefault);
	}
	
	public ClarkTransform(final BasinLink ownerLink) {
		super(ownerLink);
		// The value read from getUnitSystem is passed as the interval argument for every parameter
		// copy.
		final int interval = ownerLink.getUnitSystem();
		this.tc = new DoubleParameter(ClarkTransform.tcDefault, interval);
		this.storage = new DoubleParameter(ClarkTransform.rDefault, interval);
		this.indexExcess = new DoubleParameter(ClarkTransform.indexExcessDefault, interval);
		this.flowPathLength = new DoubleParameter(ClarkTransform.flowPathLengthDefault, interval);
		this.resistance = new DoubleParameter(ClarkTransform.resistanceDefault, interval);
		// flowPathSlope uses the one-argument copy and then setInterval, which ends with the same
		// interval as the others.
		this.flowPathSlope = new DoubleParameter(ClarkTransform.flowPathSlopeDefault);
		this.flowPathSlope.setInterval(interval);
		this.timeAreaMethod = DiscretizationType.DEFAULT;
		this.timeAreaCurve = "";
		this.excessTcCurve = "";
		this.excessRCurve = "";
		// Created after the fields above and given this object, so it can read the parameters and
		// curves set here.
		this.excessCalc = new ExcessCalculator(this);
		this.clarkMethod = ClarkMethodType.SPECIFIED;
		this.tcScale = 1.0;
		this.rScale = 1.0;
	}
	
	public ClarkTransform(final ClarkTransform other, final BasinLink ownerLink) {
		// Copies each parameter model and the curve names from other. Tables are resolved from
		// other with registry lookup allowed, then wrapped in new PercentageCurve objects owned by
		// this copy.
		super(ownerLink);
		this.tc = new DoubleParameter(other.getTcModel());
		this.storage = new DoubleParameter(other.getStorageModel());
		this.indexExcess = new DoubleParameter(other.getIndexExcessModel());
		this.flowPathLength = new DoubleParameter(other.getFlowPathLengthModel());
		this.flowPathSlope = new DoubleParameter(other.getFlowPathSlopeModel());
		this.resistance = new DoubleParameter(other.getResistanceModel());
		this.timeAreaMethod = other.getTimeAreaMethod();
		// Taken through the getter, so the name is "" unless other uses PAIRED_DATA.
		this.timeAreaCurve = other.getTimeAreaCurve();
		if (this.timeAreaCurve != null && this.timeAreaCurve.length() > 0) {
			final TableData table = other.resolveTimeAreaTable(true);
			if (table != null) {
				this.timeAreaTable = new PercentageCurve(this, table);
			}
		}
		this.excessTcCurve = other.getExcessTcCurve();
		if (this.excessTcCurve != null && this.excessTcCurve.length() > 0) {
			final TableData table = other.resolveExcessTcTable(true);
			if (table != null) {
				this.excessTcTable = new PercentageCurve(this, table);
			}
		}
		this.excessRCurve = other.getExcessRCurve();
		if (this.excessRCurve != null && this.excessRCurve.length() > 0) {
			final TableData table = other.resolveExcessRTable(true);
			if (table != null) {
				this.excessRTable = new PercentageCurve(this, table);
			}
		}
		this.excessCalc = new ExcessCalculator(this);
		this.clarkMethod = other.getClarkMethod();
		// The scales start at 1.0 here and are not copied from other.
		this.tcScale = 1.0;
		this.rScale = 1.0;
	}
}
