package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.model.Project;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reservoir reads its route from the records of its block (Reservoir.readProperties): without a
 * "Route" record it falls back to Modified Puls. Modified Puls then routes the inflow through the
 * storage-outflow table of the project; for a linear table S = K O with K equal to the time step
 * the storage-indication equation gives O2 = (I1 + I2 + O1) / 3, starting from outflow equal to
 * the first inflow.
 */
class ReservoirRouteMethodTest {

    private static Reservoir reservoir() {
        return new Reservoir("Pond", 0, 0, new Basin("Basin 1", "", ""), 0.0, 0.0, 0.0, 0.0);
    }

    @Test
    void blockWithoutRouteRecordFallsBackToModifiedPuls() {
        Reservoir pond = reservoir();
        pond.setRouteMethod(BasinOutflowType.NONE);
        List<PropertyEntry> block = new ArrayList<>();
        block.add(new PropertyEntry("Description", "no route record"));
        pond.readProperties(block);
        assertEquals(BasinOutflowType.MODIFIED_PULS, pond.observedFlowGage());
        assertInstanceOf(ModifiedPulsRoute.class, pond.findComputationAncestor());
    }

    @Test
    void modifiedPulsRoutesThroughALinearStorageOutflowTable(@TempDir Path dir) {
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            // 1000 m3 against m3/s: S = 3.6 O, a linear reservoir with K = 3600 s
            TableData table = ModelRegistry.getPairedDataManager()
                    .createTable("Pond Storage", PairedDataType.STORAGE_OUTFLOW_TABLE);
            table.setValues(new HecDoubleArray(new double[] {0, 36, 72, 360}),
                    new HecDoubleArray(new double[] {0, 10, 20, 100}));
            table.setUnits("THOU M3", "M3/S", false);

            Reservoir pond = reservoir();
            pond.readProperties(new ArrayList<>());
            ModifiedPulsRoute route = assertInstanceOf(ModifiedPulsRoute.class, pond.findComputationAncestor());
            route.setStorageOutflowTable("Pond Storage");

            HecTime start = new HecTime("01Jan2020", "0000");
            HecTime end = new HecTime("01Jan2020", "0500");
            pond.setTimeWindow(start, end, 60);
            TimeSeriesRecord inflow = pond.getRouteInflowSeries();
            inflow.setTimeWindow(start, end, 60);
            double[] in = {2.0, 10.0, 30.0, 18.0, 6.0, 3.0};
            for (int i = 0; i < in.length; i++) {
                inflow.setValue(i, in[i]);
            }

            pond.computeTimeSeries();

            TimeSeriesRecord outflow = pond.getOutflowRecord();
            TimeSeriesRecord storage = route.findData(SeriesTag.of(SeriesKind.STORAGE));
            double expected = in[0];
            assertEquals(expected, outflow.getValue(0), 1e-9);
            for (int i = 1; i < in.length; i++) {
                expected = (in[i - 1] + in[i] + expected) / 3.0;
                assertEquals(expected, outflow.getValue(i), 1e-9);
                assertEquals(3.6 * expected, storage.getValue(i), 1e-9);
            }
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
