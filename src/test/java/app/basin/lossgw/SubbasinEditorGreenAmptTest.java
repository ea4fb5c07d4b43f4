package app.basin.lossgw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.widget.NumberField;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.CanopyInitialState;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

/**
 * The Green and Ampt tab of a subbasin's loss: the values committed from the tab become the
 * subbasin's loss parameters, the loss the subbasin computes with follows them (a more
 * conductive soil takes more of a storm, leaving less excess), and a text that is no number
 * leaves the parameter as it was.
 */
class SubbasinEditorGreenAmptTest {

    @Test
    void committedParametersDriveTheSubbasinLoss() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement slow = edited(basin, "Slow", "1");
        SubbasinElement fast = edited(basin, "Fast", "20");

        LossParameters loss = slow.getLossComponent();
        assertEquals(CanopyInitialState.MOISTURE_DEFICIT, loss.getCanopyInitialState());
        assertEquals(1.0, loss.getConductivity().doubleValue(), 1e-9);
        double slowExcess = excessOf(slow);
        double fastExcess = excessOf(fast);
        assertTrue(fastExcess < slowExcess, fastExcess + " < " + slowExcess);

        assertEquals(-1, loss.setConductivity("fast"));
        assertEquals(1.0, loss.getConductivity().doubleValue(), 1e-9);
    }

    /** A Green and Ampt subbasin whose parameters were committed from its loss tab. */
    private static SubbasinElement edited(Basin basin, String name, String conductivity) {
        SubbasinElement sub = (SubbasinElement) basin.createElement(name, ElementType.SUBBASIN);
        sub.setLossRateMethod(LossMethodType.GREEN_AMPT);
        InfiltrationLossPanel panel = new InfiltrationLossPanel(sub.getLossComponent());
        // rows of three: initial condition (deficit), initial deficit, capillarity, suction,
        // conductivity, impervious
        Component[] rows = panel.getRowComponents();
        assertEquals(18, rows.length);
        assertInstanceOf(NumberField.class, rows[4]).setText("0.3");
        assertInstanceOf(NumberField.class, rows[10]).setText("100");
        assertInstanceOf(NumberField.class, rows[13]).setText(conductivity);
        assertInstanceOf(NumberField.class, rows[16]).setText("0");
        panel.commit();
        panel.detach();
        return sub;
    }

    /** The excess of a 30 mm hour of rain on the subbasin's loss. */
    private static double excessOf(SubbasinElement sub) {
        GreenAmptLoss model = assertInstanceOf(GreenAmptLoss.class, sub.getLossCalculation());
        assertEquals(0, model.computeLoss(null, 30.0, 0.0));
        return model.getOutflow();
    }
}
