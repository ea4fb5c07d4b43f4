package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * A sediment transport potential method with its parameters, for one owner (a basin's sediment
 * settings or properties, or an erosion model; the owner may be null). {@link #create} builds the
 * method of a {@link SedimentKind}, {@link #copy} a copy of one for another owner. This class is
 * the method of kind NONE: no transport, nothing to read or check; the transport methods
 * (EngelundHansenTransport, MeyerPeterMuellerTransport, AckersWhiteTransport, YangTransport,
 * WilcockTransport, LaursenCopelandTransport, ToffaletiTransport and the cohesive
 * KronePartheniadesTransport) extend it and read the reach's hydraulics through
 * {@link SedimentReach#getRouteAdapter}.
 * <p>
 * In a block the method writes "Sediment Transport Potential: kind", or "Cohesive Transport
 * Potential: kind" when it fills its owner's cohesive slot.
 */
public class SedimentParams {

    /** Acceleration of gravity (m/s2), water density (kg/m3). */
    protected static final double GRAVITY = 9.80665;
    protected static final double WATER_DENSITY = 1000.0;
    private static final double FT_TO_M = 0.3048;
    private static final double TONNE_TO_SHORT_TON = 1.10231131;

    protected final BasinContext context;
    private int unitSystem;
    private int precision;
    private int index;
    private int layerCount;
    private int sizeClass;

    public SedimentParams(BasinContext context) {
        this.context = context;
    }

    public static SedimentParams create(SedimentKind kind, BasinContext context, int unitSystem) {
        SedimentParams params;
        switch (kind == null ? SedimentKind.NONE : kind) {
            case NONE:
            case UNSPECIFIED:
                params = new SedimentParams(context);
                break;
            case ENGELUND_HANSEN:
                params = new EngelundHansenTransport(context);
                break;
            case MEYER_PETER_MUELLER:
                params = new MeyerPeterMuellerTransport(context);
                break;
            case ACKERS_WHITE:
                params = new AckersWhiteTransport(context);
                break;
            case YANG:
                params = new YangTransport(context);
                break;
            case WILCOCK:
                params = new WilcockTransport(context);
                break;
            case KRONE_PARTHENAIDES:
                params = new KronePartheniadesTransport(context);
                break;
            case LAURSEN_COPELAND:
                params = new LaursenCopelandTransport(context);
                break;
            case TOFFALETI:
                params = new ToffaletiTransport(context);
                break;
            default:
                throw new IllegalArgumentException("Unknown sediment transport method: " + kind);
        }
        params.unitSystem = unitSystem;
        return params;
    }

    /** A method of the same kind and settings for another owner; null for a null source. */
    public static SedimentParams copy(SedimentParams source, BasinContext context) {
        if (source == null) {
            return null;
        }
        SedimentParams params = create(source.getKind(), context, source.unitSystem);
        params.precision = source.precision;
        params.index = source.index;
        params.layerCount = source.layerCount;
        params.sizeClass = source.sizeClass;
        params.copyValues(source);
        return params;
    }

    /** Takes the parameter values of a method of the same kind; a method without any has none to take. */
    protected void copyValues(SedimentParams source) {
    }

    public SedimentKind getMethod() {
        return SedimentKind.NONE;
    }

    public SedimentKind getKind() {
        return getMethod();
    }

    public BasinContext getContext() {
        return context;
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
    }

    public int getLayerCount() {
        return layerCount;
    }

    /** The size class the next computations are for. */
    public void setSizeClass(int sizeClass) {
        this.sizeClass = sizeClass;
    }

    public int getSizeClass() {
        return sizeClass;
    }

    /** The number of size classes the method computes for. */
    public int getSizeCount(MessageLog messages) {
        return layerCount;
    }

    /** Called once per compute iteration; the method keeps no state between iterations. */
    public void applyStep(int computeIteration) {
    }

    /** The number of problems in the parameters; no transport has none. */
    public int validate(MessageLog messages) {
        return 0;
    }

    /**
     * The transport of the size class over a step of dt seconds; no transport moves nothing.
     */
    public double computeTransport(SedimentReach reach, ChildElement sizeClass, double flow, double dt) {
        return 0.0;
    }

    /**
     * The grain size (mm) a method that computes for the bed as a whole (not per size class)
     * computes with on the reach: the median diameter of the reach's bed.
     */
    public double getGrainSize(SedimentReach reach) {
        return reach.getMedianDiameter();
    }

    /** The grain sizes of the method's size classes, from the records of its block. */
    public void setGrainSizes(List<PropertyEntry> records) {
    }

    /** Reads the records of the method's block. */
    public void applyRecords(List<PropertyEntry> records) {
        setGrainSizes(records);
    }

    public void loadProperties(List<PropertyEntry> records) {
        applyRecords(records);
    }

    public void readProperties(List<PropertyEntry> records) {
        applyRecords(records);
    }

    /**
     * The hydraulics of the reach's channel in the step, in metres and seconds whatever the unit
     * system: discharge, bottom width, depth (the channel's, capped by the reach's depth setting as
     * Engelund-Hansen does), flow area, hydraulic radius, mean velocity and energy slope.
     */
    protected record Hydraulics(double discharge, double width, double depth, double area, double radius,
            double velocity, double slope) {
    }

    protected Hydraulics hydraulics(SedimentReach reach) {
        RouteSedimentAdapter adapter = reach.getRouteAdapter();
        double length = unitSystem == 1 ? FT_TO_M : 1.0;
        double q = adapter.getDischarge() * length * length * length;
        double b = adapter.getWidth() * length;
        double h = Math.min(adapter.getLimit(), reach.getSettings().value()) * length;
        double z = adapter.getSideSlope();
        double area = (b + z * h) * h;
        double perimeter = b + 2.0 * h * Math.sqrt(1.0 + z * z);
        double radius = perimeter > 0.0 ? area / perimeter : 0.0;
        double velocity = area > 0.0 ? q / area : 0.0;
        return new Hydraulics(q, b, h, area, radius, velocity, adapter.getSlope());
    }

    /** The density (kg/m3) of the reach's grains: the basin's specific gravity times that of water. */
    protected static double sedimentDensity(SedimentReach reach) {
        return reach.getReach().getSedimentSettings().getSedimentProperties().getSpecificGravity().value() * WATER_DENSITY;
    }

    /** The settling velocity (m/s) of the grade in the reach's water. */
    protected double fallVelocity(SedimentReach reach, ChildElement grade) {
        return reach.getFallVelocity(grade) * (unitSystem == 1 ? FT_TO_M : 1.0);
    }

    /** A mass rate (kg/s) over a step of dt seconds as the load the run keeps: tonnes (short tons when english). */
    protected double load(double kgPerSecond, double dt) {
        double tonnes = kgPerSecond * dt / 1000.0;
        return unitSystem == 1 ? tonnes * TONNE_TO_SHORT_TON : tonnes;
    }

    public void writeSummary(PrintWriter writer) {
        // the cohesive slot of the properties is written as such; Krone and Partheniades chosen as
        // the transport potential is read back there
        writeSummary(writer, context instanceof SedimentTransportHost host && host.getTransport() == this);
    }

    /** Writes the method's block, under the cohesive slot's keyword when cohesive (for an owner it can't ask). */
    public void writeSummary(PrintWriter writer, boolean cohesive) {
        if (cohesive) {
            writer.println("     Cohesive Transport Potential: " + getKind());
        } else {
            writer.println("     Sediment Transport Potential: " + getKind());
        }
        writeParameters(writer);
    }

    /** Writes the records of the method's parameters after its keyword; a method without any writes none. */
    protected void writeParameters(PrintWriter writer) {
    }
}
