package hms.model.met.frequency;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.data.DataContext;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.util.PropertyEntry;
import java.io.PrintWriter;
import java.util.List;

/**
 * The SCS storm precipitation method (deprecated in favour of the hypothetical storm, which can
 * be made from it): a 24-hour storm of one NRCS distribution type and one point depth for every
 * subbasin. Its subbasin computations are ScsStormPrecip.
 */
public class StormSource extends BasePrecipMethod {

    private ScsType scsType = ScsType.SCS_TYPE_II;

    /** The storm depth, inches or millimetres. */
    private final ParamRange depth;

    public StormSource(MetModel model) {
        super(model);
        depth = new ParamRange(0.0, 1000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN");
        depth.setUnitSystem(getUnitSystem());
    }

    public StormSource(StormSource source, MetModel model) {
        super(source, model);
        scsType = source.scsType;
        depth = new ParamRange(source.depth);
    }

    @Override
    public PrecipMethod getMethod() {
        return PrecipMethod.SCS_STORM;
    }

    public ScsType getScsType() {
        return scsType;
    }

    public void setScsType(ScsType type) {
        if (type != scsType) {
            scsType = type == null ? ScsType.UNDEFINED : type;
            markModified();
        }
    }

    /** The storm depth. */
    public ParamRange getDepth() {
        return depth;
    }

    @Override
    public Computation createStorm(MetDataset dataset) {
        return new ScsStormPrecip(getUnitSystem(), dataset);
    }

    /** The problems of the storm: its depth as the hypothetical storm made from it checks it (23404, 23405), and its datasets'. */
    @Override
    public int validate(List<MetDataset> datasets) {
        return (new HypotheticalStorm(this, getMetModel()).isPointDepthValid() ? 0 : 1) + super.validate(datasets);
    }

    /**
     * Computes each subbasin's storm: the depth spread over 24 hours at the run's interval by the
     * NRCS distribution of the storm's type (the SCS pattern of the hypothetical storm made from
     * this method), the same for every subbasin. 0, or the first failing result.
     */
    @Override
    public int computeStormDepths(List<MetDataset> datasets, String name) {
        HypotheticalStorm storm = new HypotheticalStorm(this, getMetModel());
        PrecipListener pattern = storm.getStormPattern();
        pattern.setDepth(depth);
        double[] data = pattern.compute(getProject().getTimeInterval());
        for (MetDataset dataset : datasets) {
            ScsStormPrecip precip = (ScsStormPrecip) dataset.getComputation();
            precip.setShiftedValues(data, data.length);
            int result = precip.compute();
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** The method's block of the met file: the storm type and depth. */
    @Override
    public int writeTo(PrintWriter out) {
        out.println();
        out.println("Precip Method Parameters: " + getMethod());
        writeBaseParameters(out);
        out.println("     SCS Storm Type: " + scsType.name());
        if (depth.isDefined()) {
            out.println("     Storm Depth: " + depth.doubleValue());
        }
        out.println("End:");
        return 0;
    }

    /** Reads the method's block of the met file (see writeTo). */
    public void readRecords(List<PropertyEntry> records) {
        for (PropertyEntry entry : records) {
            if (entry.key.equalsIgnoreCase("SCSStormType")) {
                setScsType(ScsType.valueOf(entry.value.trim()));
            } else if (entry.key.equalsIgnoreCase("StormDepth")) {
                depth.setText(entry.value);
            }
        }
    }

    @Override
    public Computation copyStormWithContext(Computation source, MetDataset dataset, DataContext context) {
        return new ScsStormPrecip((ScsStormPrecip) source, dataset);
    }
}
