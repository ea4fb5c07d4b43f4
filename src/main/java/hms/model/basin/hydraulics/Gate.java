package hms.model.basin.hydraulics;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.SimulationContext;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * A gate on a spillway, numbered among the spillway's gates: a number of identical gates of one
 * width with a gate and an orifice discharge coefficient. It also holds the parameters of a radial
 * (tainter) gate, trunnion height and the trunnion, opening and head exponents, which that
 * subclass reads, checks and writes. Changes of the shared parameters are passed to the
 * GateChangeListeners among the listeners.
 * <p>
 * In a run the gate passes the flow of its opening a (set at each step by its GateControl, a
 * closed gate without one) under the head H of the pool over the spillway crest (flow): while the
 * pool is below the gate lip (H &le; a) the crest spills freely under the gate, Q = Cw n W H^1.5
 * with the spillway's weir coefficient; above it a sluice gate passes Q = Cg n W a sqrt(2 g H) and
 * a radial (tainter) gate Q = Cg n sqrt(2 g) W T^te a^oe H^he, with T the trunnion height and te,
 * oe, he its exponents (summing to 1.5).
 */
public abstract class Gate implements Outlet {

    protected final ParamRange trunnionHeight;
    protected final ParamRange trunnionExponent;
    protected final ParamRange openingExponent;
    protected final ParamRange headExponent;

    private final ParamRange identicalGates;
    private final ParamRange width;
    private final ParamRange gateCoefficient;
    private final ParamRange orificeCoefficient;

    private final Spillway spillway;
    private int gateIndex = 1;
    private final List<Object> listeners = new ArrayList<>();
    /** What sets the opening during a run; null for a closed gate. */
    private GateControl gateControl;

    protected Gate(Spillway spillway) {
        this.spillway = spillway;
        this.identicalGates = new ParamRange(1.0, 100.0, 0, Dimension2.NON_DIMENSIONAL, "", "");
        this.identicalGates.setValue(1.0, 0);
        this.width = new ParamRange(0.0, 1000.0, 2, Dimension2.LENGTH_MEDIUM, "M", "FT");
        this.gateCoefficient = new ParamRange(0.0, 1.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
        this.orificeCoefficient = new ParamRange(0.0, 1.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
        this.trunnionHeight = new ParamRange(0.0, 100.0, 2, Dimension2.LENGTH_MEDIUM, "M", "FT");
        this.trunnionExponent = new ParamRange(0.0, 1.5, 2, Dimension2.NON_DIMENSIONAL, "", "");
        this.openingExponent = new ParamRange(0.0, 1.5, 2, Dimension2.NON_DIMENSIONAL, "", "");
        this.headExponent = new ParamRange(0.0, 1.5, 2, Dimension2.NON_DIMENSIONAL, "", "");
        // the lengths are in the basin's unit system, as the file and the editor give them
        this.width.setUnitSystem(spillway.getElement().getUnitSystem());
        this.trunnionHeight.setUnitSystem(spillway.getElement().getUnitSystem());
    }

    /** A copy of source on spillway; listeners are not copied. */
    protected Gate(Gate source, Spillway spillway) {
        this.spillway = spillway;
        this.gateIndex = source.gateIndex;
        this.identicalGates = new ParamRange(source.identicalGates);
        this.width = new ParamRange(source.width);
        this.gateCoefficient = new ParamRange(source.gateCoefficient);
        this.orificeCoefficient = new ParamRange(source.orificeCoefficient);
        this.trunnionHeight = new ParamRange(source.trunnionHeight);
        this.trunnionExponent = new ParamRange(source.trunnionExponent);
        this.openingExponent = new ParamRange(source.openingExponent);
        this.headExponent = new ParamRange(source.headExponent);
    }

    public abstract GateType getType();

    public Spillway getSpillway() {
        return spillway;
    }

    public Spillway getParentStructure() {
        return spillway;
    }

    /** The gate's number on its spillway, from 1. */
    public int getGateIndex() {
        return gateIndex;
    }

    public void setGateIndex(int gateIndex) {
        this.gateIndex = gateIndex;
    }

    /** The kind of gate, as the spillway's gate method. */
    public GateMethod getGateMethod() {
        return GateMethod.of(getType());
    }

    public List<Object> getListeners() {
        return listeners;
    }

    public void markModified() {
        spillway.getElement().markModified();
    }

    public ParamRange getIdenticalGates() {
        return identicalGates;
    }

    public int setIdenticalGates(String value) {
        return setText(identicalGates, value, GateChangeListener::onIdenticalChanged);
    }

    public ParamRange getWidth() {
        return width;
    }

    public int setWidth(String value) {
        return setText(width, value, GateChangeListener::onWidthChanged);
    }

    public ParamRange getGateCoefficient() {
        return gateCoefficient;
    }

    public int setGateCoefficient(String value) {
        return setText(gateCoefficient, value, GateChangeListener::onGateCoefChanged);
    }

    public ParamRange getOrificeCoefficient() {
        return orificeCoefficient;
    }

    public int setOrificeCoefficient(String value) {
        return setText(orificeCoefficient, value, GateChangeListener::onOrificeCoefChanged);
    }

    /**
     * Text equal to the shown value, ignoring case, changes nothing; otherwise the value is parsed,
     * the gate marked modified and each GateChangeListener given a copy. Gives parse's result.
     */
    private int setText(ParamRange parameter, String value,
            BiConsumer<GateChangeListener, ParamRange> event) {
        if (parameter.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int numErrors = parameter.parse(value);
        notifyChanged(parameter, event);
        return numErrors;
    }

    private void notifyChanged(ParamRange parameter, BiConsumer<GateChangeListener, ParamRange> event) {
        markModified();
        ParamRange copy = new ParamRange(parameter);
        List<Object> listenerCopy;
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }
        listenerCopy.stream().filter(GateChangeListener.class::isInstance)
                .map(GateChangeListener.class::cast).forEach(listener -> event.accept(listener, copy));
    }

    /** Takes the shared parameters of source; values already equal change nothing. */
    public void copyFrom(Gate source) {
        copyValue(identicalGates, source.identicalGates, GateChangeListener::onIdenticalChanged);
        copyValue(width, source.width, GateChangeListener::onWidthChanged);
        copyValue(gateCoefficient, source.gateCoefficient, GateChangeListener::onGateCoefChanged);
        copyValue(orificeCoefficient, source.orificeCoefficient, GateChangeListener::onOrificeCoefChanged);
    }

    private void copyValue(ParamRange parameter, ParamRange source,
            BiConsumer<GateChangeListener, ParamRange> event) {
        if (!DataTimeUtil.valuesEqual(parameter, source.toHecDouble())) {
            parameter.setHecDouble(source.toHecDouble());
            notifyChanged(parameter, event);
        }
    }

    /**
     * Number of the shared parameters that are undefined or out of range; a subclass adds the
     * checks of its own parameters.
     */
    public int validate() {
        int numErrors = 0;
        for (ParamRange parameter : List.of(identicalGates, width, gateCoefficient, orificeCoefficient)) {
            if (!parameter.isDefined() || parameter.checkRange() != 0) {
                numErrors++;
            }
        }
        return numErrors;
    }

    /** Reads the shared parameters, up to the end of the gate's block. */
    public void readProperties(List<PropertyEntry> properties) {
        for (PropertyEntry entry : properties) {
            if (entry.handled) {
                continue;
            }
            if (entry.key.equalsIgnoreCase("IdenticalGates")) {
                entry.handled = true;
                identicalGates.parse(entry.value);
            } else if (entry.key.equalsIgnoreCase("Width")) {
                entry.handled = true;
                width.parse(entry.value);
            } else if (entry.key.equalsIgnoreCase("GateCoefficient")) {
                entry.handled = true;
                gateCoefficient.parse(entry.value);
            } else if (entry.key.equalsIgnoreCase("OrificeCoefficient")) {
                entry.handled = true;
                orificeCoefficient.parse(entry.value);
            } else if (entry.key.equalsIgnoreCase("GateControl")) {
                entry.handled = true;
                gateControl = GateControl.create(entry.value, this);
                if (gateControl != null) {
                    gateControl.readProperties(properties);
                }
            } else if (entry.key.equalsIgnoreCase("EndGate")) {
                entry.handled = true;
                return;
            }
        }
    }

    /** Opens the gate's block with the shared parameters; a subclass adds its own and the end line. */
    public void writeDetails(PrintWriter writer) {
        writer.println("     Gate: " + getType().toString());
        writer.println("     Identical Gates: " + identicalGates.format(0));
        writer.println("     Width: " + width.format(2));
        writer.println("     Gate Coefficient: " + gateCoefficient.format(2));
        writer.println("     Orifice Coefficient: " + orificeCoefficient.format(2));
        if (gateControl != null) {
            gateControl.printSummary(writer);
        }
    }

    /** What sets the opening during a run; null for a closed gate. */
    public GateControl getGateControl() {
        return gateControl;
    }

    public void setGateControl(GateControl gateControl) {
        this.gateControl = gateControl;
    }

    @Override
    public int getPrecision() {
        return 2;
    }

    @Override
    public int getNumber() {
        return gateIndex;
    }

    /** The spillway's weir the gate stands on. */
    @Override
    public HydraulicStructure getStructure() {
        return spillway instanceof GatedSpillway gated ? gated.getWeir() : null;
    }

    @Override
    public SimulationContext getContext() {
        return spillway.getElement();
    }

    /** The opening at the time (from the gate control, never below 0); 0 for a closed gate. */
    public double getOpening(LocalDateTime time) {
        if (gateControl == null || time == null) {
            return 0.0;
        }
        double a = gateControl.getGateOpening(time);
        return a == -3.4028234663852886E38 ? 0.0 : Math.max(0.0, a);
    }

    /**
     * The flow the gate passes with the pool at the head over the spillway crest, the gate raised
     * to the opening given (values in the element's units, g the gravity there).
     */
    public double flow(double head, double opening, double weirCoefficient, double g) {
        flowLimited = head > opening;
        if (head <= 0.0 || opening <= 0.0) {
            return 0.0;
        }
        double n = identicalGates.getDoubleValue();
        double w = width.getDoubleValue();
        if (head <= opening) {
            return weirCoefficient * n * w * Math.pow(head, 1.5);
        }
        double c = gateCoefficient.getDoubleValue();
        if (getType() == GateType.TAINTER) {
            return c * n * Math.sqrt(2.0 * g) * w * Math.pow(trunnionHeight.getDoubleValue(), trunnionExponent.getDoubleValue())
                    * Math.pow(opening, openingExponent.getDoubleValue()) * Math.pow(head, headExponent.getDoubleValue());
        }
        return c * n * w * opening * Math.sqrt(2.0 * g * head);
    }

    /** Whether the pool stood over the gate lip at the last flow computed. */
    private boolean flowLimited;

    /** The most the gate opens: its adjustable control's maximum opening; 0 for other controls. */
    private double maximumOpening() {
        return gateControl instanceof AdjustableGateControl adjustable
                ? adjustable.getMaximumGateOpening().getDoubleValue() : 0.0;
    }

    /** The spillway's flow at the pool elevation with this gate at its maximum opening. */
    @Override
    public double evaluate(double elevation, LocalDateTime time) {
        // a trial, not the gate's state: its last flow stays the one it passes
        boolean limited = flowLimited;
        double q = spillway instanceof GatedSpillway gated ? gated.flow(elevation, time, this, maximumOpening()) : 0.0;
        flowLimited = limited;
        return q;
    }

    /** The gate passes the most when fully raised: 100 percent. */
    @Override
    public double evaluate(double elevation) {
        return 100.0;
    }

    @Override
    public boolean isFlowLimited() {
        return flowLimited;
    }
}
