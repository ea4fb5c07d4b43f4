package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class CoreErrorProcessorTest {

    @Test
    void reportCarriesLevelNumberAndArguments() {
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger("hms");
        log.addHandler(handler);
        try {
            ErrorProcessor.notifyError(999991, new Object[] {"Castro.hms"}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ErrorProcessor.notifyError(999992, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } finally {
            log.removeHandler(handler);
        }
        assertEquals(2, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertEquals("ERROR 999991: Castro.hms", records.get(0).getMessage());
        assertEquals(Level.WARNING, records.get(1).getLevel());
        assertEquals("WARNING 999992", records.get(1).getMessage());
        assertEquals("NOTE 999993: a, 2", ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 999993, new Object[] {"a", 2}));
    }
}
