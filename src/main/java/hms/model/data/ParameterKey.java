package hms.model.data;

import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;

/**
 * The key of the parameter a paired-data record was made for, known only by the name the record
 * keeps ("Parameter: Lag Time"). It equals any parameter key of that internal name (ignoring
 * case), so that a record's parameter compares equal to the key of the parameter it is of.
 */
final class ParameterKey implements NamedElement {
	private final String name;

	ParameterKey(String name) {
		this.name = name == null ? "" : name.trim();
	}

	@Override
	public String getInternalName() {
		return name;
	}

	@Override
	public int getIndex() {
		return -1;
	}

	@Override
	public String getDisplayName(boolean isPadded) {
		return name;
	}

	@Override
	public MethodCategory getCategory() {
		return ComponentType.UNDEFINED;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof NamedElement key && name.equalsIgnoreCase(key.getInternalName());
	}

	@Override
	public int hashCode() {
		return name.toLowerCase().hashCode();
	}
}
