package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Receives the changes of a {@link SedimentRatioModel}'s ratios, one callback per grain type;
 * registered when made, unregistered by detach. The callbacks do nothing here; subclasses
 * override them.
 */
public class SedimentRatioModelListener {
    private SedimentRatioModel model;

    public SedimentRatioModelListener(SedimentRatioModel model) {
        this.model = model;
        model.addListener(this);
    }

    public void detach() {
        if (model != null) {
            model.removeListener(this);
        }
        model = null;
    }

    public void clayChanged(ParamRange ratio) {
        // do nothing
    }

    public void siltChanged(ParamRange ratio) {
        // do nothing
    }

    public void sandChanged(ParamRange ratio) {
        // do nothing
    }

    public void gravelChanged(ParamRange ratio) {
        // do nothing
    }

    public void cobbleChanged(ParamRange ratio) {
        // do nothing
    }

    public void boulderChanged(ParamRange ratio) {
        // do nothing
    }
}
