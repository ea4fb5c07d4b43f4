package hms.model.met.frequency;

import hms.model.data.DataContext;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;

import java.io.PrintWriter;
import java.util.List;

/**
 * The precipitation methods that read a subbasin's precipitation from gages: gage weights
 * (WEIGHTED_GAGES, several gages weighted for depth and for time) and the specified hyetograph
 * (SPECIFIED_AVERAGE, one gage). Each subbasin's gages and weights are held by its computation,
 * a GagePrecip, which fills its series over the run's window before the run's first step.
 */
public class GagePrecipMethod extends BasePrecipMethod {

    private final PrecipMethod method;

    public GagePrecipMethod(MetModel model, PrecipMethod method) {
        super(model);
        this.method = method;
    }

    @Override
    public PrecipMethod getMethod() {
        return method;
    }

    @Override
    public Computation createTimeSeries(MetDataset dataset) {
        return new GagePrecip(getUnitSystem(), dataset);
    }

    @Override
    public Computation copyComputationWithData(Computation source, MetDataset dataset, DataContext context) {
        return new GagePrecip((GagePrecip) source, dataset);
    }

    /** The problems of each subbasin's gages and weights (GagePrecip.validate). */
    @Override
    public int validate(List<MetDataset> datasets) {
        int errors = 0;
        for (MetDataset dataset : datasets) {
            errors += dataset.getComputation().validate();
        }
        return errors;
    }

    /** Fills each subbasin's series from its gages; 0, or the first failing result. */
    @Override
    public int computeStormDepths(List<MetDataset> datasets, String name) {
        for (MetDataset dataset : datasets) {
            int result = ((GagePrecip) dataset.getComputation()).computeFromGages(getProject());
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** The method's block of the met file (the gages are in the subbasins' blocks). */
    @Override
    public int writeTo(PrintWriter out) {
        out.println();
        out.println("Precip Method Parameters: " + method);
        writeBaseParameters(out);
        out.println("End:");
        return 0;
    }
}
