/*
 * Opens the compute settings panel on a subbasin set to the 2-D diffusion wave transform and
 * checks that its fields load from the mesh model. It then edits every field, checks that
 * CHECK_MODIFIED reports the change, and applies it. The assertions show that with the fixed
 * method chosen, the stored maximum time step is taken from the fixed-step field and not from the
 * maximum-step field.
 */
package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Messages;
import hms.ModelEvent;
import hms.model.ModelContext;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TimeStepMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDModel;
import hms.model.element.ElementType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 2-D compute settings tab of a subbasin with the 2-D diffusion wave transform: it shows the
 * mesh model's settings, and Apply writes the fields back, the time step from the field of the
 * chosen method only (fixed: the fixed-step field).
 */
class ComputeSettingsTest {

    @Test
    void applyWritesTheFieldsOfTheChosenTimeStepMethod(@TempDir Path dir) {
        Basin basin = new Basin("Mesh", "", dir.resolve("Mesh.basin").toString());
        SubbasinElement sub = (SubbasinElement) basin.createElement("Area-1", ElementType.SUBBASIN);
        // setTransformMethod returns the new transform model; the panel reads from and writes to
        // this same object.
        TwoDModel model = (TwoDModel) sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);

        ComputeSettingsPanel panel = new ComputeSettingsPanel(sub, basin, ModelContext.getInstance());
        assertEquals(model.getMaximumIterations().toString(), panel.maxIterationsField.getText());
        assertEquals(model.getMaximumTimeStep().toString(), panel.fixedTimeStepField.getText());
        // Right after loading, the panel reports no unsaved change.
        assertFalse(panel.handleModelEvent(ModelEvent.CHECK_MODIFIED));

        panel.maxIterationsField.setText("35");
        panel.timeStepMethodChoice.setSelectedItem(Messages.getString("TDW_TimeStepMethodFixed"));
        // Set to 90 but expected to be ignored: with the fixed method the model's maximum time
        // step ends up as 30 from the fixed field.
        panel.maxTimeStepField.setText("90");
        panel.fixedTimeStepField.setText("30");
        panel.warmUpChoice.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_Yes"));
        // The core count is chosen in a combo, not typed.
        panel.coreCountField.setSelectedItem("1");
        assertTrue(panel.handleModelEvent(ModelEvent.CHECK_MODIFIED));
        // applyChanges is expected to return true once it has written the fields.
        assertTrue(panel.applyChanges());

        assertEquals(35.0, model.getMaximumIterations().getValue().value(), 1e-9);
        assertEquals(TimeStepMethod.FIXED, model.getTimeStepMethod());
        assertEquals(30.0, model.getMaximumTimeStep().getValue().value(), 1e-9);
        assertTrue(model.isUseWarmUpPeriod());
        assertEquals(1.0, model.getNumberOfCores().getValue().value(), 1e-9);
        panel.dispose();
    }
}
