package hms.map.overlay.spatial.render;

import hms.map.spatial.animation.frames.ResultFrame;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the frames of a render job: the frame asked for is read at once, and advance reads the
 * next step's frame ahead on a worker thread, calling the repaint callback when it is ready.
 * Frames are kept until the next start or stop.
 */
public class SpatialRenderer {

    private static final Logger LOGGER = Logger.getLogger(SpatialRenderer.class.getName());

    private final Map<ZonedDateTime, ResultFrame> frames = new ConcurrentHashMap<>();

    private ExecutorService worker;

    private RenderJob job;

    private ZonedDateTime startTime;

    private ZonedDateTime endTime;

    private int stepMinutes;

    private Runnable repaint;

    public synchronized void start(RenderJob job, ZonedDateTime startTime, ZonedDateTime endTime, int stepMinutes,
            int sampleRate, Runnable repaint) {
        stop();
        this.job = job;
        this.startTime = startTime;
        this.endTime = endTime;
        this.stepMinutes = stepMinutes;
        this.repaint = repaint;
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Spatial Renderer");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Reads the frame of the step after that time ahead, if it is not read yet. */
    public synchronized void advance(ZonedDateTime time) {
        if (job == null || time == null || stepMinutes <= 0) {
            return;
        }
        ZonedDateTime next = time.plusMinutes(stepMinutes);
        if (next.isAfter(endTime) || frames.containsKey(next)) {
            return;
        }
        RenderJob current = job;
        Runnable callback = repaint;
        worker.execute(() -> {
            read(current, next);
            if (callback != null) {
                callback.run();
            }
        });
    }

    /** The frame at that time; null with no job, outside the time range, or when busy is set. */
    public ResultFrame frameAt(ZonedDateTime time, AtomicBoolean busy) {
        RenderJob current = job;
        if (current == null || time == null || time.isBefore(startTime) || time.isAfter(endTime)) {
            return null;
        }
        ResultFrame frame = frames.get(time);
        if (frame == null && !busy.get()) {
            frame = read(current, time);
        }
        return frame;
    }

    private ResultFrame read(RenderJob current, ZonedDateTime time) {
        try {
            ResultFrame frame = current.frameAt(time);
            synchronized (this) {
                if (current == job) {
                    frames.put(time, frame);
                }
            }
            return frame;
        } catch (RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Unable to read spatial results at " + time, ex);
            return null;
        }
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
        job = null;
        frames.clear();
    }
}
