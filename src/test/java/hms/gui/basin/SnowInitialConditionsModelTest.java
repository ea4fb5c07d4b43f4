package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hms.model.basin.snow.SnowBasin;
import hms.model.basin.snow.SnowParameter;

import org.junit.jupiter.api.Test;

/**
 * The energy budget snow row of the basin-wide initial conditions table: edits reach the basin's
 * snow settings on applyToModel, a value the basin refuses is cleared, and changes made in the
 * basin (settings and the basin's name) come back to the row.
 */
class SnowInitialConditionsModelTest {

    @Test
    void editsAreAppliedToBasinAndBasinChangesComeBack() {
        SnowBasin basin = new SnowBasin("Basin 1");
        basin.updateSoilDepth("300");
        InitialConditionsModel row = new InitialConditionsModel(basin);
        assertEquals(basin.getSoilDepth().toString(), row.getSoilDepth());

        row.setParameter(SnowParameter.NEW_SNOW_ALBEDO.getKey(false), "0.85");
        row.setCapillaryRetentionFraction("1.5");   // a fraction above 1: refused by the basin
        row.setInitialization(false);
        row.setSweGrid("SWE start");
        row.applyToModel();

        assertEquals(0.85, basin.getNewSnowAlbedo().getValue().value(), 1e-9);
        assertEquals("", row.getCapillaryRetentionFraction());
        assertFalse(basin.isUseDefaultInitialValues());
        assertEquals("SWE start", basin.getSnowWaterEquivalentGridName());
        assertNull(basin.getSurfaceAlbedoGridName());

        basin.setSurfaceAlbedoGridName("Albedo start");
        assertEquals("Albedo start", row.getAlbedoGrid());

        basin.getAbortFlag().fireNameChanged("Basin 1", "Basin 2");
        assertEquals("Basin 2", row.getName());

        assertThrows(IllegalArgumentException.class, () -> row.setParameter("no such key", "1"));
    }
}
