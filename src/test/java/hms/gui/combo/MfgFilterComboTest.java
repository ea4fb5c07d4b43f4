package hms.gui.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.Messages;

import org.junit.jupiter.api.Test;

/** The met table's filter and sort drop-downs offer the texts the met dialogs compare with. */
class MfgFilterComboTest {

    @Test
    void filterBoxOffersNoFilterFirstThenBasinCpAndZone() {
        OptionComboBox box = new OptionComboBox();
        assertEquals(4, box.getItemCount());
        assertEquals(Messages.getString("NoFilter"), box.getItemAt(0));
        assertEquals(Messages.getString("BasinFilter"), box.getItemAt(1));
        assertEquals(Messages.getString("CpFilter"), box.getItemAt(2));
        assertEquals(Messages.getString("ZoneFilter"), box.getItemAt(3));
    }

    @Test
    void sortBoxOffersAlphabeticThenHydrologic() {
        ModelEnumComboBox box = new ModelEnumComboBox();
        assertEquals(2, box.getItemCount());
        assertEquals(Messages.getString("Global_Sort_Alphabetic"), box.getItemAt(0));
        assertEquals(Messages.getString("Global_Sort_Hydrologic"), box.getItemAt(1));
    }

    @Test
    void allBasinsGivesOnlyTheAllEntriesAndHoldsNoBasin() {
        String all = Messages.getString("Filter_AllBasins");
        ZoneCodeCombo codes = new ZoneCodeCombo(all);
        ZoneCombo zones = new ZoneCombo(all, Messages.getString("Filter_AllZCs"));
        assertEquals(1, codes.getItemCount());
        assertEquals(Messages.getString("Filter_AllZCs"), codes.getItemAt(0));
        assertEquals(1, zones.getItemCount());
        assertEquals(Messages.getString("Filter_AllZones"), zones.getItemAt(0));
        codes.release();
        zones.release();
    }
}
