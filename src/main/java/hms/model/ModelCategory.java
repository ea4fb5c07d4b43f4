package hms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A method choice of a model component (a discretization type, a sediment route method ...): the
 * name shown to the user and the category of component the method belongs to. Implementors
 * return their own category type.
 */
public interface ModelCategory {
	String getDisplayName();

	Object getCategory();

	/** The category as one of the MethodCategory constants; UNDEFINED when it is not one. */
	default MethodCategory getType() {
		return getCategory() instanceof MethodCategory category ? category : MethodCategory.UNDEFINED;
	}

	/** The name put before a parameter's name when its category is shown ("Category - Name"). */
	default String getName() {
		return getDisplayName();
	}

	/** The constant of the enum whose text (its internal name) matches, ignoring case; otherwise when none does. */
	static <E extends Enum<E>> E fromName(Class<E> type, String name, E otherwise) {
		for (E e : type.getEnumConstants()) {
			if (e.toString().equalsIgnoreCase(name)) {
				return e;
			}
		}
		return otherwise;
	}

	/** The constants whose internal names the list holds, in its order; names matching none are left out. */
	static <E extends Enum<E>> List<E> fromList(Class<E> type, List<String> names) {
		List<E> found = new ArrayList<>();
		for (String name : names) {
			E e = fromName(type, name, null);
			if (e != null) {
				found.add(e);
			}
		}
		return found;
	}
}
