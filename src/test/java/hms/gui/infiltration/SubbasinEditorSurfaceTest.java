package hms.gui.infiltration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.BasinOptionCombo2;
import hms.gui.widgets.TextField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.canopy.BasinMethod;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.BurnInfiltrationLimit;
import hms.model.basin.surface.SurfaceInitialMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.surface.UniformModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The uniform surface tab of a subbasin: the initial storage typed into the tab reaches the
 * subbasin's surface when the tab applies and marks its basin modified; a change made in the
 * model shows in the tab until the tab is disposed. The simple surface tab writes the initial
 * storage and capacity into the subbasin's own surface component, and its chooser shows the
 * initial method the component holds once applied. A burn date edited in place in the dynamic
 * surface tab reaches the burn limit.
 */
class SubbasinEditorSurfaceTest {

    @Test
    void appliedStorageReachesTheSurface(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            Basin basin = new Basin("b", "", "b.basin");
            SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
            basin.setModified(false);
            UniformModel surface = new UniformModel(sub);
            UniformSurfacePanel panel = new UniformSurfacePanel(surface);

            // rows of three: initial storage, maximum storage grid
            Component[] rows = panel.getComponents();
            assertEquals(6, rows.length);
            TextField storage = assertInstanceOf(TextField.class, rows[1]);
            storage.setText("25");
            panel.apply();
            assertEquals(25.0, surface.getSurface().doubleValue(), 1e-9);
            assertTrue(basin.isModified());

            surface.setSurface("40");
            assertEquals("40", storage.getText());
            panel.dispose();
            surface.setSurface("10");
            assertEquals("40", storage.getText());
        } finally {
            ModelRegistry.disposeStores();
            ModelRegistry.clearProject(project);
        }
    }

    @Test
    void simpleSurfaceTabWritesTheSubbasinComponent() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        SurfaceParameters component = assertInstanceOf(SurfaceParameters.class,
                sub.setSurfaceMethod(SurfaceMethod.SIMPLE));
        SurfaceMethodModel model = new SurfaceMethodModel(component, sub);
        SurfaceMethodPanel panel = new SurfaceMethodPanel(model);

        // rows of three: initial method (percent), initial storage, capacity
        Component[] rows = panel.getComponents();
        assertEquals(9, rows.length);
        assertInstanceOf(TextField.class, rows[4]).setText("30");
        assertInstanceOf(TextField.class, rows[7]).setText("12.5");
        panel.apply();
        assertEquals(SurfaceInitialMethod.PERCENT, model.getInitialMethod());
        assertEquals(30.0, component.getValue("Initial Surface Storage Percent", -1), 1e-9);
        assertEquals(12.5, component.getValue("Surface Storage Capacity", -1), 1e-9);

        // a depth given in the model switches the initial method
        model.setDepth("4");
        assertEquals(SurfaceInitialMethod.DEPTH, model.getInitialMethod());
        panel.dispose();
    }

    @Test
    void simpleSurfaceChooserShowsTheAppliedMethod() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        SurfaceMethodModel model = new SurfaceMethodModel(
                (SurfaceParameters) sub.setSurfaceMethod(SurfaceMethod.SIMPLE), sub);
        model.setSurface("30");
        SurfaceMethodPanel panel = new SurfaceMethodPanel(model);

        // depth chosen but none given: the percent stays, and the chooser says so
        BasinOptionCombo2 chooser = assertInstanceOf(BasinOptionCombo2.class, panel.getComponents()[1]);
        chooser.setSelectedItem(BasinMethod.DEPTH.getLabel());
        panel.apply();
        assertEquals(SurfaceInitialMethod.PERCENT, model.getInitialMethod());
        assertEquals(BasinMethod.PERCENT, chooser.getSelected());
        panel.dispose();
    }

    @Test
    void burnDateEditedInPlaceReachesTheLimit() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        SurfaceMethodModel model = new SurfaceMethodModel(
                (SurfaceParameters) sub.setSurfaceMethod(SurfaceMethod.DYNAMIC), sub);
        model.setMethod(BoundaryType.PAK_LEE);
        BurnInfiltrationLimit limit = assertInstanceOf(BurnInfiltrationLimit.class, model.getInfiltrationLimit());
        limit.setBurnDate(LocalDate.of(2020, 1, 10));
        SurfaceInfiltrationPanel panel = new SurfaceInfiltrationPanel(model);

        // rows of three: initial storage, capacity, limit method, then the burn date
        TextField date = assertInstanceOf(TextField.class, panel.getComponents()[10]);
        assertEquals("09Jan2020, 24:00", date.getText());
        date.select(0, 2);
        date.replaceSelection("19");
        panel.apply();
        assertEquals(LocalDateTime.of(2020, 1, 20, 0, 0), limit.getBurnDate());
        panel.dispose();
    }
}
