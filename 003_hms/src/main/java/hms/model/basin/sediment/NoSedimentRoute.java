/*
 * A sediment route for the 'No sediment' choice: it keeps the inherited empty setup, reports no
 * state, and refuses any sediment compute instead of passing the load through.
 */
package hms.model.basin.sediment;

import jakarta.ws.rs.NotSupportedException;

public class NoSedimentRoute extends NoneSedimentRoute {

    public NoSedimentRoute(
        BasinModel element) {
        super(element);
    }

    @Override
    public SedimentRouteMethod getRouteMethod() {
        return SedimentRouteMethod.NO_SEDIMENT;
    }

    @Override
    public int getStateCount() {
        return 0;
    }

    @Override
    public int computeSediment(int pulse, double tlag, ComputeBuffer inputLoad, ComputeBuffer outputLoad) {

        throw new NotSupportedException("sediment compute is not supported for 'None' sediment method selection");
    }

}
