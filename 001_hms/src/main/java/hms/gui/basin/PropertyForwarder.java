/*
 * Passes model notifications on to a ModelChangeHandler, sending only each changed property's new
 * value and dropping the property name.
 */
package hms.gui.basin;

import hms.model.AbortFlag;
import hms.model.ModelAdapter;

class PropertyForwarder extends ModelAdapter {

    final ModelChangeHandler target;

    PropertyForwarder(ModelChangeHandler target, AbortFlag abortFlag) {
        super(abortFlag);
        this.target = target;
    }

    @Override
    public void propertyChanged(String property, String newValue) {
        target.handleChange(newValue);
    }
}
