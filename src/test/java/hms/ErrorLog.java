package hms;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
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
        return logged(work, Level.SEVERE);
    }

    /** The errors the work posts, once they are as due (waited for: the work may hand them to another thread). */
    public static List<String> until(Callable<?> work, Predicate<List<String>> due) throws Exception {
        return logged(work, Level.SEVERE, due);
    }

    /** The messages the work logs at the level given or above ("WARNING n: ..." too) while it runs. */
    public static List<String> logged(Callable<?> work, Level least) throws Exception {
        return logged(work, least, errors -> true);
    }

    private static List<String> logged(Callable<?> work, Level least, Predicate<List<String>> due) throws Exception {
        List<String> errors = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() >= least.intValue()) {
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
            MainWindowFlowTest.waitFor(() -> due.test(errors));
        } finally {
            Logger.getLogger("hms").removeHandler(handler);
        }
        return errors;
    }
}
