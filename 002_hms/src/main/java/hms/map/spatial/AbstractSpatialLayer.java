/*
 * Runs a map overlay layer's paint under a lock, in a fixed order. paint returns early if no map
 * is set. Otherwise it calls the subclass hooks ensureBuffer, updateTime and drawOverlay, and
 * checks the shared busy flag before each step, returning once it is set. beginPaint sets that
 * flag when another thread holds the lock, so a paint already in progress stops at its next check.
 * paint clears the flag in its finally block, and a TileException from any hook is logged at
 * WARNING.
 */
package hms.map.spatial;

import hms.map.MapView;
import hms.map.core.MapData;
import hms.map.animation.tiles.TileException;

import java.awt.Graphics;
import java.time.ZonedDateTime;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSpatialLayer {

    private MapView map;
    /**
     * True when beginPaint found the lock held elsewhere; read between paint steps and, through
     * getBusyFlag, by subclass rendering code.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final Lock lock = new ReentrantLock();

    public void setMap(MapView map) {
        this.map = map;
    }

    public void paint(ZonedDateTime currenTime, Graphics g) {
        try {
            lock.lock();

            if (map == null) {
                return;
            }

            if (isBusy()) {
                return;
            }

            ensureBuffer();
            if (isBusy()) {
                return;
            }

            updateTime(currenTime);
            if (isBusy()) {
                return;
            }

            paintOverlay(currenTime, g);
        } catch (TileException ex) {
            Logger.getLogger(AbstractSpatialLayer.class
                    .getName()).log(Level.WARNING, "Error trying to paint spatial results.", ex);
        } finally {
            // The lock is released before the flag is cleared, and both happen even after an early
            // return or a logged exception.
            lock.unlock();
            busy.set(false);
        }
    }

    public boolean isBusy() {
        return busy.get();
    }

    AtomicBoolean getBusyFlag() {
        return busy;
    }

    public abstract void ensureBuffer() throws TileException;

    public abstract void updateTime(ZonedDateTime newTime) throws TileException;

    /**
     * A null Graphics means drawing onto the map's own graphics; the overlay is drawn only once
     * the background layer reports it is drawn, otherwise the skip is logged at FINE.
     */
    private void paintOverlay(ZonedDateTime newTime, Graphics g) throws TileException {
        if (g == null) {
            g = this.map.getGraphics();
        }
        if (this.map.getBackgroundLayer().isDrawn()) {
            if (isBusy()) {
                return;
            }
            drawOverlay(g, newTime);
        } else {
            Logger.getLogger(AbstractSpatialLayer.class.getName()).log(Level.FINE, "Unable to overlay spatial results because background image not properly drawn");
        }
    }

    public abstract void drawOverlay(Graphics g, ZonedDateTime currentTime) throws TileException;

    public MapView getMap() {
        return this.map;
    }

    public MapData getView() {
        return map.getMapData();
    }

    /**
     * Marks the layer busy if another paint currently holds the lock.
     */
    public void beginPaint() {
        // tryLock succeeds on a free lock or one this thread already holds (it is reentrant), and
        // the lock is released at once, since only the probe result is kept.
        boolean busy = !lock.tryLock();

        this.busy.set(busy);

        if (!busy) {
            lock.unlock();
        }
    }

    /**
     * Drops the map reference held by the layer.
     */
    public void release() {
        isBusy();

        this.map = null;
    }
}
