/*
 * Models a tainter gate on a spillway by adding four parameters to the base gate: trunnion height
 * and the trunnion, opening and head exponents, each held in an inherited ParamRange. Values
 * arrive from a property list, from another gate, or from string setters. Any change that really
 * alters a value marks the gate modified and passes a copy of the new value to each
 * TainterGateGroup among its listeners. validate reports undefined or out-of-range parameters, and
 * exponents whose sum strays from 1.5, to the reservoir that owns the spillway; writeDetails
 * prints the parameters after the base gate block.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

public class TainterGate extends Gate {

    /**
     * The default exponents 0, 1 and 0.5 sum to the 1.5 that validate requires, so a new gate
     * passes the sum check; trunnion height gets no default here.
     */
    public TainterGate(Spillway parent) {
        super(parent);
        this.trunnionExponent.setValue(0.0d, 1);
        this.openingExponent.setValue(1.0d, 1);
        this.headExponent.setValue(0.5d, 1);
    }

    /**
     * Does no copying of its own; the tainter parameters are whatever the base copy constructor
     * carries over.
     */
    public TainterGate(TainterGate source, Spillway parent) {
        super(source, parent);
    }

    @Override
    public GateType getType() {
        return GateType.TAINTER;
    }

    /**
     * Only another TainterGate is accepted, and any other Gate subtype is ignored, base fields
     * included. Each value goes through the private HecDouble setter, so values that are already
     * equal don't mark the gate modified or notify groups.
     */
    @Override
    public void copyFrom(Gate aCopyFrom) {
        if (aCopyFrom instanceof TainterGate) {
            super.copyFrom(aCopyFrom);
            TainterGate source = (TainterGate) aCopyFrom;
            setHeadExponent(source.getHeadExponent().toHecDouble());
            setOpeningExponent(source.getOpeningExponent().toHecDouble());
            setTrunnionExponent(source.getTrunnionExponent().toHecDouble());
            setTrunnionHeight(source.getTrunnionHeight().toHecDouble());
        }
    }

    @Override
    public int validate() {
        // Errors are added on top of the base gate's count and reported to the reservoir owning
        // the spillway; oa supplies the gate index, spillway index and reservoir name for the
        // messages.
        int numErrors = super.validate();
        Object[] oa = {Integer.toString(getGateIndex()), Integer.toString(getSpillway().getSpillwayIndex()), getSpillway().getReservoir().getName()};
        // Each parameter adds at most one error, because an undefined value is reported in place
        // of a range failure.
        if (!getTrunnionHeight().isDefined()) {
            getSpillway().getReservoir().addError(42930, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        } else if (getTrunnionHeight().checkRange() != 0) {
            getSpillway().getReservoir().addError(42931, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        if (!getTrunnionExponent().isDefined()) {
            getSpillway().getReservoir().addError(42932, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        } else if (getTrunnionExponent().checkRange() != 0) {
            getSpillway().getReservoir().addError(42933, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        if (!getOpeningExponent().isDefined()) {
            getSpillway().getReservoir().addError(42934, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        } else if (getOpeningExponent().checkRange() != 0) {
            getSpillway().getReservoir().addError(42935, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        if (!getHeadExponent().isDefined()) {
            getSpillway().getReservoir().addError(42936, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        } else if (getHeadExponent().checkRange() != 0) {
            getSpillway().getReservoir().addError(42937, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        // the three exponents must add up to 1.5
        if (getTrunnionExponent().isDefined() && getOpeningExponent().isDefined() && getHeadExponent().isDefined() && Math.abs(getTrunnionExponent().getDoubleValue() + getOpeningExponent().getDoubleValue() + getHeadExponent().getDoubleValue() - 1.5d) > 1.0E-7d) {
            // The sum check runs only when all three exponents are defined, since undefined ones
            // were already reported. The tolerance of 1e-7 absorbs rounding: 0, 1 and 0.5 pass,
            // while 0.2, 1 and 0.5 (sum 1.7) add one more error.
            getSpillway().getReservoir().addError(42938, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors++;
        }
        return numErrors;
    }

    @Override
    public void readProperties(List<PropertyEntry> properties) {
        // One ParamRange with precision 2 is the parse buffer for every key, and each setter
        // receives value.toHecDouble() right after parsing.
        ParamRange value = new ParamRange();
        value.setPrecision(2);
        for (PropertyEntry entry : properties) {
            // Entries already claimed are skipped, each recognised key is marked handled, and
            // unknown keys are left unmarked.
            if (!entry.handled) {
                if (entry.key.equalsIgnoreCase("TrunnionHeight")) {
                    entry.handled = true;
                    value.parse(entry.value);
                    setTrunnionHeight(value.toHecDouble());
                } else if (entry.key.equalsIgnoreCase("TrunnionExponent")) {
                    entry.handled = true;
                    value.parse(entry.value);
                    setTrunnionExponent(value.toHecDouble());
                } else if (entry.key.equalsIgnoreCase("OpeningExponent")) {
                    entry.handled = true;
                    value.parse(entry.value);
                    setOpeningExponent(value.toHecDouble());
                } else if (entry.key.equalsIgnoreCase("HeadExponent")) {
                    entry.handled = true;
                    value.parse(entry.value);
                    setHeadExponent(value.toHecDouble());
                } else if (entry.key.equalsIgnoreCase("EndGate")) {
                    super.readProperties(properties);
                    return;
                }
            }
        }
    }

    @Override
    public void writeDetails(PrintWriter writer) {
        // Base gate details come first, then the four values at two decimals, and the block ends
        // with the End Gate line.
        super.writeDetails(writer);
        writer.println(new StringBuffer().append("     Trunnion Height: ").append(this.trunnionHeight.format(2)).toString());
        writer.println(new StringBuffer().append("     Opening Exponent: ").append(this.openingExponent.format(2)).toString());
        writer.println(new StringBuffer().append("     Trunnion Exponent: ").append(this.trunnionExponent.format(2)).toString());
        writer.println(new StringBuffer().append("     Head Exponent: ").append(this.headExponent.format(2)).toString());
        writer.println("     End Gate:");
    }

    /**
     * Text that matches the current formatted value, ignoring case, is a no-op that returns 0.
     * Otherwise the result of parse is returned, and groups are notified even when parse reports
     * errors.
     */
    public int setTrunnionHeight(String value) {
        if (this.trunnionHeight.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int numErrors = this.trunnionHeight.parse(value);
        propagateTrunnionHeight(this.trunnionHeight);
        return numErrors;
    }

    /**
     * It returns early when DataTimeUtil.valuesEqual finds no change, so no modification mark or
     * group update happens.
     */
    private void setTrunnionHeight(HecDouble value) {
        if (DataTimeUtil.valuesEqual(this.trunnionHeight, value)) {
            return;
        }
        this.trunnionHeight.setHecDouble(value);
        propagateTrunnionHeight(this.trunnionHeight);
    }

    /**
     * Returns the live ParamRange, not a copy, so changing it directly bypasses markModified and
     * group propagation.
     */
    public ParamRange getTrunnionHeight() {
        return this.trunnionHeight;
    }

    /**
     * Same pattern as setTrunnionHeight(String), applied to the trunnion exponent.
     */
    public int setTrunnionExponent(String value) {
        if (this.trunnionExponent.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int numErrors = this.trunnionExponent.parse(value);
        propagateTrunnionExponent(this.trunnionExponent);
        return numErrors;
    }

    private void setTrunnionExponent(HecDouble value) {
        if (DataTimeUtil.valuesEqual(this.trunnionExponent, value)) {
            return;
        }
        this.trunnionExponent.setHecDouble(value);
        propagateTrunnionExponent(this.trunnionExponent);
    }

    public ParamRange getTrunnionExponent() {
        return this.trunnionExponent;
    }

    /**
     * Same pattern as setTrunnionHeight(String), applied to the opening exponent.
     */
    public int setOpeningExponent(String value) {
        if (this.openingExponent.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int numErrors = this.openingExponent.parse(value);
        propagateOpeningExponent(this.openingExponent);
        return numErrors;
    }

    private void setOpeningExponent(HecDouble value) {
        if (DataTimeUtil.valuesEqual(this.openingExponent, value)) {
            return;
        }
        this.openingExponent.setHecDouble(value);
        propagateOpeningExponent(this.openingExponent);
    }

    public ParamRange getOpeningExponent() {
        return this.openingExponent;
    }

    /**
     * Same pattern as setTrunnionHeight(String), applied to the head exponent.
     */
    public int setHeadExponent(String value) {
        if (this.headExponent.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int numErrors = this.headExponent.parse(value);
        propagateHeadExponent(this.headExponent);
        return numErrors;
    }

    private void setHeadExponent(HecDouble value) {
        if (DataTimeUtil.valuesEqual(this.headExponent, value)) {
            return;
        }
        this.headExponent.setHecDouble(value);
        propagateHeadExponent(this.headExponent);
    }

    public ParamRange getHeadExponent() {
        return this.headExponent;
    }

    /**
     * Marks the gate modified, then gives every TainterGateGroup listener the same copy of the
     * value, so no group holds this gate's own ParamRange. Listeners of other types are skipped.
     */
    private void propagateTrunnionHeight(ParamRange aTrunnionHeight) {
        markModified();
        ParamRange copy = new ParamRange(aTrunnionHeight);
        getListeners().stream().filter(TainterGateGroup.class::isInstance).map(TainterGateGroup.class::cast).forEach(gateGroup -> {
            gateGroup.applyTrunnionHeight(copy);
        });
    }

    /**
     * Same propagation as trunnion height, sent through applyTrunnionExponent.
     */
    private void propagateTrunnionExponent(ParamRange aTrunnionExponent) {
        markModified();
        ParamRange copy = new ParamRange(aTrunnionExponent);
        getListeners().stream().filter(TainterGateGroup.class::isInstance).map(TainterGateGroup.class::cast).forEach(gateGroup -> {
            gateGroup.applyTrunnionExponent(copy);
        });
    }

    /**
     * Same propagation as trunnion height, sent through applyOpeningExponent.
     */
    private void propagateOpeningExponent(ParamRange aOpeningExponent) {
        markModified();
        ParamRange copy = new ParamRange(aOpeningExponent);
        getListeners().stream().filter(TainterGateGroup.class::isInstance).map(TainterGateGroup.class::cast).forEach(gateGroup -> {
            gateGroup.applyOpeningExponent(copy);
        });
    }

    /**
     * Same propagation as trunnion height, sent through applyHeadExponent.
     */
    private void propagateHeadExponent(ParamRange aHeadExponent) {
        markModified();
        ParamRange copy = new ParamRange(aHeadExponent);
        getListeners().stream().filter(TainterGateGroup.class::isInstance).map(TainterGateGroup.class::cast).forEach(gateGroup -> {
            gateGroup.applyHeadExponent(copy);
        });
    }
}
