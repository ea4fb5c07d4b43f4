/*
 * The 'None' sediment route holds no parameters or state and ignores setup, property reading and
 * state updates. During compute it moves the whole input load into the output without routing it.
 */
package hms.model.basin.sediment;

import java.util.List;

import hms.util.PropertyEntry;

public class NoneSedimentRoute extends SedimentRoute {

    public NoneSedimentRoute(BasinModel element) {

        super(element);
    }

    public NoneSedimentRoute(
            NoneSedimentRoute route,
            BasinModel element) {
        super(element);
    }

    @Override
    public SedimentRouteMethod getRouteMethod() {
        return SedimentRouteMethod.NONE;
    }

    @Override
    public int getStateCount() {
        return 0;
    }

    @Override
    public void initialize(int numSubreaches) {

    }

    @Override
    public void readProperties(List<PropertyEntry> parameters) {

    }

    @Override
    public void updateState(int state, SedimentState sedimentState) {

    }

    @Override
    public int computeSediment(int count, double tlag, ComputeBuffer inputLoad, ComputeBuffer outputLoad) {
        // Adds the input to the output first and then empties the input, so the load is handed on
        // once and the input starts the next call empty.
        outputLoad.addTotal(inputLoad);
        inputLoad.reset();
        return 0;
    }

}
