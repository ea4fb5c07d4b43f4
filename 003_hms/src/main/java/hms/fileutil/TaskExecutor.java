package hms.fileutil;

import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class that provides thread pools.
 */
public class TaskExecutor {

    /**
     * The timer is cancelled first, so delayed tasks that have not fired never run. Each executor
     * is given up to 10 seconds. An interrupt is only logged, and the second executor is still
     * shut down.
     */
    public static void shutdownAll() {
        timer.cancel();

        pool.shutdown();
        try {
            pool.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
        }
        singleExecutor.shutdown();
        try {
            singleExecutor.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
        }
    }

    private static Timer             timer           = new Timer();
    private static DaemonThreadFactory       threadFactory   = new DaemonThreadFactory();
    private static ExecutorService   singleExecutor  = Executors.newSingleThreadExecutor(threadFactory);

    static ExecutorService           pool;
    private static BlockingRejectionHandler  rejectionHandler= new BlockingRejectionHandler();
    private static int               spareProcessors = Runtime.getRuntime().availableProcessors() - 1;
    static {
        // between one and four core threads
        int n = Math.min(Math.max(spareProcessors, 1), 4);
        int max = 2 * Runtime.getRuntime().availableProcessors();
        pool = new ThreadPoolExecutor(n, max, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                rejectionHandler);
    }

    public static Future<?> submitSingle(Runnable task) {
        return singleExecutor.submit(task);
    }

    public static <T> Future<T> submitSingle(Callable<T> task) {
        return singleExecutor.submit(task);
    }

    /** Runs the task on the single background thread after the tasks given before it. */
    public static Future<?> execute(Callable<?> task) {
        return submitSingle(task);
    }

    public static Future<?> execute(Runnable task) {
        return submitSingle(task);
    }

    /**
     * Runs the task on the pool and hands back its future; a task on the single thread may wait for
     * it without blocking that thread.
     */
    public static Future<?> submit(Callable<?> task) {
        return submitPooled(task);
    }

    public static ExecutorService getSingleExecutor() {
        return singleExecutor;
    }

    public static Future<?> submitPooled(Runnable task) {
        return pool.submit(task);
    }

    public static Future<?> submitPooled(Callable<?> task) {
        return pool.submit(task);
    }

    public static void scheduleDelayed(Callable<?> task) {
        // The task runs on the shared Timer thread after 5000 ms.
        timer.schedule(new CallableTimerTask(task), 5 * 1000);

    }

}
