package hms.gui;

/**
 * A GUI part that follows the model: it refreshes from it, shows a value chosen elsewhere, and
 * detaches its model listeners when it is no longer shown.
 */
public interface GuiListener extends Disposable, Refreshable {

    /** Detaches the listeners the part added to the model. A part with none has nothing to do. */
    default void detachListeners() {
    }

    /** Shows the given value; a part that shows no chosen value ignores it. */
    default void setSelectedValue(String value) {
    }
}
