/*
 * Diverts a fixed flow from an element's inflow, optionally scaled over time by a percent pattern
 * named in the registry. The user value lives in flow and the pattern name in patternName, both
 * read and changed under the lock, with listeners told after unlocking. loadTables copies the
 * compute value of flow into flowValue and clears the cached pattern, so it must run before
 * computeFlow, which multiplies flowValue by the pattern's percent divided by 100.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Dimension2;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.PatternData2;

import java.io.PrintWriter;
import java.util.List;

public class ConstantFlowDiverter extends BasinElement {
	private final ParamRange flow;
	/**
	 * Compute-unit copy of flow, set only by loadTables; computeFlow reads this rather than flow.
	 */
	private double flowValue;
	private String patternName;
	/**
	 * Pattern resolved by getPattern and reused until release or loadTables clears it.
	 */
	private PatternData2 patternCache;
	private RatingTableHandle patternLink;

	public ConstantFlowDiverter(BasinElement2 bee) {
		super(bee);
		int digits = bee.getDigits();
		flow = new ParamRange(Dimension2.FLOW, digits);
		patternName = "";
		patternCache = null;
		patternLink = null;
	}

	/**
	 * The source's pattern is resolved through its getPattern, which throws ModelException2 when
	 * the name does not resolve; the copy's own cache starts empty.
	 */
	public ConstantFlowDiverter(ConstantFlowDiverter divEl, BasinElement2 bee) {
		super(divEl, bee);
		flow = new ParamRange(divEl.flow);
		patternName = divEl.patternName;
		patternCache = null;
		patternLink = null;
		if ((patternName != null) && (patternName.length() > 0)) {
			PatternData2 pattern = divEl.getPattern();
			if (pattern != null) {
				patternLink = new RatingTableHandle(this, pattern);
			}
		}
	}

	@Override
	public void release() {
		if (patternLink != null) {
			patternLink.release();
			patternLink = null;
		}
		patternCache = null;
		super.release();
	}

	@Override
	public synchronized void copyFrom(BasinElement src) {
		super.copyFrom(src);
		if (src instanceof ConstantFlowDiverter) {
			ConstantFlowDiverter srcElem = (ConstantFlowDiverter) src;
			setFlow(srcElem.getFlow().getValue());
			setPatternName(srcElem.getPatternName());
		}
	}

	@Override
	public void registerData(DataSet ds) {
		super.registerData(ds);
		DataReference ref;
		if ((patternName != null) && (patternName.length() > 0)) {
			try {
				PatternData2 patternVal = getPattern();
				if (patternVal != null) {
					ref = new DataReference(ds, patternName,
							PairedDataType.PERCENT_PATTERN, patternVal);
				} else {
					ref = new DataReference(ds, patternName,
							PairedDataType.PERCENT_PATTERN);
				}
			} catch (NullPointerException | ModelException ex) {
				ref = new DataReference(ds, patternName,
						PairedDataType.PERCENT_PATTERN);
			}
			ds.addReference(ref);
		}

	}

	@Override
	public synchronized void setIndex(int i) {
		super.setIndex(i);
		flow.setIndex(i);
	}

	public ParamRange getFlow() {
		lock.lock();
		try {
			// Hands out a new ParamRange built from flow under the lock rather than the field
			// itself.
			return new ParamRange(flow);
		} finally {
			lock.unlock();
		}
	}

	public int setFlowText(String f) {
		int _rval = 0;
		boolean changed = false;
		lock.lock();
		try {
			// Text matching the current value, ignoring case, is a no-op; otherwise listeners are
			// notified even when setText returns a nonzero status.
			if (flow.toString().equalsIgnoreCase(f)) {
				return _rval;
			}
			changed = true;
			_rval = flow.setText(f);
		} finally {
			lock.unlock();
			if (changed) {
				notifyFlowChange();
			}
		}
		return _rval;
	}

	public int setFlow(HecDouble f) {
		int _rval = 0;
		boolean changed = false;
		lock.lock();
		try {
			// Equal values per DataTimeUtil.sameValue return 0 without notifying.
			if (DataTimeUtil.sameValue(flow, f)) {
				return _rval;
			}
			changed = true;
			_rval = flow.setValue(f);
		} finally {
			lock.unlock();
			if (changed) {
				notifyFlowChange();
			}
		}
		return _rval;
	}

	public String getPatternName() {
		lock.lock();
		try {
			return patternName;
		} finally {
			lock.unlock();
		}
	}

	public void setPatternName(String string) {
		boolean changed = false;
		lock.lock();
		try {
			// The same name under the name comparator returns early; otherwise the old link is
			// released, and a new one is made only if the registry finds the pattern.
			if (patternName != null
					&& string != null
					&& DataComparators.getNameComparator().compare(
							patternName, string) == 0) {
				return;
			}
			patternName = string;
			if (patternLink != null) {
				patternLink.release();
				patternLink = null;
			}
			if ((patternName != null) && (patternName.length() > 0)) {
				PatternData2 pattern = ModelRegistry.findPattern(
						patternName, PairedDataType.PERCENT_PATTERN);
				if (pattern != null) {
					patternLink = new RatingTableHandle(this, pattern);
				}
			}
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				notifyListeners();
			}
		}
	}

	@Override
	public int validate() {
		int errors = super.validate();

		Object[] col = new Object[1];
		col[0] = getElement().getName();
		// Undefined and out-of-range flow give different errors, and only one of the two is
		// counted.
		if (!getFlow().isDefined()) {
			addError(44875, col, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		} else if (getFlow().checkRange() != 0) {
			addError(44876, col,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}

		if ((getPatternName() != null) && (getPatternName().length() > 0)) {
			PatternData2 pattern = getPattern();
			if (pattern == null) {
				Object[] values = new Object[3];
				values[0] = getPatternName();
				values[1] = getElement().getName();
				values[2] = getElement().getBasin().name();
				addError(44877, values,
						ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				errors += pattern.checkErrors();
				HecTimeArray times = new HecTimeArray();
				HecDoubleArray values = new HecDoubleArray();
				pattern.getValues(times, values);
				// A pattern whose lastDefined() is below 1 raises its own error.
				if (values.lastDefined() < 1) {
					Object[] col1 = new Object[2];
					col1[0] = getPatternName();
					col1[1] = getElement().getName();
					addError(44878, col1,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					++errors;
				}
			}
		}

		return errors;
	}

	/**
	 * Resolves the pattern lazily: through the link first, or from the registry when patternLink
	 * is null and the dereference throws. An empty name returns null, and a name that still does
	 * not resolve is reported and ends in ModelException2.
	 */
	private PatternData2 getPattern() {
		if (patternCache == null) {
			if ((patternName != null) && (patternName.length() > 0)) {
				try {
					patternCache = (PatternData2) patternLink.getData();
				} catch (NullPointerException ex) {
					patternCache = ModelRegistry.findPattern(
							patternName, PairedDataType.PERCENT_PATTERN);
				}
				if (patternCache == null) {
					Object[] col = new Object[3];
					col[0] = patternName;
					col[1] = getElement().getName();
					col[2] = getElement().getBasin().name();
					getElement().reportError(44877, col, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					throw new ModelException(ErrorProcessor.getMessage(44877, col));
				}
			}
		}
		return patternCache;
	}

	@Override
	public synchronized void writeDetails(PrintWriter out) {
		super.writeDetails(out);
		if (flow.isDefined()) {
			out.println("     Constant Flow: " + flow.format(2));
		} else {
			out.println("     Constant Flow:");
		}
		// The pattern line is written only when a name is set.
		if ((patternName != null) && (patternName.length() > 0)) {
			out.println("     Pattern Name: " + patternName);
		}
		out.println("     End Diverter:");
	}

	@Override
	public void parseProperties(List<PropertyEntry> properties) {
		super.parseProperties(properties);
		// A scratch ParamRange with 2 digits parses the ConstantFlow text, and its value then goes
		// through setFlow, so listeners are notified.
		ParamRange fr = new ParamRange();
		fr.setDigits(2);
		for (PropertyEntry pe : properties) {
			if (pe.consumed)
				continue;
			if (pe.key.equalsIgnoreCase("ConstantFlow")) {
				pe.consumed = true;
				fr.setText(pe.value);
				setFlow(fr.getValue());
			} else if (pe.key.equalsIgnoreCase("PatternName")) {
				// Set directly, without a link or a notification; getPattern later finds the
				// pattern by name through its registry fallback.
				patternName = pe.value;
				pe.consumed = true;
			} else if (pe.key.equalsIgnoreCase("EndDiverter")) {
				pe.consumed = true;
				break;
			}
		}
	}

	@Override
	public void computeFlow(TimeStep tw) {
		double defaultValue = getInflow().getValue(tw);
		if (defaultValue == -3.4028234663852886E38) {
			// Unless the basin allows missing inflow, the error is reported and ModelException2
			// ends the run.
			if (!getElement().getBasin().allowsMissingInflow()) {
				Object[] posValues = new Object[2];
				posValues[0] = getElement().getName();
				posValues[1] = tw.getTimeString();
				ErrorProcessor.notifyError(44880, posValues,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(44880,
						posValues));
			}
			/*
			 * Missing inflow is allowed: warn and treat it as zero.
			 */
			Object [] values = new Object[2];
			values[0] = getElement().getName();
			values[1] = tw.getTimeString();
			ErrorProcessor.notifyError(44881, values, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			defaultValue = 0.0d;
		}
		// At 100 percent the whole flowValue is diverted when no pattern is named.
		double localFlow = 100.0d;
		if (getPattern() != null) {
			localFlow = interpolate(getPattern(), tw, 100.0d);
		}
		// Converts percent to a fraction: with flowValue 50 and a pattern value of 40, 40 / 100 =
		// 0.4 and 0.4 × 50 = 20 is diverted; with no pattern, 1.0 × 50 = 50.
		localFlow = localFlow / 100.0d;
		setDiversion(defaultValue, localFlow * flowValue);
	}

	@Override
	public int renameTable(String old, String neu, PairedDataType table) {
		int cnt = super.renameTable(old, neu, table);
		if (table.equals(PairedDataType.PERCENT_PATTERN)) {
			// A matching name repoints this element to the renamed pattern and adds one to the
			// base count.
			if (DataComparators.getNameComparator().equals(old, getPatternName())) {
				setPatternName(neu);
				++cnt;
			}
		}
		return cnt;
	}

	@Override
	public int deleteTable(String pattern, PairedDataType table) {
		int cnt = super.deleteTable(pattern, table);
		if (table.equals(PairedDataType.PERCENT_PATTERN)) {
			// Deleting the named pattern clears the name, which drops the link, and counts one
			// more.
			if (DataComparators.getNameComparator().equals(pattern, getPatternName())) {
				setPatternName("");
				++cnt;
			}
		}
		return cnt;
	}

	/**
	 * Returns missingValue for a null pattern, and otherwise the pattern's value at the step.
	 */
	private double interpolate(PatternData2 pattern, TimeStep tw, double missingValue) {
		if (pattern == null) {
			return missingValue;
		}
		return pattern.interpolate(tw, 2);
	}

	@Override
	public DiversionType diversionType() {
		return DiversionType.CONSTANT;
	}

	@Override
	public void loadTables() {
		super.loadTables();
		// Must run before computeFlow; clearing the cache makes the next getPattern resolve the
		// pattern again.
		flowValue = getFlow().getComputeValue().value();
		patternCache = null;
	}

	@Override
	public void checkType(TimeStep tw, boolean checkDSS) {
		if (checkDSS) {
			// Warns when the parsed record named another diversion type.
			if (getRecordType() != diversionType()) {
				Object[] col = new Object[2];
				col[0] = getRecordType().getDisplayName();
				col[1] = getElement().getName();
				addError(44880, col,
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
	}

	@Override
	public int parseRecord(String errorHeader, List<PropertyEntry> properties) {
		// Matching records are consumed through EndDiverter and marked parsed, and others are
		// skipped; both paths return 0.
		setRecordType(DiversionType.fromName(errorHeader));
		if (getRecordType().equals(diversionType())) {
			for (PropertyEntry pe : properties) {
				if (pe.consumed) {
					continue;
				}
				if (pe.key.compareToIgnoreCase("EndDiverter") == 0) {
					pe.consumed = true;
					break;
				}

			}
			setParsed(true);
			return 0;
		} else {
			skipRecord(properties);
			return 0;
		}
	}

	@Override
	public int writeFooter(PrintWriter os) {
		super.writeFooter(os);
		os.println("  End Diverter:");
		return 0;
	}

	/**
	 * Marks the element changed, then tells PatternListener instances the new pattern name.
	 */
	private void notifyListeners() {
		getElement().markChanged();
		getListeners().stream()
				.filter(PatternListener.class::isInstance)
				.map(PatternListener.class::cast)
				.forEach(l -> l.patternChanged(patternName));
	}

	@Override
	protected void setOwner(Parameter2<?> pe) {
		super.assignOwner(pe);
	}

	/**
	 * Goes to the same listeners as pattern changes, calling flowChanged with the current flow
	 * value.
	 */
	private void notifyFlowChange() {
		getElement().markChanged();
		getListeners().stream()
				.filter(PatternListener.class::isInstance)
				.map(PatternListener.class::cast)
				.forEach(l -> l.flowChanged(flow.getValue()));
	}

}
