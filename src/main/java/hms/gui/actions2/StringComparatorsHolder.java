package hms.gui.actions2;

import hms.model.data.DataComparators;

/**
 * Whether the path comparisons of the compute controls can be made: they compare project paths,
 * so a project directory must be known.
 */
final class StringComparatorsHolder {

	private StringComparatorsHolder() {
	}

	static boolean ok() {
		return DataComparators.getProjectDirectory() != null;
	}
}
