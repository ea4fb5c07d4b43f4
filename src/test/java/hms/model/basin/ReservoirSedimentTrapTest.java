/*
 * Checks the steady-state variable trap of a reservoir against a hand-built pool. It registers an
 * elevation-storage table and a storage-outflow table, routes a six-value inflow hydrograph
 * through the pond's Modified Puls route, and then gives an upstream element a load of 100 in
 * every grade and period before computing the trap. The outflow is computed before the trap runs,
 * because the share each class passes in a period depends on that period's Q. The project held by
 * ModelRegistry is shared state, so it is cleared in a finally block.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.model.Project;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.ReservoirSediment;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reservoir with the steady-state variable trap keeps part of the sediment load its upstream
 * element brings: each class leaves with the share e^(-w A / Q) of its load, w its fall velocity,
 * A the pool area (the slope of the elevation-storage table) and Q the outflow of the period.
 */
class ReservoirSedimentTrapTest {

    /**
     * Creates a paired-data table under the name the route looks up. The elevation-storage table
     * is read in metres against thousand m3, and the storage-outflow table in thousand m3 against
     * m3/s, so these units fix how the pool area and the outflow are read.
     */
    private static void table(String name, PairedDataType type, double[] x, double[] y) {
        TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
        table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
        table.setUnits(type == PairedDataType.ELEVATION_STORAGE_TABLE ? "M" : "THOU M3",
                type == PairedDataType.ELEVATION_STORAGE_TABLE ? "THOU M3" : "M3/S", false);
    }

    @Test
    void poolTrapsPartOfTheLoadAndPassesMoreOfTheFinerClass(@TempDir Path dir) {
        // The project must be registered before the paired-data manager can create tables in it.
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            // 100 m of elevation per 1000 thousand m3: a pool of 10,000 m2
            table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 200}, new double[] {0, 1000});
            // Every point has storage 3.6 times outflow: 36 thousand m3 gives 10 m3/s and 360
            // gives 100. The pool therefore releases an hour's worth of storage per hour, since 10
            // m3/s times 3600 s is 36,000 m3.
            table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
                    new double[] {0, 10, 20, 100});

            Basin basin = new Basin("Basin 1", "", "");
            // The upstream reservoir serves only as the element whose sediment load the pond
            // receives through the link below.
            Reservoir pond = new Reservoir("Pond", 0, 0, basin, 0.0, 0.0, 0.0, 0.0);
            Reservoir upstream = new Reservoir("Upstream", 1, 0, basin, 0.0, 0.0, 0.0, 0.0);
            // The four-class scale is what makes the grade indices 0 and 1 used further down
            // meaningful.
            pond.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
            pond.addInputLink(new ConnectionLink(upstream, pond));
            pond.readProperties(new ArrayList<>());
            // Reading empty properties must leave a Modified Puls route in place; assertInstanceOf
            // also returns it already cast.
            ModifiedPulsRoute route = assertInstanceOf(ModifiedPulsRoute.class, pond.findComputationAncestor());
            route.setStorageOutflowTable("Pond SO");
            route.setElevationStorageTable("Pond ES");
            // Both table names are set first, because loadTable reads them.
            route.loadTable();

            HecTime start = new HecTime("01Jan2020", "0000");
            HecTime end = new HecTime("01Jan2020", "0500");
            // From 00:00 to 05:00 at 60 minutes gives six values, indices 0 to 5, matching the
            // length of in.
            pond.setTimeWindow(start, end, 60);
            TimeSeriesRecord inflow = pond.getRouteInflowSeries();
            inflow.setTimeWindow(start, end, 60);
            double[] in = {2.0, 10.0, 30.0, 18.0, 6.0, 3.0};
            for (int i = 0; i < in.length; i++) {
                inflow.setValue(i, in[i]);
            }
            pond.computeTimeSeries();

            SedimentLoadSeries load = upstream.createSedimentLoad();
            load.setTimeWindow(start, end, 60);
            // Every grade carries 100 in every period, so the passed value divided by 100 is the
            // share the pond lets through.
            for (TimeSeriesRecord grade : load.getGrades()) {
                for (int i = 0; i < in.length; i++) {
                    grade.setValue(i, 100.0);
                }
            }
            ReservoirSediment trap = pond.setSedimentMethod(SedimentMethodType.STEADY_STATE_VARIABLE_TRAP);
            trap.updateTimes(start, end, 60);
            // A return of 0 means the trap computed without error.
            assertEquals(0, trap.compute(false));

            List<TimeSeriesRecord> out = pond.getSedimentLoad().getGrades();
            TimeSeriesRecord q = route.getOutflow();
            // silt and the finer clay of the 4-class scale
            int silt = 1;
            int finer = 0;
            // Period 0 is skipped; only periods 1 to 5 are required to pass a partial share with
            // the finer class ahead of silt.
            for (int i = 1; i < in.length; i++) {
                double passed = out.get(silt).getValue(i);
                assertTrue(passed > 0.0 && passed < 100.0, "period " + i + ": " + passed);
                assertTrue(out.get(finer).getValue(i) > passed, "period " + i);
            }
            // e^(-w A / Q): the log of the share passed goes as 1 / Q
            double r1 = Math.log(out.get(silt).getValue(1) / 100.0);
            double r2 = Math.log(out.get(silt).getValue(2) / 100.0);
            assertEquals(q.getValue(2) / q.getValue(1), r1 / r2, 1e-6);
        } finally {
            // Clearing keeps this project from staying in the registry for other tests.
            ModelRegistry.clearProject(project);
        }
    }
}
