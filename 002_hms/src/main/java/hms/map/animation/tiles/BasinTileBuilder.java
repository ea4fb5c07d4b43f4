/*
 * Collects subbasin polygons into tile renderers that share one VariableIndex. Construction loads
 * geometries for the basin's subbasins by name. Each lumped subbasin with a geometry gets one
 * index and a single-polygon renderer. If any subbasin is not lumped, each discretized subbasin
 * with readable cells then gets one index per cell and a multi-polygon renderer, so lumped indices
 * come first. The envelope grows with every geometry added. After construction, render paints all
 * renderers into a tile and getExtent reports the combined bounds.
 */
package hms.map.animation.tiles;

import hec.map.WorldRect;

import hms.core.BasinFiles;
import hms.discretization.CellRecord;
import hms.discretization.source.GridSource;
import hms.model.ModelElement;
import hms.model.basin.BasinElement;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.DiscretizationType;
import hms.model.element.ElementType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class BasinTileBuilder {
    /**
     * Every renderer reads its start index from this index when it is constructed, so a variable
     * must be added here before its renderer is built.
     */
    private VariableIndex index;

    /**
     * Maps a variable name to its TileRenderer; putting the same name again replaces the earlier
     * renderer.
     */
    private Map renderers;
    /**
     * Grows to cover each geometry that gets a renderer; getExtent reads it.
     */
    private Envelope envelope;

    public BasinTileBuilder(Basin basin ) {
        index = new VariableIndex();
        renderers = new HashMap();
        envelope = new Envelope();
        load(basin);
    }
    
    public VariableIndex getIndex() {
        return index;
    }

    /**
     * checkGeometries runs first and indexes lumped subbasins; its result decides whether the
     * discretized subbasins are read at all.
     */
    void load(Basin basin) {
        List subbasins = basin.getElements(ElementType.SUBBASIN);
        Map geometries = fetchGeometries(basin, subbasins);

        if (!checkGeometries(subbasins, geometries)) {
            return;
        }
        addSubbasins(subbasins);
    }

    /**
     * Gives the index's totalCount, the highest index assigned; TileProcessor compares it with the
     * count stored with existing tiles to decide whether they can be reused.
     */
    public int count() {
        return index.totalCount();
    }

    // Uses the polygons of the lumped subbasins; returns true when the discretized cells are needed
    private boolean checkGeometries(List subbasins, Map geometries) {
        // The first loop only settles the return value; the second does the indexing.
        boolean useSubbasins = false;
        for (BasinElement basinElement : (List<BasinElement>) subbasins) {
            if (!((Subbasin)basinElement).isLumped()) {
                useSubbasins = true;
                break;
            }
        }

        // Each lumped subbasin gets one index, in the basin's order (which a rename keeps, so
        // tiles built before it still match). A missing geometry is logged and that subbasin
        // gets no index.
        for (BasinElement basinElement : (List<BasinElement>) subbasins) {
            if (!((Subbasin) basinElement).isLumped()) {
                continue;
            }
            Map.Entry<String, Geometry> entry = new AbstractMap.SimpleEntry<>(basinElement.getName(),
                    (Geometry) geometries.get(basinElement.getName()));
            if (entry.getValue() == null) {
                Logger.getLogger(BasinTileBuilder.class.getName())
                        .log(Level.WARNING, "Unable to get geometry for rendering spatial variables for " + entry.getKey());
                continue;
            }
            // The variable is indexed before SinglePolygonRenderer is built, because the renderer
            // takes its id from startOf.
            index.addVariable(entry.getKey(), 1);
            renderers.put(entry.getKey(), new SinglePolygonRenderer(
                    entry.getKey(), entry.getValue(), index));
            envelope.expandToInclude(entry.getValue().getEnvelopeInternal());
        }

        return useSubbasins;
    }

    private void addSubbasins(List subbasins) {
        for (BasinElement basinElement : (List<BasinElement>) subbasins) {
            Subbasin subbasin = (Subbasin) basinElement;
            if (subbasin.isLumped()) {
                continue;
            }
            Discretization discretization = subbasin.getDiscretization();
            DiscretizationType discretizationType = discretization.getType();
            // Only structured and unstructured discretizations, and file-specified ones whose path
            // ends in .sqlite, .hdf5 or .hdf, are read for cells; for example "grid.hdf5" matches
            // but "grid.h5" does not, and other types are skipped without a warning.
            if (discretizationType.equals(DiscretizationType.STRUCTURED)
                    || discretizationType.equals(DiscretizationType.UNSTRUCTURED)
                    || (discretizationType.equals(DiscretizationType.FILE_SPECIFIED)
                    && discretization.getPath().matches(".*\\.(sqlite|hdf5|hdf)$"))) {
                Geometry geometry = buildGeometry(subbasin);
                // A null or empty geometry is logged and skipped, so that subbasin gets no index
                // and no renderer.
                if (geometry == null || geometry.getNumGeometries() < 1) {
                    Logger.getLogger(BasinTileBuilder.class.getName())
                            .log(Level.WARNING, "Unable to get geometry for rendering spatial variables for " + subbasin.getName());
                    continue;
                }
                // One index per cell part: a geometry of 250 parts takes 250 consecutive indices,
                // and MultiPolygonRenderer checks that count against the index.
                index.addVariable(basinElement.getName(), geometry.getNumGeometries());
                renderers.put(basinElement.getName(), new MultiPolygonRenderer(
                        basinElement.getName(), geometry, index));
                envelope.expandToInclude(geometry.getEnvelopeInternal());
            }
        }
    }

    /**
     * Reads the "discretization" variable for this one subbasin, keeps only the CellRecord
     * entries, and lets GeometryFactory.buildGeometry join their geometries into one geometry
     * whose parts follow the record order.
     */
    private Geometry buildGeometry(Subbasin subbasin) {
        final Discretization discretization = subbasin.getDiscretization();
        final HashSet subbasinId = new HashSet(Collections.singleton(subbasin.getName()));
        List cellRecords = (List) GridSource.builder()
                .setPath(discretization.getPath())
                .setVariable("discretization")
                .setSubbasins(subbasinId)
                .build()
                .read()
                .stream()
                .filter(cell -> cell instanceof CellRecord)
                .map(cell -> (CellRecord)cell)
                .collect(Collectors.toList());
        GeometryFactory factory = new GeometryFactory();
        ArrayList geometries = new ArrayList();
        cellRecords.forEach((Consumer<CellRecord>)
                record -> geometries.add(record.getGeometry()));
        return factory.buildGeometry(geometries);
    }

    /**
     * Asks BasinFiles for the geometries of all subbasins through the "name" attribute;
     * checkGeometries then looks each one up by subbasin name.
     */
    Map fetchGeometries(Basin basin, List subbasins) {
        List subbasinNames = (List) subbasins.stream()
                .map(e -> ((ModelElement) e).getName())
                .collect(Collectors.toList());
        return BasinFiles.loadGeometries(basin, "name",
                subbasinNames, ElementType.SUBBASIN);
    }

    /**
     * Each renderer writes its own indices into the tile, so where polygons overlap, the renderer
     * reached last in the HashMap's unspecified order sets the cell.
     */
    public void render(Tile tile) {
        for (String key : (Set<String>)renderers.keySet()) {
            ((TileRenderer)renderers.get(key)).render(tile);
        }
    }

    /**
     * West is the envelope's minimum x, east its maximum x, north its maximum y and south its
     * minimum y.
     */
    public WorldRect getExtent() {
        WorldRect worldRect = new WorldRect();
        worldRect.w = envelope.getMinX();
        worldRect.n = envelope.getMaxY();
        worldRect.e = envelope.getMaxX();
        worldRect.s = envelope.getMinY();
        return worldRect;
    }
    
    /**
     * False when no subbasin produced a geometry; TileProcessor then writes no tiles.
     */
    public boolean hasRenderers() {
        return !renderers.isEmpty();
    }
}
