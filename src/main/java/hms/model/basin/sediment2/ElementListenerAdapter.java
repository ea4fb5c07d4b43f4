package hms.model.basin.sediment2;

/**
 * Follows an ElementListener: registered with it when made, told when its data changes (with the
 * name of the element whose data changed) until released. The event comes under the names the
 * subclasses give it (elementChanged, onSelectionChanged, applySelection, onChanged); each calls
 * the next, so the one a subclass overrides is reached. Each default does nothing else.
 */
public class ElementListenerAdapter {
	private ElementListener listener;

	public ElementListenerAdapter(ElementListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.addAdapter(this);
		}
	}

	public ElementListener getListener() {
		return listener;
	}

	public void elementChanged(String name) {
		onSelectionChanged(name);
	}

	public void onSelectionChanged(String name) {
		applySelection(name);
	}

	public void applySelection(String name) {
		onChanged();
	}

	public void onChanged() {
	}

	/** Stops following the listener; a second call does nothing. */
	public void release() {
		if (listener != null) {
			listener.removeAdapter(this);
			listener = null;
		}
	}

	public void dispose() {
		release();
	}
}
