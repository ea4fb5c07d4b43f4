package hms.model.basin.sediment2;

import hms.MessageLog;
import hms.model.basin.BasinElement2;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * How a load given as one total is split over the grades of an element's sediment (the load
 * limitation data of a sediment load method): a gradation curve, the percent of the load finer
 * than a diameter (a diameter-percent table, diameter in mm as X, percent finer as Y). The grade
 * between two diameters takes the difference of the percents at them (fractionOf). Adapters
 * registered with it are told when the curve changes.
 */
public class ElementListener {
	private final BasinElement2 element;
	private final Object elementType;
	private String tableName = "";
	private final List<ElementListenerAdapter> adapters = new ArrayList<>();

	public ElementListener(BasinElement2 element, Object elementType) {
		this.element = element;
		this.elementType = elementType;
	}

	/** A copy of the other's curve for the element. */
	public ElementListener(BasinElement2 element, ElementListener other) {
		this(element, other.elementType);
		this.tableName = other.tableName;
	}

	public BasinElement2 getElement() {
		return element;
	}

	public String getTableName() {
		return tableName;
	}

	/** The name of the curve's table (the name the reach tables show). */
	public String getName() {
		return tableName;
	}

	public void setName(String name) {
		setTableName(name);
	}

	public void setTableName(String name) {
		String value = name == null ? "" : name;
		if (DataComparators.nameComparator().compare(tableName, value) == 0) {
			return;
		}
		tableName = value;
		fireChanged();
	}

	private TableData table() {
		return tableName.isEmpty() ? null : ModelRegistry.findPointAlt(tableName, PairedDataType.DIAMETER_PERCENT_TABLE);
	}

	/**
	 * The fraction of a load in the grade between the diameters (mm): the percent finer at the
	 * upper diameter less that at the lower one, over 100. 0 without a curve.
	 */
	public double fractionOf(double lowerDiameter, double upperDiameter) {
		TableData table = table();
		if (table == null) {
			return 0.0;
		}
		double upper = table.interpolateY(upperDiameter, 2);
		double lower = table.interpolateY(lowerDiameter, 2);
		return Math.max(upper - lower, 0.0) / 100.0;
	}

	void addAdapter(ElementListenerAdapter adapter) {
		synchronized (adapters) {
			if (!adapters.contains(adapter)) {
				adapters.add(adapter);
			}
		}
	}

	void removeAdapter(ElementListenerAdapter adapter) {
		synchronized (adapters) {
			adapters.remove(adapter);
		}
	}

	private void fireChanged() {
		List<ElementListenerAdapter> copy;
		synchronized (adapters) {
			copy = new ArrayList<>(adapters);
		}
		String name = element == null ? null : element.getName();
		for (ElementListenerAdapter adapter : copy) {
			adapter.elementChanged(name);
		}
	}

	/** Lets go of the adapters; the listener is not used after this. */
	public void release() {
		List<ElementListenerAdapter> copy;
		synchronized (adapters) {
			copy = new ArrayList<>(adapters);
		}
		for (ElementListenerAdapter adapter : copy) {
			adapter.release();
		}
	}

	/**
	 * The number of problems of the curve: 1 when it is named but not found, or found with errors
	 * of its own (the method reports them for its element); 0 otherwise.
	 */
	public int validate(MessageLog log) {
		if (tableName.isEmpty()) {
			return 0;
		}
		TableData table = table();
		return table == null || table.validate() > 0 ? 1 : 0;
	}

	/** Reads the curve's name; the entries up to the method's end are the method's. */
	public void readSettings(List<PropertyEntry> fields) {
		for (PropertyEntry pair : fields) {
			if (pair.handled) {
				continue;
			}
			if (pair.name.equalsIgnoreCase("GradationCurve")) {
				pair.handled = true;
				setTableName(pair.value);
			} else if (pair.name.equalsIgnoreCase("EndSedimentMethod")) {
				break;
			}
		}
	}

	public void writeSettings(PrintWriter writer) {
		if (!tableName.isEmpty()) {
			writer.println("     Gradation Curve: " + tableName);
		}
	}

	public void registerData(DataSet data) {
		if (!tableName.isEmpty()) {
			TableData table = table();
			data.addReference(table != null
				? new DataReference(data, tableName, PairedDataType.DIAMETER_PERCENT_TABLE, table)
				: new DataReference(data, tableName, PairedDataType.DIAMETER_PERCENT_TABLE));
		}
	}

	/** A paired data table was renamed: the curve follows its table; returns how many changed. */
	public int onRenameRecord(String oldName, String newName, PairedDataType type) {
		if (type == PairedDataType.DIAMETER_PERCENT_TABLE && DataComparators.nameComparator().compare(tableName, oldName) == 0) {
			setTableName(newName);
			return 1;
		}
		return 0;
	}

	/** A paired data table was removed: a curve naming it is cleared; returns how many changed. */
	public int onRemoveRecord(String name, PairedDataType type) {
		if (type == PairedDataType.DIAMETER_PERCENT_TABLE && DataComparators.nameComparator().compare(tableName, name) == 0) {
			setTableName("");
			return 1;
		}
		return 0;
	}
}
