package hms.model.basin.quality;

import hms.model.basin.Reservoir;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;

import java.io.PrintWriter;
import java.util.List;

/**
 * The water quality method of a reservoir (002 Reservoir): its method and the settings the
 * reservoir's block carries for it. The reservoir writes it only while quality is enabled for
 * the basin.
 */
public abstract class ReservoirQuality {
	protected Reservoir reservoir;
	private int periodIndex;
	private DataSet dataSource;

	protected ReservoirQuality(Reservoir reservoir) {
		this.reservoir = reservoir;
	}

	public abstract QualityMethod getMethod();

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

	/** Renames references to a gage; returns how many were renamed (a method without gages has none). */
	public int countValues(String oldName, String newName, GageType type) {
		return 0;
	}

	public int countValuesByName(String name, GageType type) {
		return 0;
	}

	public int countPairedValues(String oldName, String newName, PairedDataType type) {
		return 0;
	}

	public int countPairedValuesByName(String name, PairedDataType type) {
		return 0;
	}

	/** The records of the method that follow its "Water Quality" record. */
	public void readProperties(List cards) {
	}

	public void writeData(PrintWriter writer) {
		writer.println("     Water Quality: " + getMethod());
	}

	public void dispose() {
		reservoir = null;
	}
}
