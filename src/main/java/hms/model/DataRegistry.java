package hms.model;

import java.util.List;

/**
 * A project store of named data kept in its own file (the paired data manager): a model component
 * whose subclasses walk their listeners themselves to tell them of added, removed and renamed
 * data. listeners is the component's own listener list; synchronize on it to copy it.
 */
public abstract class DataRegistry extends ModelComponent {
	protected final List<ModelListener> listeners = recordFields;

	protected DataRegistry(String name) {
		super(name);
	}
}
