/*
 * Rasterizes one polygon into a tile's cell array, writing a fixed index into every cell the
 * polygon covers. At construction the geometry is put in clockwise order and split into point
 * rings. A tile that the polygon misses is skipped, and one that it contains is filled outright.
 * Otherwise the transform is fitted to the tile, the rings are painted into an ARGB mask, and each
 * painted pixel becomes a cell.
 */
package hms.map.animation.tiles;

import hms.core.GeometryConverter;
import hms.map.spatial.PathSimplifier;
import hms.map.view.MapTransform;
import hms.map.view.draw.geom.ShapeRings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Geometry;

public class PolygonMask {

    private int id;
    private Geometry geometry;
    /**
     * The same transform is reset by every partial render, so all renders of one mask share this
     * state.
     */
    private MapTransform transform;
    private List rings;

    public PolygonMask(int id, Geometry geometry) {
        transform = new MapTransform();
        this.id = id;
        // Orientation is tested on the full coordinate list, and counter-clockwise input is
        // reversed.
        if (Orientation.isCCW(geometry.getCoordinates())) {
            geometry = geometry.reverse();
        }
        this.geometry = geometry;
        rings = ShapeRings
                .toRings(geometry);
    }

    void render(Tile tile) {
        if (!geometry.intersects(tile.getGeometry())) {
            return;
        }
        // Cell arrays hold one more column and row than the cell rect's width and height, so the
        // loops cover width + 1 by height + 1 cells.
        final int tileWidth = tile.width() + 1;
        final int tileHeight = tile.height() + 1;
        // A tile fully inside the polygon needs no rasterizing
        if (geometry.contains(tile.getGeometry())) {
            for (int x = 0; x < tileWidth; ++x) {
                for (int y = 0; y < tileHeight; ++y) {
                    tile.setValue(id, y, x);
                }
            }
            return;
        }
        configure(tile);
        BufferedImage mask = rasterize(tileWidth,
                tileHeight, 1.0 / Math.abs(transform.getXScale()));
        for (int x = 0; x < tileWidth; ++x) {
            for (int y = 0; y < tileHeight; ++y) {
                // A TYPE_INT_ARGB image starts with every pixel at zero, so any non-zero pixel was
                // painted; getRGB takes x then y, while setValue takes the row first.
                if (mask.getRGB(x, y) != 0) {
                    tile.setValue(id, y, x);
                }
            }
        }
    }

    private BufferedImage rasterize(int width, int height, double worldUnitPixelSize) {
        BufferedImage mask = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = (Graphics2D)mask.getGraphics();
        graphics.setColor(Color.GRAY);
        for (List ring : (List<List>) rings) {
            if (ring.isEmpty()) {
                continue;
            }
            Point2D firstPoint = (Point2D) ring.get(0);
            // The closing point is appended to the stored ring itself, so only the first render
            // adds it and later renders find the ring closed.
            if (!firstPoint.equals(ring.get(ring.size() - 1))) {
                ring.add(firstPoint);
            }

            List cPoints = PathSimplifier.simplify(ring,
                    worldUnitPixelSize);
            int[] x = new int[cPoints.size()];
            int[] y = new int[cPoints.size()];

            for (int i = 0; i < cPoints.size(); ++i) {
                x[i] = transform.e2x(((Point2D) cPoints.get(i)).getX());
                y[i] = transform.n2y(((Point2D) cPoints.get(i)).getY());
            }

            // Drawing the outline as well as filling adds edge pixels that fillPolygon alone can
            // leave out, so cells on the boundary are counted.
            graphics.drawPolygon(x, y, cPoints.size());
            graphics.fillPolygon(x, y, cPoints.size());
        }
        graphics.dispose();
        mask.flush();
        return mask;
    }

    /**
     * Fits the transform so the tile's world bounds map onto its cell rect at zoom 1, centred on
     * the bounds, before e2x and n2y convert ring points.
     */
    private void configure(Tile tile) {
        transform.setRegionExtents(tile.getWorldBounds());
        transform.setViewRect(tile.getCellRect());
        transform.setOrigin(tile.getWorldBounds().getCenterPoint());
        transform.setZoom(1.0);
        transform.computeScaling();
    }
}
