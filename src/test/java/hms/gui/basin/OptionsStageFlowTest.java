/*
 * Checks that the options tab of a junction's element editor tracks the project's stage-flow
 * tables. The test registers a bare Project and its stores directly with ModelRegistry instead of
 * going through ProjectManager, then opens a BasinElementEditor on one junction. It creates and
 * deletes a "Rating" table through the paired-data manager on the event thread. Along the way it
 * checks the combo box's item count and the junction's table name after save.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.editor.BasinElementEditor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinElement4;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options tab of a junction lists the project's stage-flow tables: a table added while the
 * editor is open is listed (StageFlowListener), the one chosen becomes the junction's on save,
 * and a table deleted leaves the list.
 */
class OptionsStageFlowTest {

    @Test
    void stageFlowTablesFollowTheProject(@TempDir Path dir) throws Exception {
        // The editor builds Swing components, so the test is skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Op", "", dir.toString());
        ModelRegistry.initializeProject(project, "Op", new HashMap<>());
        // Declared outside try so finally disposes the editor only if it was built.
        BasinElementEditor editor = null;
        try {
            ModelRegistry.initializeStores("Op", new HashMap<>());
            Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
            BasinElement4 junction = basin.createElement("J", ElementType.JUNCTION);
            editor = new BasinElementEditor(null, new BasinModel(basin), List.of("J"), false);
            JComboBox<?> box = tableChoice(editor.getTabs());
            // With no stage-flow table in the project the box holds a single item.
            assertEquals(1, box.getItemCount());
            SwingUtilities.invokeAndWait(
                    () -> ModelRegistry.getPairedDataManager().createTable("Rating", PairedDataType.STAGE_FLOW_TABLE));
            // The table created while the editor is open raises the count to 2 without reopening
            // the editor.
            assertEquals(2, box.getItemCount());
            box.setSelectedItem("Rating");
            SwingUtilities.invokeAndWait(editor::save);
            assertEquals("Rating", junction.getStageFlowTableName());
            SwingUtilities.invokeAndWait(
                    () -> ModelRegistry.getPairedDataManager().deleteTable("Rating", PairedDataType.STAGE_FLOW_TABLE));
            // The box is looked up again through tableChoice instead of reusing box, and it holds
            // a single item once more after the delete.
            assertEquals(1, tableChoice(editor.getTabs()).getItemCount());
        } finally {
            if (editor != null) {
                editor.dispose();
            }
            // clearProject undoes initializeProject, so later tests do not see this project in the
            // registry.
            ModelRegistry.clearProject(project);
        }
    }

    /**
     * Scans the tabs for one whose scroll pane shows an OptionsPanel and returns its stage-flow
     * field; returns null when no tab has one.
     */
    private static JComboBox<?> tableChoice(JTabbedPane tabs) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((JScrollPane) tabs.getComponentAt(i)).getViewport().getView() instanceof OptionsPanel options) {
                return (JComboBox<?>) options.getField(Messages.getString("ElementOptions_StageFlowTable_L"));
            }
        }
        return null;
    }
}
