package app.basin.lossgw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.DeficitTypeCombo;
import hms.gui.widget.NumberField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.LossGroundwaterModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gridded soil moisture accounting tab of a subbasin: the initial soil storage and a value
 * source stored from the tab reach the subbasin's loss; the sources left alone stay on the grid.
 */
class SubbasinEditorSoilMoistureTest {

    @Test
    void storedFieldsReachTheSoilMoistureLoss(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            Basin basin = new Basin("b", "", "b.basin");
            SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
            LossGroundwaterModel loss = new LossGroundwaterModel(sub);
            LossGroundwaterPanel panel = new LossGroundwaterPanel(loss);

            // maximum infiltration source and grid rows, then the initial soil storage row
            Component[] rows = panel.getFieldComponents();
            DeficitTypeCombo source = assertInstanceOf(DeficitTypeCombo.class, rows[1]);
            assertInstanceOf(NumberField.class, rows[7]).setText("45");
            source.setSelection(ValueSource.SPECIFIED_VALUES);
            panel.store();
            assertEquals(45.0, loss.getSoil().doubleValue(), 1e-9);
            assertEquals(ValueSource.SPECIFIED_VALUES, loss.getMaxInfilType());
            assertEquals(ValueSource.STATE_GRID, loss.getMaxSoilType());
            panel.detach();
        } finally {
            ModelRegistry.disposeStores();
            ModelRegistry.clearProject(project);
        }
    }
}
