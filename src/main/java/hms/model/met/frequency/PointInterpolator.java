package hms.model.met.frequency;

import hms.model.data.DataContext;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;

import java.util.List;

/**
 * The delegate of interpolated precipitation whose subbasins take the gage values at their
 * places: the gage source fills each subbasin's series when the method is prepared (inverse
 * distance, GridSource), so the steps of the run read them as they are.
 */
public class PointInterpolator extends BasePrecipMethod {

    public PointInterpolator(MetModel model, DataContext context) {
        super(model);
    }

    @Override
    public PrecipMethod getMethod() {
        return PrecipMethod.INTERPOLATED;
    }

    /** Each subbasin's series, once committed: 0, or the first failing result. */
    @Override
    public int computeStormDepths(List<MetDataset> datasets, String name) {
        for (MetDataset dataset : datasets) {
            int result = ((InterpolatedPrecip) dataset.getComputation()).getDelegate().compute();
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
