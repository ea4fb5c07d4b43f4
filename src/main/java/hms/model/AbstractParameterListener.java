package hms.model;

/**
 * Hears of name changes of the model element it was made for (the element the code passes as
 * its {@link AbortFlag}); subclasses override {@link #onNameChanged}.
 */
public class AbstractParameterListener {

	private AbortFlag element;

	public AbstractParameterListener(AbortFlag element) {
		this.element = element;
		if (element != null) {
			element.addParameterListener(this);
		}
	}

	/** Stops listening; later calls do nothing. */
	public void close() {
		AbortFlag e = element;
		element = null;
		if (e != null) {
			e.removeParameterListener(this);
		}
	}

	/** The element was renamed. */
	public void onNameChanged(String oldName, String newName) {
	}

	/**
	 * The element's listeners are being brought up to date; a name is only ever told as it
	 * changes, so there is nothing to tell again here. Subclasses may override.
	 */
	public void refresh() {
	}
}
