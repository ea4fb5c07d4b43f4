/*
 * Checks that the grade curve chooser in a MUSLE subbasin's sediment panel follows changes made
 * outside it. A project and its stores are registered, and one diameter-percent table is created
 * before the panel is built on the event thread. There, the last TableEditor among the panel's
 * direct children is kept. Each later change, whether to the parameters' curve name or to the
 * paired data manager's tables, is made through invokeAndWait, on the thread the panel was built
 * on, before the chooser is read.
 */
package hms.gui.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.basin.editor.SedimentElementPanel;
import hms.gui.combo.TableEditor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.ErosionParameters;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grade curve chooser of a subbasin's erosion tab follows the curve named in the subbasin's
 * erosion parameters, lists the curves as the project adds and renames them, and shows none when
 * the name is cleared.
 */
class GradeCurveChoiceTest {

    @Test
    void chooserFollowsTheSubbasinsGradeCurve(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        // Soil exists before the panel is built, so it can be picked as soon as the curve name is
        // set.
        ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
        Basin basin = new Basin("Basin 1", "", "");
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setErosionMethod(ErosionMethod.MUSLE);
        ErosionParameters params = sub.getErosionModel().getParameters();

        SedimentElementPanel[] panel = new SedimentElementPanel[1];
        // One-element arrays let the event-thread lambda hand the panel and the chooser back to
        // the test.
        TableEditor[] chooser = new TableEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = SedimentElementPanel.createElementPanel(sub);
            for (Component c : panel[0].getComponents()) {
                if (c instanceof TableEditor table) {
                    chooser[0] = table;
                }
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> params.setCurveName("Soil"));
            assertEquals("Soil", chooser[0].getSelectedName());
            SwingUtilities.invokeAndWait(() -> ModelRegistry.getPairedDataManager()
                    .createTable("Clay", PairedDataType.DIAMETER_PERCENT_TABLE));
            // The names are expected in name order, Clay before Soil, not in the order the tables
            // were created.
            assertEquals(List.of("Clay", "Soil"), chooser[0].getTableNames(), "a curve added joins the list");
            assertEquals("Soil", chooser[0].getSelectedName());
            SwingUtilities.invokeAndWait(() -> ModelRegistry.getPairedDataManager()
                    .rename("Soil", "Loam", PairedDataType.DIAMETER_PERCENT_TABLE));
            // After the rename the old name Soil must be gone from the list, not kept beside Loam.
            assertEquals(List.of("Clay", "Loam"), chooser[0].getTableNames(), "a renamed curve listed by its new name");

            // An empty curve name stands for no curve: the selection becomes null, while the
            // untranslated name is the None message.
            SwingUtilities.invokeAndWait(() -> params.setCurveName(""));
            assertNull(chooser[0].getSelectedName(), "no curve: none");
            assertEquals(Messages.getString("SSA_GradeCurve_None"), chooser[0].getUntranslatedName());
        } finally {
            // Disposal runs on the event thread inside finally, so the panel is released even when
            // an assertion fails.
            SwingUtilities.invokeAndWait(() -> panel[0].dispose());
        }
    }
}
