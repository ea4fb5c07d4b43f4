package hms.model;

/**
 * The key of a component parameter (an enum constant such as DebrisFlowParameterType.RELIEF): the
 * name written in the project files, its place in lists and the name shown to the user, which can
 * be preceded by its category's name. Keys report their category or data group in their own types;
 * a key without one keeps the default, null.
 */
public interface ParameterKey {
	String getInternalName();

	int getOrderIndex();

	String getDisplayName(boolean includeCategoryName);

	default Object getCategory() {
		return null;
	}

	default Object getDataGroup() {
		return null;
	}
}
