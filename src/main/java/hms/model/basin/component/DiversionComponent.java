package hms.model.basin.component;

import hms.model.basin.Diversion;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;

import java.io.PrintWriter;

/**
 * The component a diversion element carries while the basin's components are enabled. A diversion
 * has no component settings of its own: it names no gages or tables (the rename and remove checks
 * find nothing to change) and adds nothing to the element's summary.
 */
public class DiversionComponent {
	private Diversion element;

	public DiversionComponent(Diversion element) {
		this.element = element;
	}

	/** Lets go of the element; the component is not used after this. */
	public void dispose() {
		element = null;
	}

	public void writeSummary(PrintWriter out) {
	}

	public int validateSeriesPath(String oldName, String newName, GageType type) {
		return 0;
	}

	public int validateSeries(String name, GageType type) {
		return 0;
	}

	public int validatePairedPath(String oldName, String newName, PairedDataType type) {
		return 0;
	}

	public int validatePaired(String name, PairedDataType type) {
		return 0;
	}
}
