package hms.model.data.distribution;

import hms.model.Parameter2;

/**
 * Where a distribution belongs: the parameter it draws values for (whose defaults its own
 * parameters start from), the name the analysis gives it, and the owner whose model names it in
 * error messages. reload reads the parameter's settings again before the distribution is rebuilt.
 */
public interface ModelContext {

	/** The owner of an uncertain parameter: the model it is part of. */
	interface Owner {
		Named getModel();
	}

	/** A model as messages name it. */
	interface Named {
		String getDisplayName(boolean padded);
	}

	Parameter2<?> getParameter();

	String getName();

	Owner getOwner();

	void reload();
}
