package hms.model.basin.sediment2;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.model.basin.SedimentModel;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Sediment delivery ratio: the reach delivers the share of the sediment it receives that its
 * delivery ratio (0 to 1) gives, whatever the flow; written as "Sediment Delivery Ratio: value".
 */
public class SdrTransport extends TransportPotential {

    private final ParamRange ratio = new ParamRange();

    public SdrTransport(SedimentModel parent, int unitSystem) {
        super(parent, unitSystem);
        ratio.setPrecision(2);
    }

    public SdrTransport(SdrTransport rhs, SedimentModel parent) {
        super(rhs, parent);
        ratio.setPrecision(2);
        ratio.setValue(rhs.ratio.getValue());
    }

    @Override
    public TransportPotentialMethod getPotentialType() {
        return TransportPotentialMethod.SDR;
    }

    public ParamRange getRatio() {
        return new ParamRange(ratio);
    }

    /** One error when the ratio is missing or outside 0 to 1. */
    @Override
    public int validate(MessageLog messageLog) {
        double value = ratio.value();
        if (!ratio.isSpecified() || value < 0.0 || value > 1.0) {
            messageLog.addMessage(43720, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    /** The delivered share of the concentration the reach receives. */
    @Override
    public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double concentration, double dtStep) {
        return ratio.value() * concentration;
    }

    @Override
    public void readParameters(List<PropertyEntry> entries) {
        for (PropertyEntry entry : entries) {
            if (!entry.used && entry.name.equalsIgnoreCase("SedimentDeliveryRatio")) {
                entry.used = true;
                ratio.setValueFromString(entry.value);
                break;
            }
        }
        setModified(false);
    }

    @Override
    public void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        out.println("     Sediment Delivery Ratio: " + ratio.format(2));
    }
}
