package hms.grid.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;

import org.junit.jupiter.api.Test;

/**
 * A grid record's time window comes from its pathname's D and E parts ("31JAN2000:2300"). The
 * duration is counted in minutes across month ends and leap days, a window starting at 24:00
 * starts where the next day's 00:00 does, and a part that cannot be read gives no duration.
 */
class HecTimeCatalogEntryTest {

    private static DssCatalogEntry entry(String d, String e) {
        return new DssCatalogEntry("/SHG/BASIN/PRECIPITATION/" + d + "/" + e + "/RADAR/");
    }

    @Test
    void durationsCountMinutesAcrossMonthEndsAndLeapDays() {
        assertEquals(120, entry("31JAN2000:2300", "01FEB2000:0100").getDuration());
        assertEquals(25 * 60, entry("28FEB2000:2400", "01MAR2000:0100").getDuration());
        assertEquals(60, entry("28FEB2001:2400", "01MAR2001:0100").getDuration());
        assertEquals(24 * 60, entry("31DEC1999:0000", "31DEC1999:2400").getDuration());
    }

    @Test
    void windowStartingAt2400SortsWithTheNextDaysMidnight() {
        DssCatalogEntry at2400 = entry("31DEC1999:2400", "01JAN2000:0100");
        DssCatalogEntry at0000 = entry("01JAN2000:0000", "01JAN2000:0100");
        assertEquals(0, at2400.compareTo(at0000));
        assertEquals(new HecTime("01Jan2000", "00:00").value(), at2400.getStartValue());
        assertEquals(-60, at2400.compareTo(entry("01JAN2000:0000", "01JAN2000:0200")));
    }

    @Test
    void unreadablePartGivesNoDuration() {
        assertEquals(0, entry("31FEB2000:0100", "01MAR2000:0100").getDuration());
        assertEquals(0, entry("01JAN2000", "01JAN2000:0100").getDuration());
    }
}
