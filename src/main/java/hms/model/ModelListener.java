package hms.model;

/**
 * A listener on one model component (a store or the project). It registers itself with the
 * component when made and stays registered until it is detached; release, close, dispose and
 * unregister all detach it. Subclasses add the callbacks the component makes.
 */
public class ModelListener {
	private ModelComponent component;

	public ModelListener(ModelComponent component) {
		this.component = component;
		if (component != null) {
			component.addListener(this);
		}
	}

	/** Takes this listener off its component; later calls do nothing. */
	public void detach() {
		ModelComponent c = component;
		component = null;
		if (c != null) {
			c.removeListener(this);
		}
	}

	public void release() {
		detach();
	}

	public void close() {
		detach();
	}

	public void dispose() {
		detach();
	}

	public void unregister() {
		detach();
	}

	/** The component (e.g. a forecast entry) was renamed; group is the kind of its name. */
	public void nameChanged(String group, String name) {
	}

	/** The component's settings changed (e.g. a forecast's blending), so views showing them reload. */
	public void entryChanged() {
	}

	/** The listener is brought up to date with its component: taken as a change of its entries. */
	public void refresh() {
		entryChanged();
	}
}
