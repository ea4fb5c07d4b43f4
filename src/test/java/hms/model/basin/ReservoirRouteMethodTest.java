package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecTime;

import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.NoneRoute;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A reservoir reads its route from the records of its block as the basin file reader hands them
 * over (Reservoir.readProperties): a "Route" record picks the method, and a block without one
 * falls back to Modified Puls. With route None the reservoir passes its inflow through unchanged
 * when it computes its time series.
 */
class ReservoirRouteMethodTest {

    private static Reservoir reservoir() {
        return new Reservoir("Pond", 0, 0, new Basin("Basin 1", "", ""), 0.0, 0.0, 0.0, 0.0);
    }

    private static List<PropertyEntry> block(String... keysAndValues) {
        List<PropertyEntry> cards = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            cards.add(new PropertyEntry(keysAndValues[i], keysAndValues[i + 1]));
        }
        return cards;
    }

    @Test
    void blockWithoutRouteRecordFallsBackToModifiedPuls() {
        Reservoir pond = reservoir();
        pond.setRouteMethod(BasinOutflowType.NONE);
        pond.readProperties(block("Description", "no route record"));
        assertEquals(BasinOutflowType.MODIFIED_PULS, pond.observedFlowGage());
        assertInstanceOf(ModifiedPulsRoute.class, pond.findComputationAncestor());
    }

    @Test
    void routeNonePassesTheInflowThrough() {
        Reservoir pond = reservoir();
        pond.readProperties(block("Route", "None"));
        assertEquals(BasinOutflowType.NONE, pond.observedFlowGage());
        assertInstanceOf(NoneRoute.class, pond.findComputationAncestor());

        HecTime start = new HecTime("01Jan2020", "0000");
        HecTime end = new HecTime("01Jan2020", "0500");
        pond.setTimeWindow(start, end, 60);
        TimeSeriesRecord inflow = pond.getRouteInflowSeries();
        inflow.setTimeWindow(start, end, 60);
        double[] hydrograph = {2.0, 10.0, 30.0, 18.0, 6.0, 3.0};
        for (int i = 0; i < hydrograph.length; i++) {
            inflow.setValue(i, hydrograph[i]);
        }
        pond.getOutflowRecord().setTimeWindow(start, end, 60);

        pond.computeTimeSeries();

        TimeSeriesRecord outflow = pond.getOutflowRecord();
        for (int i = 0; i < hydrograph.length; i++) {
            assertEquals(hydrograph[i], outflow.getValue(i), 1e-12);
        }
    }
}
