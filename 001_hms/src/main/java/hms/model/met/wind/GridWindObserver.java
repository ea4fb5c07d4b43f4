/*
 * Base type for components of a GridWindController that want grid callbacks. The controller
 * collects its components of this type and calls onGridNameChanged after a name change and
 * onDataSetChanged after new disaggregation settings. Both callbacks have empty bodies here.
 */
package hms.model.met.wind;

import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.met.MetComponent;

public class GridWindObserver extends MetComponent {

    /**
     * Creates a listener for a GridWindController Object to notify of changes to attributes
     *
     * @param windComponent the grid wind controller
     */
    public GridWindObserver(GridWindController windComponent) {
        super( windComponent );
    }

    /**
     * Not doing anything
     *
     * @param newName new name of the attribute
     */
    public void onGridNameChanged(String newName) {
    }

    /**
     * Not doing anything
     *
     * @param d new disaggregation settings
     */
    public void onDataSetChanged(DisaggregationSettings d) {

    }

}
