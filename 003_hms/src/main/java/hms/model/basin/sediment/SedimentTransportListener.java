package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

import hms.ParamRange;

/**
 * SedimentTransportListener.
 * <p/>
 * Sediment listener whose event methods do nothing.
 */
public class SedimentTransportListener extends SedimentListener2 {

    /**
     * SedimentTransportListener.
     * <p/>
     * Construct a sediment transport listener.
     *
     * @param target to listen to for events.
     */

    public SedimentTransportListener(ErosionModelBase target) {
        // All event callbacks below are empty, so a subclass overrides only the events it needs.
        super(target);
    }

    public void onStart(ParamRange item) {
    }

    public void onStep(ParamRange item) {

    }

    public void onTime(HecTime time) {

    }

    public void onEnd(ParamRange item) {

    }

    public void onResult(SedimentResult data) {

    }

    public void onUpdate(ParamRange delta) {
    }

}
