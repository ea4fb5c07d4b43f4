package hms.gis;

import hms.Dimension2;
import hms.core.BasinFiles;
import hms.core.GeometryConverter;
import hms.core.gis.FeatureUpdater;
import hms.core.spatial.SpatialReferenceUtils;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.geometry.GeometryLayers;
import hms.model.element.ElementType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Lineal;

/**
 * Copies features of a GIS file into a basin's vector database as the geometry of basin
 * elements: each element named in the map takes the feature of its id from the file's first
 * layer, reprojected to the basin's coordinate system when both have one, in the element type's
 * layer with the element name in its "name" field.
 */
public final class GisImporter {

    private GisImporter() {
    }

    /** The depth units of a unit system (1 U.S. customary, else SI), as the loss tabs show them by their values. */
    public static String of(int unitSystem) {
        return unitSystem == 1 ? Dimension2.LENGTH_SHORT.enUnits() : Dimension2.LENGTH_SHORT.siUnits();
    }

    public static String unitsFor(int unitSystem) {
        return of(unitSystem);
    }

    public static String from(int unitSystem) {
        return of(unitSystem);
    }

    /**
     * Returns the number of geometries added, of geometries replaced, and of elements whose
     * feature was not in the file.
     */
    public static int[] importGeometry(BasinModel proxy, File file, ElementType type, Map<String, Long> featureIds)
            throws IOException {
        int[] counts = new int[3];
        Basin basin = proxy.acquire();
        try {
            String basinWkt = basin.getSpatialProperties().getWkt();
            File database = BasinFiles.databasePath(basin).toFile();
            database.getParentFile().mkdirs();
            DataSource input = ogr.Open(file.getCanonicalPath());
            if (input == null) {
                throw new IOException("Unable to open " + file);
            }
            DataSource output = database.exists() ? ogr.Open(database.getPath(), true)
                    : ogr.GetDriverByName("SQLite").CreateDataSource(database.getPath());
            if (output == null) {
                input.delete();
                throw new IOException("Unable to open " + database);
            }
            try {
                Layer source = input.GetLayer(0);
                SpatialReference sourceSrs = source.GetSpatialRef();
                SpatialReference targetSrs = basinWkt == null || basinWkt.isEmpty() ? sourceSrs : new SpatialReference(basinWkt);
                if ((basinWkt == null || basinWkt.isEmpty()) && sourceSrs != null) {
                    // a basin with no coordinate system takes the file's, so a later file is reprojected to it
                    basin.getSpatialProperties().setCoordinateSystem(sourceSrs.ExportToWkt());
                }
                Layer target = output.GetLayerByName(GeometryLayers.layerName(type));
                if (target == null) {
                    target = output.CreateLayer(GeometryLayers.layerName(type), targetSrs, ogr.wkbUnknown);
                    target.CreateField(new FieldDefn("name", ogr.OFTString));
                    if (type == ElementType.SUBBASIN) {
                        for (String field : new String[] {"area", "centroid_x", "centroid_y"}) {
                            target.CreateField(new FieldDefn(field, ogr.OFTReal));
                        }
                    } else if (type == ElementType.REACH) {
                        target.CreateField(new FieldDefn("length", ogr.OFTReal));
                    }
                }
                double metres = targetSrs == null ? 1 : SpatialReferenceUtils.getLinearUnits(targetSrs.ExportToWkt());
                Map<String, Long> existing = new HashMap<>();
                for (Feature f = target.GetNextFeature(); f != null; f = target.GetNextFeature()) {
                    existing.put(f.GetFieldAsString("name"), f.GetFID());
                }
                for (Map.Entry<String, Long> entry : featureIds.entrySet()) {
                    Feature feature = source.GetFeature(entry.getValue());
                    if (feature == null || feature.GetGeometryRef() == null) {
                        counts[2]++;
                        continue;
                    }
                    Geometry geometry = feature.GetGeometryRef().Clone();
                    if (sourceSrs != null && targetSrs != null && sourceSrs.IsSame(targetSrs) == 0) {
                        geometry.Transform(osr.CreateCoordinateTransformation(sourceSrs, targetSrs));
                    }
                    Long old = existing.get(entry.getKey());
                    if (old != null) {
                        target.DeleteFeature(old);
                        counts[1]++;
                    } else {
                        counts[0]++;
                    }
                    Feature copy = new Feature(target.GetLayerDefn());
                    copy.SetField("name", entry.getKey());
                    copy.SetGeometry(geometry);
                    // The element takes its place (a line's first point to its last, else the centroid), a
                    // subbasin its area from the feature (KM2 there, MI2 in a U.S. basin) and a reach its
                    // length (M), as delineated elements do.
                    org.locationtech.jts.geom.Geometry shape = GeometryConverter.fromGdal(geometry);
                    Coordinate place = shape instanceof Lineal
                            ? shape.getCoordinates()[0] : shape.getCentroid().getCoordinate();
                    if (type == ElementType.SUBBASIN) {
                        copy.SetField("area", shape.getArea() * metres * metres / 1.0e6);
                        copy.SetField("centroid_x", place.x);
                        copy.SetField("centroid_y", place.y);
                    } else if (type == ElementType.REACH) {
                        copy.SetField("length", shape.getLength() * metres);
                    }
                    target.CreateFeature(copy);
                    BasinElement4 element = basin.getElement(entry.getKey());
                    if (element != null) {
                        FeatureUpdater.updateAttributes(element, copy, true);
                        element.getModel().setLocation(place.x, place.y);
                        if (shape instanceof Lineal) {
                            // a reach runs from the line's first (upstream) to its last vertex
                            Coordinate[] line = shape.getCoordinates();
                            element.getModel().setEndLocation(line[line.length - 1].x, line[line.length - 1].y);
                        }
                        FeatureUpdater.updateReferences(element, copy);
                    }
                }
                // the basin's characteristics are read again, with the features, as after a delete
                basin.setAnalysis(null);
            } finally {
                output.delete();
                input.delete();
            }
        } finally {
            proxy.release();
        }
        return counts;
    }
}
