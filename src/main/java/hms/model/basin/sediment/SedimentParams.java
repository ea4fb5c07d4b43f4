package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * A sediment transport potential method with its parameters, for one owner (a basin's sediment
 * settings or properties, or an erosion model; the owner may be null). {@link #create} builds the
 * method of a {@link SedimentKind}, {@link #copy} a copy of one for another owner. This class is
 * the method of kind NONE: no transport, nothing to read or check; the transport methods
 * (EngelundHansenTransport, MeyerPeterMuellerTransport) extend it and read the reach's
 * hydraulics through {@link SedimentReach#getRouteAdapter}. A kind without a method in the tree
 * (Ackers-White, Laursen-Copeland, Toffaleti, Yang, Wilcock, Krone and Partheniades) is refused
 * with IllegalArgumentException.
 * <p>
 * In a block the method writes "Sediment Transport Potential: kind", or "Cohesive Transport
 * Potential: kind" for the cohesive method (Krone and Partheniades).
 */
public class SedimentParams {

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
                params = new SedimentParams(context);
                break;
            case ENGELUND_HANSEN:
                params = new EngelundHansenTransport(context);
                break;
            case MEYER_PETER_MUELLER:
                params = new MeyerPeterMuellerTransport(context);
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
        return params;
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

    public void writeSummary(PrintWriter writer) {
        if (getKind() == SedimentKind.KRONE_PARTHENAIDES) {
            writer.println("     Cohesive Transport Potential: " + getKind());
        } else {
            writer.println("     Sediment Transport Potential: " + getKind());
        }
    }
}
