package hms.model.basin.hydraulics;

/** Listens to a radial (tainter) gate, as the gate editors do. */
public abstract class RadialGateChangeListener extends TainterGateGroup {

    protected RadialGateChangeListener(Gate gate) {
        super(gate);
    }
}
