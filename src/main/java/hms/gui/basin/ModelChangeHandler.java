package hms.gui.basin;

/**
 * What a basin table view does with the new value of a property of the model it shows
 * (PropertyForwarder passes each change on to it).
 */
interface ModelChangeHandler {

    void handleChange(String newValue);
}
