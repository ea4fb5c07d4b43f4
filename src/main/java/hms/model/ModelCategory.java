package hms.model;

/**
 * A method choice of a model component (a discretization type, a sediment route method ...): the
 * name shown to the user and the category of component the method belongs to. Implementors
 * return their own category type.
 */
public interface ModelCategory {
	String getDisplayName();

	Object getCategory();

	/** The name put before a parameter's name when its category is shown ("Category - Name"). */
	default String getName() {
		return getDisplayName();
	}
}
