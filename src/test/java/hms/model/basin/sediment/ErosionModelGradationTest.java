package hms.model.basin.sediment;

import hec.heclib.util.HecDoubleArray;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** A subbasin's erosion model splitting its eroded load over the grades by a gradation curve. */
class ErosionModelGradationTest {

    /**
     * The curve named in the subbasin's erosion record gives each of the four grades the percent
     * between its diameter limits (curve ends held beyond the curve); a listener hears the name,
     * and disposing the parameters detaches it.
     */
    @Test
    void gradationCurveSplitsTheLoadOverTheSubbasinGrades(@TempDir Path dir) {
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
        soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}),
                new HecDoubleArray(new double[] {10.0, 40.0, 90.0, 100.0}));

        Basin basin = new Basin("Basin 1", "", "");
        Subbasin2 sub = (Subbasin2) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        ErosionModel model = new ErosionModel(sub);
        ErosionParameters params = model.getErosionParameters();
        assertEquals(0.0, params.getFractions()[0], "no curve yet");

        List<String> heard = new ArrayList<>();
        new ErosionParametersListener(params) {
            @Override
            public void parametersChanged(String name) {
                heard.add(name);
            }
        };
        List<PropertyEntry> records = new ArrayList<>();
        records.add(new PropertyEntry("GradationCurveName", "Soil"));
        params.loadProperties(records);
        assertEquals(List.of("Soil"), heard);

        // clay 0.002-0.004 mm, silt to 0.0625, sand to 2, gravel to 64 (beyond the curve: 100 %)
        double clay = (0.004 - 0.002) / (0.0625 - 0.001) * 30.0;
        double silt = 40.0 - (10.0 + (0.002 - 0.001) / (0.0615) * 30.0) - clay;
        assertArrayEquals(new double[] {clay, silt, 50.0, 10.0}, params.getFractions(), 1e-9);
        assertEquals(0.5, params.getFraction(2), 1e-12);
        assertEquals(0, params.validate(null));
        params.setTableName("Missing");
        assertEquals(1, params.validate(null), "a curve the project does not hold");

        model.disposeParameters();
        assertNull(model.getErosionParameters());
        params.setCurveName("Soil");
        assertEquals(List.of("Soil", "Missing"), heard, "detached on dispose");
    }
}
