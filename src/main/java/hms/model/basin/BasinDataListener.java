package hms.model.basin;

import hms.model.BasinChangeListener;
import hms.model.ModelElement;

/**
 * Listener of an element's data: registered on the element when made, told the property and its
 * new value when the element's name changes. release stops the notifications.
 */
public class BasinDataListener extends BasinChangeListener {

    /** The property reported when the element is renamed. */
    public static final String NAME = "Name";

    public BasinDataListener(BasinData model) {
        super((ModelElement) model);
    }

    /** Takes the listener off its element. */
    public void release() {
        dispose();
    }

    @Override
    public void onNameChange(String oldName, String newName) {
        onPropertyChanged(NAME, newName);
    }

    /**
     * A property of the element changed. Does nothing here; a subclass overrides it.
     *
     * @param property the property
     * @param value its new value
     */
    public void onPropertyChanged(String property, String value) {
    }
}
