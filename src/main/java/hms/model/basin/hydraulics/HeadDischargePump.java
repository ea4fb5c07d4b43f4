/*
 * Finds a pump's discharge at a head by interpolating a head-discharge table that the project's
 * paired data holds under a name. The name is looked up again on every call, not kept as a table.
 * computePumpFlow gives MISSING when no table is found. validate counts a missing table as one
 * error, otherwise adds the table's own errors.
 */
package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.BasinElement2;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.util.PropertyEntry;

import java.io.PrintWriter;

/**
 * A pump whose flow at a head is read from a head-discharge table (head as X, discharge as Y),
 * named like the diverter's rating tables and looked up in the project's paired data.
 */
public class HeadDischargePump extends PumpComponent {
	private String tableName = "";

	public HeadDischargePump(BasinElement2 element) {
		super(element);
	}

	@Override
	public StructureType getType() {
		return StructureType.HEAD_DISCHARGE_PUMP;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String name) {
		// A null name is stored as empty, so the isEmpty checks never meet null.
		tableName = name == null ? "" : name;
	}

	private TableData table() {
		if (tableName.isEmpty()) {
			return null;
		}
		// Head-discharge tables are looked up as the stage-flow paired data type.
		return ModelRegistry.findPointAlt(tableName, PairedDataType.STAGE_FLOW_TABLE);
	}

	@Override
	protected double computePumpFlow(double head) {
		TableData table = table();
		if (table == null) {
			return MISSING;
		}
		// Head is X, so the result is the discharge interpolated at that head.
		return table.interpolateY(head, getUnitSystem());
	}

	@Override
	public void connectData(DataSet data) {
		if (!tableName.isEmpty()) {
			TableData table = table();
			// When the lookup fails, the reference carries only the name; an empty name adds none.
			data.addReference(table != null ? new DataReference(data, tableName, PairedDataType.STAGE_FLOW_TABLE, table)
				: new DataReference(data, tableName, PairedDataType.STAGE_FLOW_TABLE));
		}
	}

	@Override
	public int validate() {
		int errors = super.validate();
		TableData table = table();
		// Null here means either no name was set or the name is not in the project.
		if (table == null) {
			// the pump's head-discharge table is not named or not in the project
			element.reportError(42879, new Object[] { tableName, element.getName() }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		} else {
			errors += table.validate();
		}
		return errors;
	}

	@Override
	public void copyFrom(PumpComponent other) {
		super.copyFrom(other);
		if (other instanceof HeadDischargePump) {
			// Only another head-discharge pump supplies a table name; otherwise this one keeps its
			// own.
			tableName = ((HeadDischargePump) other).tableName;
		}
	}

	@Override
	protected boolean loadProperty(PropertyEntry n) {
		if (n.key.equalsIgnoreCase("HeadDischargeTable")) {
			setTableName(n.value);
			return true;
		}
		// Keys other than the table name go to the superclass.
		return super.loadProperty(n);
	}

	@Override
	protected void writeValues(PrintWriter out, String indent) {
		super.writeValues(out, indent);
		out.println(indent + "Head Discharge Table: " + tableName);
	}
}
