package hms.model.basin.hydraulics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;

import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rating-curve spillway reads its outflow from the project's stage-flow table: no flow below the
 * highest stage that still has none, a linear interpolation above it; a missing or unknown table
 * is reported to the reservoir.
 */
class HydraulicsRatingCurveSpillwayTest {

    @Test
    void outflowIsInterpolatedFromTheStageFlowTable(@TempDir Path dir) {
        Project project = new Project("Dam", "", dir.toString());
        ModelRegistry.initializeProject(project, "Dam", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Dam", new HashMap<>());
            TableData table = ModelRegistry.getPairedDataManager()
                    .createTable("Spill Rating", PairedDataType.STAGE_FLOW_TABLE);
            table.setValues(new HecDoubleArray(new double[] {100, 101, 102}),
                    new HecDoubleArray(new double[] {0, 0, 5}));
            table.setUnits("M", "M3/S", false);

            HydraulicsContext pond = new HydraulicsContext();
            RatingCurveSpillway spillway = new RatingCurveSpillway(pond);
            spillway.setCurveName("Spill Rating");

            assertEquals(101.0, spillway.getMinElevation(), 1e-9);
            assertEquals(0.0, spillway.updateFlow(100.5), 1e-9);
            assertEquals(2.5, spillway.updateFlow(101.5), 1e-9);
            assertEquals(2.5, spillway.getFlow(0.0), 1e-9);
            assertEquals(0, spillway.validate());

            // A table in feet and cfs: its no-flow stage of 10 ft is 3.048 m, and at 15 ft
            // (4.572 m) half of 100 cfs flows, 1.4158 m3/s.
            TableData english = ModelRegistry.getPairedDataManager()
                    .createTable("Spill Rating FT", PairedDataType.STAGE_FLOW_TABLE);
            english.setValues(new HecDoubleArray(new double[] {0, 10, 20}),
                    new HecDoubleArray(new double[] {0, 0, 100}));
            english.setUnits("FT", "CFS", false);
            spillway.setCurveName("Spill Rating FT");
            assertEquals(3.048, spillway.getMinElevation(), 1e-9);
            assertEquals(50 * 0.3048 * 0.3048 * 0.3048, spillway.updateFlow(4.572), 1e-6);

            spillway.setCurveName("No Such Table");
            spillway.validate();
            spillway.setCurveName("");
            spillway.validate();
            assertEquals(List.of(43351, 43350), pond.errors);
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
