/*
 * Diverts part of an element's inflow using a paired-data table that maps inflow to diverted flow,
 * found by name in the model registry. getTable reaches the table through tableLink or, failing
 * that, a registry search; with no name set, createTable reads pairs from the project DSS file and
 * stores them as a new table. validate calls loadData to fill capacities and flows, then checks
 * their count, their monotonicity and that no diverted value exceeds its inflow, while computeFlow
 * interpolates each step's inflow in the table. setTableName relinks under the lock and notifies
 * listeners after unlocking.
 */
package hms.model.basin.diverter;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.PropertyEntry;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataCatalog;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InflowDiversion extends BasinElement {
	private static final Logger logger = Logger.getLogger(InflowDiversion.class
			.getName());
	private String tableName;
	/**
	 * X column of the table as filled by getValues or the DSS read; only the first pairCount rows
	 * are valid.
	 */
	private final HecDoubleArray capacities;
	private final HecDoubleArray flows;
	private int pairCount;
	/**
	 * Copies of the y and x columns built by loadTables, converted when the table's unit system is
	 * 1.
	 */
	private double[] ordinates;
	private double[] abscissas;
	/**
	 * Null when no name is set or the registry had no table of that name; getTable then searches
	 * by name.
	 */
	protected RatingTableHandle tableLink = null;

	public InflowDiversion(BasinElement2 bee) {
		super(bee);
		tableName = "";
		capacities = new HecDoubleArray();
		flows = new HecDoubleArray();
		pairCount = 0;
	}

	/**
	 * Takes the name from another inflow diversion and links to the table that element resolves;
	 * pair data is not copied and is left for loadData to read again.
	 */
	public InflowDiversion(BasinElement divEl, BasinElement2 bee) {
		super(divEl, bee);
		try {
			InflowDiversion divel = (InflowDiversion) divEl;
			tableName = divel.tableName;
			if ((tableName != null) && (tableName.length() > 0)) {
				TableData table = divel.getTable(true);
				if (table != null) {
					tableLink = new RatingTableHandle(this, table);
				}
			}
		} catch (ClassCastException ex) {
			tableName = "";
		} finally {
			// Runs on every path, so a failed cast still leaves empty arrays and a zero count.
			capacities = new HecDoubleArray();
			flows = new HecDoubleArray();
			pairCount = 0;
		}
	}

	@Override
	public void release() {
		if (tableLink != null) {
			tableLink.release();
			tableLink = null;
		}
		super.release();
	}

	@Override
	public DiversionType diversionType() {
		return DiversionType.INFLOW_DIVERSION;
	}

	@Override
	public synchronized void setIndex(int i) {
		super.setIndex(i);
	}

	/**
	 * When tableLink is null the dereference throws; with search true the registry is then
	 * searched by name, otherwise null is returned.
	 */
	private TableData getTable(boolean search) {
		TableData table = null;
		try {
			table = (TableData) tableLink.getData();
		} catch (NullPointerException ex) {
			if (search) {
				table = ModelRegistry.findPointAlt(tableName,
						PairedDataType.INFLOW_DIVERSION_TABLE);
			}
		}
		return table;
	}

	@Override
	public int validate() {
		int errors = super.validate();
		BasinElement2 be = getElement();
		TableData table;
		Object va[] = new Object[3];
		va[0] = getTableName();
		va[1] = be.getName();
		va[2] = be.getBasin().name();
		loadData();
		// Zero pairs and a single pair raise different errors; only two or more rows reach the
		// content checks.
		if (pairCount <= 0) {
			addError(42822, va, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		} else if (pairCount < 2) {
			/*
			 * Expect to have at least two entries in paired data table
			 */
			addError(42823, va, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		} else {
			boolean monotonic = true;
			// Stays true when no name is set or the table cannot be reached, so only a resolved
			// table can fail the monotonic check.
			if ((getTableName() != null) && (getTableName().length() > 0)) {
				table = getTable(true);
				try {
					errors += table.checkErrors();
					monotonic = table.hasValidValues(2, 1);
				} catch (NullPointerException npe) {
					logger.log(Level.WARNING, npe, npe::getMessage);
				}
			}
			if (!monotonic) {
				addError(42820, va, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++errors;
			}

			Object values = null;
			// Each row is checked on its own: capacity 100 with flow 120 adds an error, while 100
			// with 40 passes.
			for (int i = 0; i < pairCount; ++i) {
				if (flows.element(i).greaterThan(capacities.element(i))) {
					Object[] posVal = new Object[3];
					posVal[0] = flows.element(i).toString();
					posVal[1] = capacities.element(i).toString();
					posVal[2] = be.getName();
					addError(42821, posVal,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					++errors;
				}
			}
		}
		return errors;
	}

	@Override
	public void computeFlow(TimeStep tw) {
		TableData tbl = getTable(true);
		double defaultValue = getInflow().getValue(tw);
		// Compared with the sentinel that this code treats as missing inflow; it becomes zero with
		// a warning when the basin allows it, and otherwise the run stops with ModelException2.
		if (defaultValue == -3.4028234663852886E38) {
			if (getElement().getBasin().allowsMissingInflow()) {
				Object[] posValues = new Object[2];
				posValues[0] = getElement().getName();
				posValues[1] = tw.getTimeString();
				ErrorProcessor.notifyError(42826, posValues,
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				/*
				 * Treat the missing inflow as zero.
				 */
				defaultValue = 0.0d;
			} else {
				Object[] posValues = new Object[2];
				posValues[0] = getElement().getName();
				posValues[1] = tw.getTimeString();
				ErrorProcessor.notifyError(42825, posValues,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException(ErrorProcessor.getMessage(42825,
						posValues));
			}
		}
		// Interpolates the diverted flow for this inflow; a sentinel result means the lookup
		// failed, and the error ends the step.
		double diverted = tbl.interpolate(defaultValue, getBasin().getUnitSystem());
		if (diverted == -3.4028234663852886E38) {
			Object[] posValues = new Object[1];
			posValues[0] = getElement().getName();
			ErrorProcessor.notifyError(42824, posValues,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(42824,
					posValues));
		}
		setDiversion(defaultValue, diverted);
	}

	@Override
	public void registerData(DataSet ds) {
		super.registerData(ds);
		DataReference ref;
		if ((tableName != null) && (tableName.length() > 0)) {
			try {
				// A null tableLink throws here and ends in a name-only reference, as does a link
				// with no data; only a resolved table is attached to the reference.
				TableData tableVal = (TableData) tableLink.getData();
				if (tableVal != null) {
					ref = new DataReference(ds, tableName,
							PairedDataType.INFLOW_DIVERSION_TABLE,
							tableVal);
				} else {
					ref = new DataReference(ds, tableName,
							PairedDataType.INFLOW_DIVERSION_TABLE);
				}
			} catch (NullPointerException ex) {
				ref = new DataReference(ds, tableName,
						PairedDataType.INFLOW_DIVERSION_TABLE);
			}
			ds.addReference(ref);
		}

	}

	@Override
	public synchronized void copyFrom(BasinElement src) {
		super.copyFrom(src);
		if (src.diversionType().equals(DiversionType.INFLOW_DIVERSION)) {
			setTableName(((InflowDiversion) src).getTableName());
		}
	}

	@Override
	public void loadTables() {
		super.loadTables();
		TableData tdata = getTable(true);
		HecDoubleArray x = new HecDoubleArray();
		HecDoubleArray y = new HecDoubleArray();
		tdata.getValues(x, y);

		int nelements = x.numberElements();
		ordinates = new double[nelements];
		abscissas = new double[nelements];
		for (int i = 0; i < nelements; i++) {
			ordinates[i] = y.element(i).value();
			abscissas[i] = x.element(i).value();
		}
		if (tdata.getUnitSystem() == 1) {
			HecDataConversion.convertDoubleUnits(ordinates, nelements,
					220, 120);
			HecDataConversion.convertDoubleUnits(abscissas, nelements,
					220, 120);
		}
	}

	@Override
	public void checkType(TimeStep tw, boolean checkDSS) {
		if (checkDSS) {
			if (getRecordType() != diversionType()) {
				Object[] col = new Object[2];
				col[0] = getRecordType().getDisplayName();
				col[1] = getElement().getName();
				addError(42826, col,
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
	}

	@Override
	public int writeFooter(PrintWriter os) {
		super.writeFooter(os);
		os.println("  End Diverter:");
		return 0;
	}

	@Override
	public int parseRecord(String errorHeader, List<PropertyEntry> properties) {
		// The header sets the record type; a match is consumed through EndDiverter and marked
		// parsed, anything else is skipped, and both paths return 0.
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
	public synchronized void writeDetails(PrintWriter os) {
		super.writeDetails(os);
		os.println("     Inflow Diversion Table Name: " + tableName);
		os.println("     End Diverter:");
	}

	@Override
	public void parseProperties(List<PropertyEntry> properties) {
		super.parseProperties(properties);
		for (PropertyEntry pe : properties) {
			if (pe.consumed)
				continue;
			if (pe.key.equalsIgnoreCase("InflowDiversionTableName")) {
				pe.consumed = true;
				setTableName(pe.value);
			} else if (pe.key.equalsIgnoreCase("EndDiverter")) {
				pe.consumed = true;
				break;
			}
		}
		// With no InflowDiversionTableName entry, pairs are read from the DSS file into a new
		// table named for this element.
		if (tableName == null || tableName.length() < 1) {
			/*
			 * There is no table name, so create one from the DSS data.
			 */
			createTable();
		}
	}

	public int setTableName(String string) {
		int _rval = 0;
		boolean changed = false;
		lock.lock();
		try {
			// An equal name under the name comparator returns without relinking or notifying; a
			// null on either side counts as a change.
			if (tableName != null
					&& string != null
					&& DataComparators.getNameComparator().compare(
							tableName, string) == 0) {
				return _rval;
			}
			tableName = string;
			if (tableLink != null) {
				tableLink.release();
				tableLink = null;
			}
			// Null, empty or unknown names leave tableLink null, and getTable searches the
			// registry again later.
			if ((tableName != null) && (tableName.length() > 0)) {
				TableData table = ModelRegistry.findPointAlt(
						tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
				if (table != null) {
					tableLink = new RatingTableHandle(this, table);
				}
			}
			changed = true;
		} finally {
			lock.unlock();
			// Listeners hear of a change only after the lock is released, and only when the name
			// changed.
			if (changed) {
				notifyListeners();
			}
		}
		return _rval;
	}

	public String getTableName() {
		lock.lock();
		try {
			return tableName;
		} finally {
			lock.unlock();
		}
	}

	@Override
	protected void setOwner(Parameter2<?> pe) {
		super.assignOwner(pe);
	}

	private void notifyListeners() {
		fireChanged();
		getListeners().stream()
				.filter(DiversionListener.class::isInstance)
				.map(DiversionListener.class::cast)
				.forEach(l -> l.tableChanged(tableName));
	}

	@Override
	public int renameTable(String oldName, String newName,
			PairedDataType table) {
		int cnt = super.renameTable(oldName, newName, table);
		if (table.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
			// A match repoints this element to the new name and adds one to the count the base
			// class returned.
			if (DataComparators.getNameComparator().equals(oldName, getTableName())) {
				setTableName(newName);
				++cnt;
			}
		}
		return cnt;
	}

	@Override
	public int deleteTable(String tableName, PairedDataType table) {
		int count = super.deleteTable(tableName, table);
		if (table.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
			// Deleting the named table clears the name, which also drops the link.
			if (DataComparators.getNameComparator().equals(tableName, getTableName())) {
				setTableName("");
				++count;
			}
		}
		return count;
	}

	protected int loadData() {
		TableData table = getTable(true);
		if (table != null) {
			// getValues returns the row count into pairCount; without a table the DSS read sets it
			// instead, and this method still returns 0.
			pairCount = table.getValues(capacities, flows);
		} else {
			createTable();
		}
		return 0;
	}

	private int createTable() {
		/*
		 * Read the paired data from the project DSS file and store it in a
		 * new table.
		 */
		BasinElement2 be = getElement();
		// The DSS pathname uses the element's location as B part, the diversion C part, blank D
		// and E parts and the basin name as F part.
		HecPairedData inputTable = new HecPairedData();
		inputTable.setDSSFileName(ModelRegistry
				.getProject().projectDSSFileName());
		inputTable.setBPart(be.getDssName());
		inputTable.setCPart(DataComparators.getDiversionCPart());
		inputTable.setDPart(" ");
		inputTable.setEPart(" ");
		inputTable.setFPart(getElement().getBasin().name());
		pairCount = inputTable.read(capacities, flows);
		// Nothing was read: report it, keep pairCount at zero and return -1, leaving tableName as
		// it was.
		if (pairCount <= 0) {
			Object[] objects = new Object[2];
			objects[0] = be.getName();
			objects[1] = be.getBasin().name();
			ErrorProcessor.notifyError(40365, objects,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			pairCount = 0;
			return -1;
		}

		DataCatalog _store = ModelRegistry
				.getPointStore();
		tableName = _store.uniqueRecordName(
				PairedDataType.INFLOW_DIVERSION_TABLE, be.getName());
		StringBuilder desc = new StringBuilder();

		// Element name followed by the basin in parentheses, e.g. "Div1 (Upper)".
		desc.append(be.getName());
		desc.append(" (");
		desc.append(getElement().getBasin().name());
		desc.append(")");
		// Registry first, then the point store; if neither has the table, the name is cleared and
		// the pairs remain only in capacities and flows.
		TableData table = ModelRegistry.findPointAlt(
				tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
		if (table == null) {
			table = _store.getPairedDataByName(
					tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
		}
		if (table != null) {
			table.setDescription(desc.toString());
			table.setUnits(inputTable.unitsX(), inputTable.unitsY(), false);
			table.setModified(false);
			table.setValues(capacities, flows);
			DataCatalog.applyAllConversions(table);
			be.setModified(true);
		} else {
			tableName = "";
		}
		return 0;
	}
}
