/*
 * Drives the tailwater tab of the reservoir editor on a reservoir with main and auxiliary
 * tailwaters. The test picks the fixed-stage method through the combo, which triggers one Refresh
 * that grows the tab from three to six components. It then types a stage and applies it. Finally
 * it checks that a method set directly on the main tailwater shows in the combo without marking it
 * modified.
 */
package hms.gui.reservoir.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.TailwaterMethodCombo;
import hms.model.Project;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.sediment.TailwaterMethod;
import hms.model.data.ModelRegistry;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tailwater tab of the reservoir editor (TailwaterEditor) on the main outlet: choosing the
 * fixed-stage method shows the fixed-stage row, and on apply the method and the stage reach the
 * main tailwater only; a method set on the reservoir shows in the editor.
 */
class ReservoirEditorTailwaterTest {

    @Test
    void fixedStageReachesTheMainTailwater(@TempDir Path dir) {
        // The Swing editor needs a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            ReservoirBasin reservoir = new ReservoirBasin.Tailwaters(null);
            TailwaterEditor editor = new TailwaterEditor(reservoir, true);
            List<String> events = new ArrayList<>();
            editor.addRefreshListener(e -> events.add(e.getPropertyName()));

            Component[] rows = editor.getComponents();
            // Before any choice, the tab shows three components, with the method combo at index 1.
            assertEquals(3, rows.length);
            assertFalse(editor.isModified());
            TailwaterMethodCombo method = (TailwaterMethodCombo) rows[1];
            // The item is looked up by the main location's display key, so it matches what the
            // combo lists for the main tailwater.
            method.setSelectedItem(TailwaterMethod.FIXED_STAGE.getDisplayKey(TailwaterLocation.MAIN));
            assertEquals(List.of("Refresh"), events);

            rows = editor.getComponents();
            // The components are read again because the Refresh replaced them. The stage field is
            // at index 4.
            assertEquals(6, rows.length);
            ((JTextComponent) rows[4]).setText("101.5");
            assertTrue(editor.isModified());
            editor.apply();

            assertEquals(TailwaterMethod.FIXED_STAGE, reservoir.getMainTailwater().getMethod());
            assertEquals(101.5, reservoir.getMainTailwater().getFixedStage().getValue().value(), 1e-9);
            // The auxiliary tailwater keeps NONE, so apply wrote only to the main one.
            assertEquals(TailwaterMethod.NONE, reservoir.getAuxTailwater().getMethod());

            reservoir.getMainTailwater().setMethod(TailwaterMethod.OUTFLOW);
            assertEquals(TailwaterMethod.OUTFLOW, method.getValue());
            // The combo follows the model's change without counting it as an edit, so the editor
            // would not write the value back.
            assertFalse(method.isModified());
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
