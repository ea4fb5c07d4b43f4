package hms.model.met.frequency;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;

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

    @Override
    public Computation copyStormWithContext(Computation source, MetDataset dataset, hms.model.data.DataContext context) {
        return new ScsStormPrecip((ScsStormPrecip) source, dataset);
    }
}
