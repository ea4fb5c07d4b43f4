/*
 * Grid wind controller that reads from its owning InterpolatedWindController's output grid instead
 * of a record found by grid name. Every inherited raster read, lookup and error check therefore
 * uses that grid.
 */
package hms.model.met.wind;

import hms.model.data.GridRecord;
import hms.model.met.MetModel;

class InterpolatedGridWindController extends GridWindController {

    final InterpolatedWindController owner;

    public InterpolatedGridWindController(InterpolatedWindController owner, MetModel model) {
        super( model );
        this.owner = owner;
    }

    @Override
    GridRecord getWindSeries() {
        // The owner's output grid is returned regardless of the grid name.
        return owner.getSeries();
    }
}
