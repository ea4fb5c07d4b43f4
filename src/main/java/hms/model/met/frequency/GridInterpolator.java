package hms.model.met.frequency;

import hms.model.met.MetModel;
import hec.heclib.grid.GridInfo;

/**
 * The delegate of interpolated precipitation whose subbasins have shapes: their gridded
 * computations take the gage values the gage source interpolates at each subbasin's place, as
 * the point delegate's do.
 */
public class GridInterpolator extends PointInterpolator {

    private final InterpolatedPrecipController controller;

    public GridInterpolator(InterpolatedPrecipController controller, MetModel model) {
        super(model, model.getDataContext());
        this.controller = controller;
    }

    @Override
    public GridInfo getGridInfo() {
        return controller.getGageSource().getGridInfo();
    }
}
