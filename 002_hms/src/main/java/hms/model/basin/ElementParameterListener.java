package hms.model.basin;

import hms.model.NumericMethodParameter;
import hms.model.ModelElement;
import hms.model.BasinChangeListener;

/**
 * Passes parameter changes from one element to a calibration model.
 */
class ElementParameterListener extends BasinChangeListener {

    private ElementBasinModel owner;
    
    /**
     * Construct a listener that passes parameter changes of an element
     * to the calibration model that uses them.
     * 
     * @param owner Model that created this listener.
     * @param calibrationModel Model receiving the parameter changes.
     * @param element Element to listen to for this model's calibration parameters.
     */
    public ElementParameterListener(ElementBasinModel owner, ElementBasinModel calibrationModel, ModelElement element) {
        super(element);
        this.owner = calibrationModel;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        owner = null;
    }
    
    @Override
    public void parameterChanged(NumericMethodParameter param) {
        // The catch absorbs a NullPointerException only when the owner is null; one raised
        // inside applyParameter is passed on.
        try {
            owner.applyParameter(param);
        } catch (NullPointerException npe) {
            // Expected situation when numeric method is discarded.
            // owner becomes null.
            if (owner != null) {
                throw npe;
            }
        }
    }
}
