package hms.gui.met.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.ParamRange;
import hms.model.met.snow.MeltModel;
import hms.model.met.snow.SnowModel;

import org.junit.jupiter.api.Test;

/**
 * A subbasin's snow and melt models copy each changed parameter into the subbasin's row of the
 * snow parameter table, until the snow listener is closed.
 */
class SnowModelListenerTest {

    @Test
    void snowAndMeltChangesReachRowUntilClosed() {
        SubbasinRow row = new SubbasinRow("Sub-1");
        SnowModel snow = new SnowModel();
        SnowModelListener listener = new SnowModelListener(row, snow);
        MeltModel melt = new MeltModel();
        new MeltModelListener(row, melt);

        snow.setBaseTemperature(new ParamRange(0.5));
        snow.setDryRatePattern("Dry pattern");
        melt.setLapseRate(new ParamRange(-0.65));
        melt.setSubbasinName("Sub-2");
        assertEquals(new ParamRange(0.5).toString(), row.getBaseTemperature());
        assertEquals("Dry pattern", row.getDryRatePattern());
        assertEquals(new ParamRange(-0.65).toString(), row.getLapseRate());
        assertEquals("Sub-2", row.getSubbasinName());

        listener.close();
        snow.setBaseTemperature(new ParamRange(1.0));
        assertEquals(new ParamRange(0.5).toString(), row.getBaseTemperature());
    }
}
