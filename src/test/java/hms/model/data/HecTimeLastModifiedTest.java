package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A data source's last-modified stamp is written to the project file as a date line and a time
 * line and read back from them. A stamp at midnight ending a month is written as 24:00 of the
 * month's last day and reads back as the same instant; a stamp that cannot be read keeps the one
 * held; writing a data source out leaves its stamp as it was.
 */
class HecTimeLastModifiedTest {

    /** The lines as the project reader gives them: keyword without blanks, text after the colon. */
    private static List<PropertyEntry> entries(String text) {
        List<PropertyEntry> list = new ArrayList<>();
        for (String line : text.split("\\R")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                list.add(new PropertyEntry(line.substring(0, colon).replace(" ", ""), line.substring(colon + 1).trim()));
            }
        }
        return list;
    }

    @Test
    void monthEndMidnightIsWrittenAs2400AndReadBackAsTheSameInstant() {
        DataSourceSubject written = new DataSourceSubject();
        written.setLastModified(new HecTime("01Feb2000", "0000"));
        StringWriter out = new StringWriter();
        written.printLastModified(new PrintWriter(out, true));
        String text = out.toString();
        assertTrue(text.contains("Last Modified Date: 31Jan2000"), text);
        assertTrue(text.contains("Last Modified Time: 24:00"), text);

        DataSourceSubject read = new DataSourceSubject();
        read.loadLastModified(entries(text));
        assertEquals(new HecTime("01 feb 2000", "00:00").value(), read.getLastModified().value());
        assertTrue(read.getLastModified().equalTo(written.getLastModified()));
    }

    @Test
    void unreadableStampKeepsTheOneHeld() {
        DataSourceSubject subject = new DataSourceSubject();
        subject.setLastModified(new HecTime("15Mar2001", "1230"));
        subject.loadLastModified(entries("Last Modified Date: 30Feb2001\nLast Modified Time: 25:00"));
        assertEquals(new HecTime("15 March 2001 12:30").value(), subject.getLastModified().value());
    }

    @Test
    void writingADataSourceKeepsItsStamp() {
        DataSource source = new DataSource();
        source.readRecords(entries("Last Modified Date: 15Mar2001\nLast Modified Time: 12:30\nDSS Pathname: //A/FLOW//1HOUR//\nEnd Data Source:"),
                "", "", new HashMap<>());
        int read = source.getLastModified().value();
        StringWriter first = new StringWriter();
        source.printSummary(new PrintWriter(first, true));
        StringWriter second = new StringWriter();
        source.printSummary(new PrintWriter(second, true));
        assertEquals(read, source.getLastModified().value());
        assertEquals(first.toString(), second.toString());
        assertTrue(second.toString().contains("Last Modified Time: 12:30"), second.toString());
    }
}
