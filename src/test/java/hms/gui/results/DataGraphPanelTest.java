/*
 * Tests how DataGraphPanel handles its display infos. Adding an info for a run whose
 * SeriesSource(2) is registered in ModelRegistry gives the panel unit system 2, and a second info
 * with the same fields is not added. Invalidating the run's source marks the info expired at the
 * next rebuildGraph.
 */
package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.data.SeriesSource;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;

import org.junit.jupiter.api.Test;

class DataGraphPanelTest {

    @Test
    void firstInfoSetsUnitSystemAndDuplicatesAreDropped() {
        ModelRegistry.runSources().putSource(new SeriesSource(2), "MfaRun", "Outlet");
        DataGraphPanel panel = new DataGraphPanel(null, null);
        DataDisplayInfo info = new DataDisplayInfo(ComponentType.RUN, "MfaRun", "J1", "Outlet", "FLOW", 0);
        panel.addDisplayInfo(info);
        // A separate object with the same fields as the first info, so the size of 1 shows equal
        // infos are not added twice.
        panel.addDisplayInfo(new DataDisplayInfo(ComponentType.RUN, "MfaRun", "J1", "Outlet", "FLOW", 0));
        assertEquals(1, panel.displayInfos.size());
        assertEquals(2, panel.unitSystem);
        panel.dispose();
    }

    @Test
    void invalidatedRunSourceMarksEntryExpiredOnRebuild() {
        // A run name apart from the first test's, so the static registry's entries of the two
        // tests stay apart.
        ModelRegistry.runSources().putSource(new SeriesSource(1), "MfaRun2", "Outlet");
        DataGraphPanel panel = new DataGraphPanel(null, null);
        DataDisplayInfo info = new DataDisplayInfo(ComponentType.RUN, "MfaRun2", "J1", "Outlet", "FLOW", 0);
        panel.addDisplayInfo(info);
        // The rebuild while the source is still valid leaves the info current.
        panel.rebuildGraph();
        assertFalse(info.isExpired());
        ModelRegistry.runSources().invalidate("MfaRun2", "Outlet");
        panel.rebuildGraph();
        assertTrue(info.isExpired());
        panel.dispose();
    }
}
