package hms.model.basin.sediment;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The sediment properties a reservoir's sediment method reads and writes first in its block
 * (specific gravity and unit weights of the grain classes): the reservoir's SedimentProperties2.
 */
public class SedimentData {
	private final SedimentProperties2 properties;

	public SedimentData(SedimentProperties2 properties) {
		this.properties = properties;
	}

	public SedimentProperties2 getProperties() {
		return properties;
	}

	public void readParameters(List<PropertyEntry> records) {
		properties.readProperties(records);
	}

	public void write(PrintWriter writer) {
		properties.writeProperties(writer);
	}
}
