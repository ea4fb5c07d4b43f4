package hms.model.data;

import java.text.Collator;

/**
 * The collator the project explorer matches component names with: the program's shared name
 * collator (DataComparators.getCollator), so the explorer finds a node under the same rule the
 * data stores name their components by.
 */
public final class Collation {

	private Collation() {
	}

	public static Collator getNameCollator() {
		return DataComparators.getCollator();
	}
}
