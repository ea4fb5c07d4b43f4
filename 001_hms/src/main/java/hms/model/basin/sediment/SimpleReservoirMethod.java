/*
 * Listener bound to a BruneVariableTrap through BasinListener. Its init, step, end and finish
 * callbacks each take a ParamRange and do nothing.
 */
package hms.model.basin.sediment;

import hms.ParamRange;

public class SimpleReservoirMethod extends BasinListener {
    public void onInit(ParamRange trapEfficiency) {
    }

    public void onStep(ParamRange sedimentMass) {
    }

    public void onEnd(ParamRange cpy1) {
    }

    public void onFinish(ParamRange cpy2) {
    }

    public SimpleReservoirMethod(BruneVariableTrap sedimentMethod) {
        super(sedimentMethod);
    }
}
