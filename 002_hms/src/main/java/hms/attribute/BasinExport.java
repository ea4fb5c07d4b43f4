/*
 * Builds the outline of one basin element for export. getSubbasinBytes looks the element up
 * through ModelRegistry by basin name and element id and collects the names of the elements it
 * orders, plus the element itself when it is a subbasin. It then reads the polygons with those
 * names from the basin's subbasin file and returns their union as WKB. getSpatialReferenceWkt
 * reads the coordinate system of the same "subbasin2D" layer, so the two results give the geometry
 * and projection of one export. Instances come only from BasinExportBuilder, which supplies both
 * keys.
 */
package hms.attribute;

import hms.attribute.store.FeatureSource;
import hms.core.BasinFiles;
import hms.model.basin.Subbasin2;
import hms.model.basin.BasinElement4;
import hms.model.data.ModelRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

/**
 * Gathers subbasin geometry data for a basin element from the basin files of the model.
 */
public class BasinExport {
    private final String basinName;
    private final String basinId;

    BasinExport(BasinExportBuilder builder) {
        basinName = builder.basinName;
        basinId = builder.basinId;
    }

    public static BasinExportBuilder newBuilder() {
        return new BasinExportBuilder();
    }

    /**
     * Collect the multiple Geometries belonging to the subbasin from the Basin representation stored
     * in the model and return their union as WKB.
     */
    public byte[] getSubbasinBytes() {
        // A set, so an element reached more than once adds its name to the filter only once.
        Set subbasinNames = new HashSet<>();

        BasinElement4 basinElement = ModelRegistry.getInstance().getBasinProxy(basinName).getBasin().getElement(basinId);
        List junctions = basinElement.getOrderedElements(false);
        // The element itself joins only when it is a subbasin, so a junction contributes just the
        // elements returned by getOrderedElements.
        if (basinElement instanceof Subbasin2) {
            junctions.add(basinElement);
        }
        junctions.forEach((Consumer<BasinElement4>) junction -> {
            subbasinNames.add(junction.getName());
        });

        String sqliteSource = BasinFiles.getSubbasinFile(ModelRegistry.getInstance().getBasinProxy(basinName))
                .toString();
        // Keeps only features whose "name" attribute equals one of the collected names; the
        // builder chooses the reader class from the file extension.
        FeatureSource featureSource = FeatureSource.newBuilder()
                .setPath(sqliteSource)
                .setLayerName("subbasin2D")
                .setAttributeName("name")
                .setFilterValues(subbasinNames)
                .build();
        // The feature ids used as map keys are dropped; only the WKB values go into the union.
        List wkbs = new ArrayList<>(featureSource.getGeometryBytes().values());

        return GeometryUnion.create().unionBytes(wkbs);
    }

    public String getSpatialReferenceWkt() {
        DataSource dataSource = ogr.Open(BasinFiles.getSubbasinFile(ModelRegistry.getInstance().getBasinProxy
                (basinName)).toString());
        Layer layer = dataSource.GetLayer("subbasin2D");
        SpatialReference srs = layer.GetSpatialRef();

        String wkt = srs.ExportToPrettyWkt();

        // Releases the native handles; the WKT has already been copied into a Java string, so it
        // stays usable.
        dataSource.delete();
        layer.delete();
        srs.delete();

        return wkt;
    }
}
