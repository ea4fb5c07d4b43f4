package hms.model.basin.component;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The sediment method of a diversion element: which part of the inflow's sediment it diverts
 * (getMethod), with its settings, data and compute. The diversion calls it by one set of names;
 * the methods of package diverter (through diverter.SedimentMethod) were written against the same
 * operations under other names. As in diversion.Diverter, each operation here calls its other
 * names one after the other and the last does the base work, so whichever name a method overrides
 * is reached. Copying between methods of different kinds copies nothing.
 */
public abstract class ElementTypeEvent {

	/** The kind of the method (the name the element editor asks it by). */
	public SedimentMethod getType() {
		return getMethod();
	}

	/** The kind of the method. */
	public SedimentMethod getMethod() {
		return getSedimentType();
	}

	public SedimentMethod getSedimentType() {
		return SedimentMethod.UNSPECIFIED;
	}

	/** Releases the method's listeners and data; it is not used after this. */
	public void dispose() {
		clearListeners();
	}

	public void clearListeners() {
	}

	/** Takes the settings of another method when it is of the same kind. */
	public void copyFrom(ElementTypeEvent source) {
		if (source instanceof hms.model.basin.diverter.SedimentMethod) {
			assignFrom((hms.model.basin.diverter.SedimentMethod) source);
		}
	}

	public void assignFrom(hms.model.basin.diverter.SedimentMethod source) {
	}

	/** The method of an upstream element whose sediment this one takes; none by default. */
	public void attachSource(hms.model.basin.diverter.SedimentMethod source) {
	}

	/** The number of sediment classes the method computes; the diverted series stay empty with none. */
	public int getClassCount() {
		return this instanceof hms.model.basin.diverter.SedimentMethod method ? method.getSedimentData().getGradeCount() : 0;
	}

	public void setIntervalIndex(int index) {
		setIndex(index);
	}

	public void setIndex(int index) {
		onStepChanged(index);
	}

	public void onStepChanged(int index) {
	}

	/** Adds the data the method reads to the set. */
	public void setSourceData(DataSet data) {
		registerData(data);
	}

	public void registerData(DataSet data) {
		connectData(data);
	}

	public void connectData(DataSet data) {
	}

	/** The number of errors in the method's settings, each reported through the log. */
	public int validate(Diversion element) {
		return validate((MessageLog) element);
	}

	public int validate(MessageLog log) {
		return validateSettings(log);
	}

	public int validateSettings(MessageLog log) {
		return 0;
	}

	/** One step of the sediment compute. */
	public void computeSediment(TimeStep step) {
	}

	public int validateSeriesPath(String oldName, String newName, GageType type) {
		return onRename(oldName, newName, type);
	}

	public int onRename(String oldName, String newName, GageType type) {
		return 0;
	}

	public int validateSeries(String name, GageType type) {
		return onRemove(name, type);
	}

	public int onRemove(String name, GageType type) {
		return 0;
	}

	public int validatePairedPath(String oldName, String newName, PairedDataType type) {
		return onRenameRecord(oldName, newName, type);
	}

	public int onRenameRecord(String oldName, String newName, PairedDataType type) {
		return 0;
	}

	public int validatePaired(String name, PairedDataType type) {
		return onRemoveRecord(name, type);
	}

	public int onRemoveRecord(String name, PairedDataType type) {
		return 0;
	}

	/** Reads the method's settings from the element's records. */
	public void readProperties(List records) {
		parseProperties(records);
	}

	public void parseProperties(List<PropertyEntry> records) {
		readSettings(records);
	}

	public void readSettings(List<PropertyEntry> records) {
	}

	/** Writes the method's settings into the element's block. */
	public void writeSummary(PrintWriter out) {
		writeDetails(out);
	}

	public void writeDetails(PrintWriter out) {
		writeSettings(out);
	}

	public void writeSettings(PrintWriter out) {
		writeAttributes(out);
	}

	public void writeAttributes(PrintWriter out) {
		out.println("     Sediment Method: " + getMethod());
	}
}
