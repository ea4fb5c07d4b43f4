package hms.fileutil;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Threads that do not keep the program alive when the windows close. */
class DaemonThreadFactory implements ThreadFactory {

    private final ThreadFactory base = Executors.defaultThreadFactory();

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = base.newThread(r);
        thread.setDaemon(true);
        return thread;
    }
}
