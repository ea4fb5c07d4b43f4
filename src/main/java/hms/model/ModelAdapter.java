package hms.model;

/**
 * Hears of the changes of the model element it was made for (the element the code passes as its
 * {@link AbortFlag}): its renames, as any {@link AbstractParameterListener}, and the new value of
 * a changed property. Every callback does nothing here; a subclass overrides the ones it needs.
 */
public class ModelAdapter extends AbstractParameterListener {

	public ModelAdapter(AbortFlag element) {
		super(element);
	}

	/** The property of that name took the new value. */
	public void propertyChanged(String property, String newValue) {
	}
}
