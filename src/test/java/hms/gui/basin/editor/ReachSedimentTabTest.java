package hms.gui.basin.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.element.ElementType;

import hms.model.Project;
import hms.model.data.ModelRegistry;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
        reach.setSedimentRouteMethod(SedimentRouteMethod.NONE);
        SedimentTypePanel tab = new SedimentTypePanel(reach, basin);
        int before = tab.getComponentCount();
        for (java.awt.Component c : tab.getComponents()) {
            if (c instanceof hms.gui.combo.SedimentTypeComboBox methods) {
                methods.setSelectedItem(SedimentRouteMethod.MUSKINGUM.getDisplayName());
            }
        }
        assertTrue(tab.getComponentCount() > before, before + " rows, then " + tab.getComponentCount());
        tab.dispose();
    }
}
