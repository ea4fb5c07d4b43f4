/*
 * Draws rendered spatial result frames over the map's background image. submitRender binds the map
 * and reuses or reloads the cell mapping for the map's mapping source. It then starts the renderer
 * with a job built from the animation settings, passing mapView::repaint as its callback. Each
 * paint then runs ensureBuffer (updates the mapping for the current view and sizes an offscreen
 * buffer), updateTime (advances the renderer) and drawOverlay. drawOverlay composites background
 * and rendered tile into the buffer, then copies the buffer to the target. Animation callbacks
 * call beginPaint before paint, and release stops the renderer and disposes the mapping.
 */
package hms.map.spatial;

import hms.data.ResultsStore;
import hms.map.MapView;
import hms.map.spatial.animation.AnimationListener;
import hms.map.spatial.animation.AnimationSettings;
import hms.map.overlay.spatial.render.RenderJob;
import hms.map.spatial.animation.frames.ResultFrame;
import hms.map.overlay.spatial.render.SpatialQuery;
import hms.map.overlay.spatial.render.SpatialRenderer;
import hms.map.animation.tiles.CellMapping;
import hms.map.animation.tiles.TileException;
import hms.map.animation.tiles.TileImage;
import hms.map.animation.tiles.VariableIndex;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpatialResultsLayer extends AbstractSpatialLayer implements AnimationListener {

    private CellMapping cellMapping;
    /**
     * Offscreen image kept at the background image's width, height and type; reallocated only when
     * the size changes.
     */
    private BufferedImage buffer = null;
    private SpatialRenderer renderer = new SpatialRenderer();

    public SpatialResultsLayer() {
    }

    public void submitRender(MapView mapView, ResultsStore results, AnimationSettings settings, VariableIndex index) {
        setMap(mapView);

        String mappingFilePath = CellMapping.pathFor(mapView.getMappingSource());

        // The existing mapping is kept when its path matches; otherwise it is disposed before a
        // new one replaces it.
        if ((cellMapping == null) || (!cellMapping.matchesPath(mappingFilePath))) {
            if (cellMapping != null) {
                cellMapping.dispose();
            }

            cellMapping = new CellMapping(CellMapping.pathFor(mapView.getMappingSource()));

            // A load failure is only logged; the new mapping stays assigned and the renderer is
            // still started below.
            if (!cellMapping.load()) {
                Logger.getLogger(SpatialResultsLayer.class.getName()).log(Level.SEVERE, "Unable to load mapping. Need to initialize Tile Cell Mapping.");
            }
        }

        SpatialQuery query = new SpatialQuery(settings.getColorManager(), settings.getMinValue(), settings.getMaxValue());
        // The renderer receives the job plus the settings' time range, step count and sample rate,
        // and repaints the map view through the callback.
        renderer.start(new RenderJob(query, results, settings.getVariable(), index), settings.getStartTime(), settings.getEndTime(), settings.getStepCount(), settings.getSampleRate(), mapView::repaint);
    }

    @Override
    public void ensureBuffer() throws TileException {
        // Relies on submitRender having created cellMapping before any paint reaches this hook.
        cellMapping.update(getView());

        // For example, a background that grows from 800x600 to 1024x768 fails the width check, so
        // a new 1024x768 buffer is made.
        if (buffer == null || buffer.getWidth() != getMap().getBackgroundLayer().getCachedImage().getWidth()
                || buffer.getHeight() != getMap().getBackgroundLayer().getCachedImage().getHeight()) {
            buffer = new BufferedImage(getMap().getBackgroundLayer().getCachedImage().getWidth(), getMap().getBackgroundLayer().getCachedImage().getHeight(), getMap().getBackgroundLayer().getCachedImage().getType());
        }
    }

    @Override
    public void updateTime(ZonedDateTime currentTime) throws TileException {
        renderer.advance(currentTime);
    }

    @Override
    public void drawOverlay(Graphics g, ZonedDateTime currentTime) throws TileException {
        // The shared busy flag goes to the renderer with the requested time; a null frame ends
        // this paint.
        ResultFrame resultFrame = renderer.frameAt(currentTime, getBusyFlag());
        if (resultFrame == null) {
            return;
        }

        // Re-checked between the costly steps so a newer paint request cuts this one short before
        // the buffer is touched.
        if (isBusy()) {
            return;
        }

        TileImage renderedTile = cellMapping.render(resultFrame);

        if (renderedTile == null) {
            return;
        }

        if (isBusy()) {
            return;
        }
        //get cachedImage on bottom
        BufferedImage bottom = getMap().getBackgroundLayer().getCachedImage();
        // The background is drawn into the buffer first so the tile lands on top of it.
        Graphics bufferGraphics = buffer.getGraphics();
        //draw bottom
        bufferGraphics.drawImage(bottom, 0, 0, null);

        // The whole tile (0,0 to its width and height) is scaled into the destination rectangle
        // given by its bounds' l, t, r and b corners.
        bufferGraphics.drawImage(renderedTile, renderedTile.getBounds().l, renderedTile.getBounds().t, renderedTile.getBounds().r,
                renderedTile.getBounds().b, 0, 0, renderedTile.getWidth(), renderedTile.getHeight(), null);
        bufferGraphics.dispose();

        // The target gets the finished composite in one draw at the origin.
        g.drawImage(buffer, 0, 0, null);
    }

    @Override
    public void onTimeChanged(ZonedDateTime newTime) {
        // Marks the layer busy first if an earlier paint still holds the lock, so that one stops
        // early; paint then draws onto the map's own graphics.
        beginPaint();
        paint(newTime, null);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void release() {
        // Stops rendering and frees the mapping before the superclass drops the map, after which
        // paint returns at once.
        renderer.stop();

        if (cellMapping != null) {
            cellMapping.dispose();
        }

        cellMapping = null;

        super.release();
    }

    @Override
    public void paintFrame(ZonedDateTime newTime, Graphics g) {
        beginPaint();
        paint(newTime, g);
    }

}
