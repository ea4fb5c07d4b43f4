/*
 * Holds the Richardson-Zaki exponent and applies it to the clear-water fall velocity the base
 * class computes. The exponent is read and written under this object's lock, while the listener
 * list has a lock of its own. setExponent parses, takes a snapshot of the result and calls each
 * listener with it after both locks are released. readParameters and writeSummary read and write
 * the exponent part of the settling block.
 */
package hms.model.basin.sediment;

import hms.Dimension2;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Richardson-Zaki hindered settling: the clear-water fall velocity times (1 - C)^n, with C the
 * volume concentration and n the exponent entered by the user.
 */
public class ExponentHinderedSettling extends HinderedSettling {

    private final ParamRange exponent = new ParamRange(0.0, 20.0, 3, Dimension2.NON_DIMENSIONAL, "", "");

    /**
     * Guarded by its own monitor rather than this object's, so registering or removing a listener
     * never waits on an exponent parse.
     */
    private final List<ExponentHinderedSettlingListener> listeners = new ArrayList<>();

    public ExponentHinderedSettling(Object parent) {
        super(parent);
    }

    void addListener(ExponentHinderedSettlingListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeListener(ExponentHinderedSettlingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public ClearWaterMethod getType() {
        return ClearWaterMethod.RICHARDSON_ZAKI;
    }

    public synchronized ParamRange getExponent() {
        return exponent;
    }

    /** Parses the text into the exponent and tells the listeners; returns the parse status. */
    public int setExponent(String text) {
        int status;
        ParamRange value;
        synchronized (this) {
            status = exponent.parse(text, 3);
            // The copy is made inside the lock, so every listener gets the value this call parsed
            // even if another parse follows at once.
            value = new ParamRange(exponent);
        }
        List<ExponentHinderedSettlingListener> copy;
        synchronized (listeners) {
            // Callbacks run on a snapshot, so a listener may detach itself during exponentChanged
            // without disturbing the loop.
            copy = new ArrayList<>(listeners);
        }
        for (ExponentHinderedSettlingListener listener : copy) {
            listener.exponentChanged(value);
        }
        return status;
    }

    @Override
    protected synchronized void copyParameters(HinderedSettling source) {
        super.copyParameters(source);
        // With a source of another method, only the base class's concentration is copied and this
        // exponent stays as it was.
        if (source instanceof ExponentHinderedSettling other) {
            exponent.set(other.exponent);
        }
    }

    @Override
    protected boolean sameParameters(HinderedSettling other) {
        // Two undefined exponents count as equal whatever their stored values; a defined one never
        // equals an undefined one.
        return other instanceof ExponentHinderedSettling e
                && exponent.isDefined() == e.exponent.isDefined()
                && (!exponent.isDefined() || exponent.doubleValue() == e.exponent.doubleValue());
    }

    @Override
    public double computeSettlingVelocity(FallVelocityMethod method, double phi, double sgs, double temperature) {
        double w0 = computeFallVelocity(method, phi, sgs, temperature);
        double c = getVolumeConcentration();
        // A clear or empty column, or no exponent, gives the fall velocity unreduced. For example,
        // C = 0.1 and n = 3 give w0 times 0.9^3 = 0.729 w0.
        if (c <= 0.0 || !exponent.isDefined()) {
            return w0;
        }
        return w0 * Math.pow(1.0 - c, exponent.doubleValue());
    }

    /** One error when the exponent is missing. */
    @Override
    public int getCount(MessageLog log) {
        return exponent.isDefined() ? 0 : 1;
    }

    @Override
    public void readParameters(List<PropertyEntry> entries) {
        // Entries already taken are skipped, and the loop stops at the first end line, so an
        // Exponent entry after it is left for other readers.
        for (PropertyEntry entry : entries) {
            if (entry.used) {
                continue;
            }
            if (entry.name.equalsIgnoreCase("Exponent")) {
                exponent.parse(entry.value, 3);
                entry.used = true;
            } else if (entry.name.equalsIgnoreCase("EndSettlingVelocity")) {
                entry.used = true;
                break;
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        // An undefined exponent writes no Exponent line, so reading the block back does not parse
        // one.
        if (exponent.isDefined()) {
            writer.println("     Exponent: " + exponent.format(3));
        }
        writer.println("     End Settling Velocity:");
    }
}
