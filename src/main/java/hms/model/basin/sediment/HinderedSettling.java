package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.BasinElement2;
import hms.model.basin.sediment2.SedimentEquations;
import hms.model.basin.sediment2.SettlingVelocity;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Settling velocity of a sediment particle: the fall velocity in clear still water from the
 * chosen {@link FallVelocityMethod}, reduced by the subclass for the volume concentration of
 * the sediment around it (hindered settling). One object belongs to one owner (a basin's
 * sediment settings, a reach or a reservoir method); {@link #create} builds the object for a
 * {@link ClearWaterMethod}, {@link #copy} one like another for a new owner.
 * <p>
 * Diameters are in millimetres, temperatures in degrees Celsius, velocities in m/s.
 * In the project file the block starts with "Hindered Settling Velocity: name" and each
 * subclass closes it with its end line.
 */
public abstract class HinderedSettling {

    private static final double GRAVITY = 9.80665;

    /** The element or model the settings belong to (may be null). */
    protected Object parent;

    /** Volume of sediment per volume of water-sediment mixture, 0 to 1. */
    private double volumeConcentration;

    protected HinderedSettling(Object parent) {
        this.parent = parent;
    }

    /** Builds the settling object of the given method for an owner. */
    public static HinderedSettling create(ClearWaterMethod method, Object parent) {
        if (method == null) {
            method = ClearWaterMethod.CLEAR_WATER;
        }
        switch (method) {
            case RICHARDSON_ZAKI:
                return new ExponentHinderedSettling(parent);
            case KUMBHAKAR:
                return new SettlingVelocity(parent);
            case CLEAR_WATER:
            default:
                return new ClearWaterTransport(parent instanceof BasinElement2 b ? b : null);
        }
    }

    /** A new object of the same method and parameters as source, for another owner. */
    public static HinderedSettling create(HinderedSettling source, Object parent) {
        HinderedSettling settling = create(source.getType(), parent);
        settling.copyParameters(source);
        return settling;
    }

    public static HinderedSettling copy(HinderedSettling source, Object parent) {
        return create(source, parent);
    }

    public static HinderedSettling copyOf(HinderedSettling source, Object parent) {
        return create(source, parent);
    }

    /** Takes the parameter values of another object of the same method; none here. */
    protected void copyParameters(HinderedSettling source) {
        this.volumeConcentration = source.volumeConcentration;
    }

    /** The method this object computes. A subclass overrides this or {@link #getMethod()}. */
    public ClearWaterMethod getType() {
        return getMethod();
    }

    public ClearWaterMethod getMethod() {
        return getType();
    }

    public ClearWaterMethod getVelocity() {
        return getType();
    }

    public double getVolumeConcentration() {
        return volumeConcentration;
    }

    public void setVolumeFraction(double fraction) {
        this.volumeConcentration = fraction;
    }

    /** Kinematic viscosity of water in m2/s at a temperature in degrees Celsius. */
    public static double viscosity(double temperature) {
        return SedimentEquations.Hydraulics.viscosity(temperature);
    }

    /**
     * Fall velocity in clear still water (m/s) of a particle of diameter phi (mm) and specific
     * gravity sgs at a water temperature (C).
     * RUBEY: w = F sqrt((s-1) g d), F = sqrt(2/3 + K) - sqrt(K), K = 36 nu^2 / (g d^3 (s-1)).
     * VAN_RIJN: Stokes below 0.1 mm, 10 nu/d (sqrt(1 + 0.01 (s-1) g d^3/nu^2) - 1) up to 1 mm,
     * 1.1 sqrt((s-1) g d) above.
     */
    public double computeFallVelocity(FallVelocityMethod method, double phi, double sgs, double temperature) {
        double d = phi / 1000.0;
        double nu = viscosity(temperature);
        double submerged = (sgs - 1.0) * GRAVITY;
        if (d <= 0.0 || submerged <= 0.0) {
            return 0.0;
        }
        if (method == FallVelocityMethod.VAN_RIJN) {
            if (phi < 0.1) {
                return submerged * d * d / (18.0 * nu);
            }
            if (phi <= 1.0) {
                return 10.0 * nu / d * (Math.sqrt(1.0 + 0.01 * submerged * d * d * d / (nu * nu)) - 1.0);
            }
            return 1.1 * Math.sqrt(submerged * d);
        }
        double k = 36.0 * nu * nu / (submerged * d * d * d);
        double f = Math.sqrt(2.0 / 3.0 + k) - Math.sqrt(k);
        return f * Math.sqrt(submerged * d);
    }

    /** The clear-water fall velocity, not reduced. */
    public double computeHindered(FallVelocityMethod method, double phi, double sgs, double temperature) {
        return computeFallVelocity(method, phi, sgs, temperature);
    }

    /** The settling velocity with this object's reduction for concentration. */
    public double computeSettlingVelocity(FallVelocityMethod method, double phi, double sgs, double temperature) {
        return computeHindered(method, phi, sgs, temperature);
    }

    public double computeTransport(FallVelocityMethod method, double phi, double sgs, double temperature) {
        return computeSettlingVelocity(method, phi, sgs, temperature);
    }

    /** Number of errors in the parameters, reported to the log. */
    public int getCount(MessageLog log) {
        return 0;
    }

    public int validate(MessageLog log) {
        return getCount(log);
    }

    public int validate(Object context) {
        return context instanceof MessageLog log ? validate(log) : validate((MessageLog) null);
    }

    /** Takes this object's entries up to its end line. */
    public void readParameters(List<PropertyEntry> entries) {
        for (PropertyEntry entry : entries) {
            if (!entry.used && entry.name.equalsIgnoreCase("EndSettlingVelocity")) {
                entry.used = true;
                break;
            }
        }
    }

    public void applyRecords(List<PropertyEntry> records) {
        readParameters(records);
    }

    public void readProperties(List<PropertyEntry> records) {
        applyRecords(records);
    }

    public void read(List<PropertyEntry> records) {
        applyRecords(records);
    }

    /** The opening line of the block; subclasses add their values and the end line. */
    public void writeSummary(PrintWriter writer) {
        writer.println("     Hindered Settling Velocity: " + getType());
    }

    public void write(PrintWriter writer) {
        writeSummary(writer);
    }

    /** Lets go of the owner. */
    public void release() {
        parent = null;
    }

    public void dispose() {
        release();
    }

    /** Same method and the same parameters. */
    public boolean equals(HinderedSettling other) {
        return other != null && other.getType() == getType() && sameParameters(other);
    }

    protected boolean sameParameters(HinderedSettling other) {
        return true;
    }
}
