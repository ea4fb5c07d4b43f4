/*
 * Builds a reservoir's sediment panel on the event thread and records the name of each property
 * change it fires. Events go into a copy-on-write list because the panel lives on the event thread
 * while the test thread reads the list.
 */
package hms.gui.basin.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A reservoir's sediment tab hears the reservoir stop being a computation point (its active flag)
 * through the grade editor's ActivationListener, and asks its host to lay it out again.
 */
class ReservoirDeactivationTest {

    @Test
    void sedimentTabRefreshesWhenTheReservoirIsDeactivated() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("Basin 1", "", "");
        Reservoir reservoir = (Reservoir) basin.createElement("Res-1", ElementType.RESERVOIR);
        // The reservoir is already active before the panel exists, so the first call after the
        // panel is made is a repeat that must fire nothing.
        reservoir.setComputationPoint(true);
        // A one-element array lets the lambda run by invokeAndWait hand the panel back to the test
        // thread.
        SedimentElementPanel[] panel = new SedimentElementPanel[1];
        List<String> events = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = SedimentElementPanel.createElementPanel(reservoir);
            panel[0].addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        });
        try {
            reservoir.setComputationPoint(true);
            assertTrue(events.isEmpty(), "staying active changes nothing");
            reservoir.setComputationPoint(false);
            assertEquals(List.of("Refresh"), events);
        } finally {
            // Disposal runs on the event thread inside finally, so the panel is released even when
            // an assertion fails.
            SwingUtilities.invokeAndWait(() -> panel[0].dispose());
        }
    }
}
