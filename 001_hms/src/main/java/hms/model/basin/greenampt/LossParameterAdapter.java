/*
 * Supplies empty implementations of every loss-parameter change callback, so a listener subclass
 * overrides only the notifications it cares about. Each handler body does nothing and returns,
 * which means any notification a subclass leaves alone is silently ignored rather than raising an
 * error. The only state is whatever the LossParameterListener superclass keeps from the
 * GreenAmptLoss passed to the constructor.
 */
package hms.model.basin.greenampt;

import hms.ParamRange;

/**
 * Base class with empty handlers for notification of Loss Parameter changes.
 */
public class LossParameterAdapter extends LossParameterListener {


    /**
     * Passes the loss straight to the LossParameterListener constructor; subclasses must call this
     * constructor, since no no-argument one is declared here.
     */
    public LossParameterAdapter(GreenAmptLoss greenAmptLoss) {
        super(greenAmptLoss);
    }

    /**
     * Implement this to do something when parameter H is changed.
     *
     * @param range the new value for parameter H
     */
    public void onSaturatedContentChanged(ParamRange range){

    }

    /**
     * Implement this to do something when parameter G is changed.
     *
     * @param range the new value for parameter G
     */
    public void onInitialDeficitChanged(ParamRange range){

    }

    /**
     * Implement this to do something when parameter C is changed.
     *
     * @param range the new value for parameter C
     */
    public void onWettingFrontSuctionChanged(ParamRange range){

    }

    /**
     * Implement this to do something capillarity method has been changed
     *
     * @param method the new capillarity method
     */
    public void onCapillarityMethodChanged(CapillarityMethod method){

    }

    /**
     * Implement this to do something when parameter E is changed.
     *
     * @param range the new value for parameter E
     */
    public void onSorptivityChanged(ParamRange range){

    }

    /**
     * Implement this to do something when parameter F is changed.
     *
     * @param range the new value for parameter F
     */
    public void onConductivityChanged(ParamRange range){

    }

    /**
     * Implement this to do something when any parameter is changed.
     *
     * @param range The parameter that was changed.
     */
    public void onParameterChanged(ParamRange range){

    }

    /**
     * Implement this to do something when parameter B is changed.
     *
     * @param range the new value for parameter B
     */
    public void onImperviousAreaChanged(ParamRange range){

    }

    /**
     * Implement this to do something when the initial variable is changed
     * @param variable the new initial variable
     */
    public void onInitialVariableChanged(InitialVariable variable){

    }

}
