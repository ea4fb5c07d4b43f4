/*
 * Listens to a sediment method through BasinListener, with the constructor binding it to that
 * source. Every change callback here is empty, so a notification has no effect unless a subclass
 * overrides it.
 */
package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.basin.sediment.HinderedSettling;

public class ElementReservoirMethod extends BasinListener {
    public void settlingModelChanged(HinderedSettling hinderedSettling) {
    }

    public void gageNameChanged(String sedimentMethod) {
    }

    public void averageTemperatureChanged(ParamRange depositionFactor) {
    }

    public void useGageChanged(boolean includeMUSLE) {
    }

    public ElementReservoirMethod(AbstractSediment sedimentMethod) {
        super(sedimentMethod);
    }
}
