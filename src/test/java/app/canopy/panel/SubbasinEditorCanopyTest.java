package app.canopy.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.widgets.TextField;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.canopy.BasinCanopy;
import hms.model.basin.canopy.BasinMethod;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

/**
 * The canopy tab of the element editor edits the simple canopy of a subbasin: what is typed into
 * its fields reaches the subbasin's canopy when the tab commits, and a subbasin without a canopy
 * shows no rows.
 */
class SubbasinEditorCanopyTest {

    @Test
    void committedFieldsReachTheSubbasinCanopy() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setCanopyMethod(GriddingMode.SIMPLE);

        BasinCanopyPanel panel = new BasinCanopyPanel(sub, basin, 1);
        // rows of three: method, initial storage (percent by default), crop coefficient, maximum storage ...
        Component[] rows = panel.getEditorComponents();
        assertEquals(18, rows.length);
        assertInstanceOf(TextField.class, rows[4]).setText("40");
        assertInstanceOf(TextField.class, rows[7]).setText("0.8");
        assertInstanceOf(TextField.class, rows[10]).setText("3.5");
        panel.commit();

        BasinCanopy canopy = assertInstanceOf(BasinCanopy.class, sub.getFirstCanopy());
        assertEquals(BasinMethod.PERCENT, canopy.getInitialMethod());
        assertEquals(40.0, canopy.getInitialStorage().doubleValue(), 1e-9);
        assertEquals(0.8, canopy.getCropCoefficient().doubleValue(), 1e-9);
        assertEquals(3.5, canopy.getMaxStorage().doubleValue(), 1e-9);
        panel.cleanup();
    }

    /** Back from a depth to the same percent: the run's component takes the percent again, not the depth's. */
    @Test
    void percentAfterADepthReachesTheComponent() {
        SubbasinElement sub = (SubbasinElement) new Basin("b", "", "b.basin").createElement("S", ElementType.SUBBASIN);
        CanopyParameters component = (CanopyParameters) sub.setCanopyMethod(GriddingMode.SIMPLE);
        BasinCanopy canopy = sub.getFirstCanopy();
        canopy.setInitialStorage("40");
        canopy.setMaxStorage("10");
        canopy.setInitialDepth("5");
        canopy.setInitialStorage("40");
        assertEquals(40.0, component.getValue(CanopyParameters.INITIAL_STORAGE, 0.0), 1e-9);
    }

    @Test
    void subbasinWithoutCanopyShowsNoRows() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);

        BasinCanopyPanel panel = new BasinCanopyPanel(sub, basin, 1);
        assertEquals(0, panel.getEditorComponents().length);
        panel.cleanup();
    }
}
