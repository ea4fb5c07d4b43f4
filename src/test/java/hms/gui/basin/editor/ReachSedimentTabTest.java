/*
 * Registers a project and its stores with ModelRegistry, which the tab needs before it can be
 * built. It then creates a reach whose sediment route method is NONE and builds its
 * SedimentTypePanel. The test sets the tab's combo box to Muskingum and gathers the text of every
 * label among the tab's direct children. It is skipped without a display.
 */
package hms.gui.basin.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.combo.SedimentTypeComboBox;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.element.ElementType;

import hms.model.Project;
import hms.model.data.ModelRegistry;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import javax.swing.JLabel;

/** A reach's sediment tab shows the rows of a sediment route method as soon as it is chosen in the tab. */
class ReachSedimentTabTest {

    @Test
    void muskingumRowsShowWhenTheMethodIsChosen(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        Basin basin = new Basin("Basin 1", "", "");
        Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
        // Starting from NONE means the Muskingum rows can only appear through the combo box
        // choice, not from a method the reach already held.
        reach.setSedimentRouteMethod(SedimentRouteMethod.NONE);
        SedimentTypePanel tab = new SedimentTypePanel(reach, basin);
        // Only the panel's direct children are searched, so the combo box and the labels must sit
        // at the top level of the tab for the test to find them.
        for (Component c : tab.getComponents()) {
            if (c instanceof SedimentTypeComboBox methods) {
                methods.setSelectedItem(SedimentRouteMethod.MUSKINGUM.getDisplayName());
            }
        }
        List<String> labels = new ArrayList<>();
        for (Component c : tab.getComponents()) {
            if (c instanceof JLabel label) {
                labels.add(label.getText());
            }
        }
        // the Muskingum sediment rows: attenuation and travel time of each grain class
        assertTrue(labels.containsAll(List.of(Messages.getString("HMR_ClayAttenuation_L"),
                Messages.getString("HMR_GravelTravel_L"))), labels.toString());
        // The tab is disposed once its labels have been read.
        tab.dispose();
    }
}
