/*
 * A do-nothing base listener that registers itself on construction with either a SedimentSettings
 * or a SedimentModel, whichever is passed in, and unregisters through detach. Subclasses override
 * only the callbacks they need. SedimentSettings calls the first group of handlers from its fire
 * methods after each change. The second group, the ones named on...Changed, is never called by
 * SedimentSettings.
 */
package hms.model.basin;

import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.basin.sediment.SedimentParams;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.TransportPotential;

/**
 * Listens on sediment events; the handlers do nothing by default.
 */
public class SedimentListener {

    /**
     * Only one of these two sources is set, depending on the constructor used, so detach checks
     * each for null.
     */
    private SedimentSettings settings;
    private SedimentModel model;

    public SedimentListener(SedimentSettings source) {
        this.settings = source;
        this.settings.addListener(this);
    }

    /** Listens on a basin's sediment model (001's), registering with it on construction. */
    public SedimentListener(SedimentModel source) {
        this.model = source;
        this.model.addListener(this);
    }

    /**
     * Removes this listener from whichever source it holds and nulls the reference, so a second
     * call does nothing; SedimentSettings.clear calls it for every listener it still holds.
     */
    public void detach() {
        if (settings != null) {
            settings.removeListener(this);
            settings = null;
        }
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
    }

    /**
     * Called with the new transport parameters each time SedimentSettings replaces them after a
     * kind change.
     */
    @SuppressWarnings({"EmptyMethod"})
    public void onSedimentTransport(SedimentParams params) {
    }

    @SuppressWarnings({"EmptyMethod"})
    public void onCohesiveTransport(SedimentParams params) {
    }

    @SuppressWarnings({"EmptyMethod"})
    public void onCohesiveOption(boolean enabled) {
    }

    @SuppressWarnings({"EmptyMethod"})
    public void onGradeScale(BasinElement gradeScale) {
    }

    @SuppressWarnings({"EmptyMethod"})
    public void onSedimentEnabled(boolean enabled) {
    }

    @SuppressWarnings({"EmptyMethod"})
    public void onFallVelocityMethod(FallVelocityMethod kind) {
    }

    @SuppressWarnings({"EmptyMethod"})
    public void onHinderedSettling(HinderedSettling params) {
    }

    // The sediment model's events.

    public void onTransportChanged(TransportPotential newValue) {
    }

    /**
     * Not called from SedimentSettings.
     */
    public void onQualityRoutingChanged(boolean newValue) {
    }

    public void onCohesiveTransportChanged(TransportPotential newValue) {
    }

    public void onCohesiveOptionChanged(boolean newValue) {
    }

    public void onGradingChanged(ProjectTemperatureMethod newValue) {
    }

    public void onSedimentRoutingChanged(boolean newValue) {
    }

    public void onFallVelocityChanged(FallVelocityMethod newValue) {
    }

    public void onHinderedSettlingChanged(HinderedSettling newValue) {
    }

}
