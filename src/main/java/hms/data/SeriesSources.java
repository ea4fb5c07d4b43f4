package hms.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The result sources of one compute family (runs, trials, forecasts or depth-area analyses),
 * keyed by the names that identify a result: compute name and run for runs and trials, plus the
 * forecast or the element for forecasts and depth-area analyses. A source is loaded on request
 * through the family's loader; a stored source stays valid until it is invalidated by a new
 * compute. Listeners are told of every change.
 */
public class SeriesSources {

    private final Map<String, SeriesSource> sources = new HashMap<String, SeriesSource>();
    private final Set<String> expired = new HashSet<String>();
    private final List<Runnable> listeners = new ArrayList<Runnable>();
    private Function<String[], SeriesSource> loader;

    /** Sets how a missing source is read (from the keys naming it). */
    public synchronized void setLoader(Function<String[], SeriesSource> loader) {
        this.loader = loader;
    }

    private static String key(String... keys) {
        return String.join("\u0000", keys);
    }

    private synchronized SeriesSource find(boolean load, String... keys) {
        String k = key(keys);
        SeriesSource source = sources.get(k);
        if (source == null && load && loader != null) {
            source = loader.apply(keys);
            if (source != null) {
                sources.put(k, source);
                expired.remove(k);
            }
        }
        return source;
    }

    /** The source of a compute and run; read through the loader when absent and load is set. */
    public SeriesSource getSource(String name, String run, boolean load) {
        return find(load, name, run);
    }

    /** The source of a compute, forecast (or element) and run. */
    public SeriesSource getSource(String name, String part, String run, boolean load) {
        return find(load, name, part, run);
    }

    public synchronized boolean isValid(String name, String run) {
        String k = key(name, run);
        return sources.containsKey(k) && !expired.contains(k);
    }

    public synchronized boolean isValid(String name, String part, String run) {
        String k = key(name, part, run);
        return sources.containsKey(k) && !expired.contains(k);
    }

    /** Stores a freshly computed source under its keys. */
    public void putSource(SeriesSource source, String... keys) {
        synchronized (this) {
            String k = key(keys);
            sources.put(k, source);
            expired.remove(k);
        }
        fireChanged();
    }

    /** Marks the source of those keys out of date (its compute inputs changed). */
    public void invalidate(String... keys) {
        synchronized (this) {
            String k = key(keys);
            if (!sources.containsKey(k)) {
                return;
            }
            expired.add(k);
        }
        fireChanged();
    }

    public synchronized void addListener(Runnable l) {
        listeners.add(l);
    }

    public synchronized void removeListener(Runnable l) {
        listeners.remove(l);
    }

    private void fireChanged() {
        List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<Runnable>(listeners);
        }
        for (Runnable l : copy) {
            l.run();
        }
    }
}
