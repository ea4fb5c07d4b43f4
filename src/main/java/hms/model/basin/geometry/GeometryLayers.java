/*
 * Keeps one ElementSet per element type in a concurrent map: getLayer reads a type's layer from
 * the basin's vector database the first time it is asked for, and refresh replaces it with a fresh
 * read. read opens the database with GDAL/OGR read-only, turns each feature's "name" field and
 * geometry (via WKB into JTS) into an ElementRecord, and frees the native objects it used.
 */
package hms.model.basin.geometry;

import hms.core.BasinFiles;
import hms.model.basin.Basin;
import hms.model.element.ElementType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

/**
 * The element layers of a basin's vector database, one per element type ("subbasin2d",
 * "reach2d", "reservoir2d"), each read when first asked for and again on refresh.
 */
public class GeometryLayers {

    private final Basin basin;

    private final Map<ElementType, ElementSet> layers = new ConcurrentHashMap<>();

    public GeometryLayers(Basin basin) {
        this.basin = basin;
    }

    /** The layer name of an element type in the basin's database. */
    public static String layerName(ElementType type) {
        // For example SUBBASIN gives "subbasin2d".
        return type.name().toLowerCase() + "2d";
    }

    public ElementSet getSubbasinLayer() {
        return getLayer(ElementType.SUBBASIN);
    }

    public ElementSet getReachLayer() {
        return getLayer(ElementType.REACH);
    }

    public ElementSet getReservoirLayer() {
        return getLayer(ElementType.RESERVOIR);
    }

    public ElementSet getLayer(ElementType type) {
        // read runs only when the type has no entry yet; later calls return the cached set until
        // refresh.
        return layers.computeIfAbsent(type, this::read);
    }

    /** Reads the type's layer again, after its features changed. */
    public void refresh(ElementType type) {
        // Holders of the previous ElementSet keep their old copy.
        layers.put(type, read(type));
    }

    private ElementSet read(ElementType type) {
        String name = layerName(type);
        List<ElementRecord> records = new ArrayList<>();
        File file = BasinFiles.databasePath(basin).toFile();
        // The false flag opens the data source without update access.
        DataSource source = file.exists() ? ogr.Open(file.getPath(), false) : null;
        // A missing or unopenable database gives an empty set rather than an error.
        if (source == null) {
            return new ElementSet(name, records);
        }
        try {
            Layer layer = source.GetLayerByName(name);
            if (layer != null) {
                WKBReader reader = new WKBReader();
                for (Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature()) {
                    try {
                        // A feature without geometry gets a record with a null geometry.
                        records.add(new ElementRecord(f.GetFieldAsString("name"),
                                f.GetGeometryRef() == null ? null : reader.read(f.GetGeometryRef().ExportToWkb())));
                    } finally {
                        // Frees each native feature, even when its geometry fails to parse.
                        f.delete();
                    }
                }
            }
        } catch (ParseException ex) {
            // One unreadable geometry fails the whole layer read.
            throw new IllegalStateException("Unreadable geometry in " + file, ex);
        } finally {
            source.delete();
        }
        return new ElementSet(name, records);
    }
}
