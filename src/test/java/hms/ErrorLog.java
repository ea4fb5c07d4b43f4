package hms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The program's error messages ("ERROR n: ...", as ErrorProcessor posts them) while a piece of work runs. */
public final class ErrorLog {

    private ErrorLog() {
    }

    /** The errors the work posts while it runs. */
    public static List<String> during(Callable<?> work) throws Exception {
        List<String> errors = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    errors.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("hms").addHandler(handler);
        try {
            work.call();
        } finally {
            Logger.getLogger("hms").removeHandler(handler);
        }
        return errors;
    }
}
