/*
 * Both tests write a one-feature Shapefile with GDAL in the EPSG 32615 projection, create an empty
 * basin in a project set up by hand, and run FeatureImporter on the file for one element type. The
 * first imports a rectangle as a subbasin and checks its area and position. The second imports a
 * three-vertex line as a reach and checks its two end points. The feature's "name" attribute
 * becomes the element name, and each test clears the project from the registry in its finally
 * block.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.core.spatial.ProjectionNames;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * GIS > Import Elements into a new basin (FeatureImporter, as the feature import dialog submits
 * it): a Shapefile subbasin of 600 m by 300 m in UTM becomes a subbasin placed at its centroid
 * with its area of 0.18 km².
 */
class GisFeatureImportTest {

    @Test
    void shapefileSubbasinIsPlacedWithItsArea(@TempDir Path dir) throws Exception {
        // The registry model and project are set up directly rather than through a ProjectManager;
        // clearProject in the finally block removes the project again.
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        Project project = new Project("Features", "", dir.toString());
        ModelRegistry.initializeProject(project, "Features", new HashMap<>());
        try {
            String shapefile = dir.resolve("subbasins.shp").toString();
            // One rectangle spanning x 500000 to 500600 and y 4000000 to 4000300 m, with a "name"
            // attribute of North.
            GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("subbasins")
                    .setSrsWkt(ProjectionNames.toWkt(32615))
                    .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                            .setGeometry(new GeometryFactory().toGeometry(new Envelope(500000, 500600, 4000000, 4000300)))
                            .addAttribute(StringKeyedValue.of("name", "North")).build()))
                    .build().write();
            BasinModel basin = project.createNewBasin("New", "", false);
            // Held open, as the explorer holds the basin selected.
            Basin model = basin.acquire();

            // "name" tells the importer which attribute to take element names from.
            FeatureImporter importer = new FeatureImporter(basin, ElementType.SUBBASIN, new File(shapefile), "name");
            // importFeatures returns how many elements it made: one for the one feature.
            assertEquals(1, importer.importFeatures());

            BasinElement4 north = model.getElement("North");
            // 600 m × 300 m = 180000 m², which is 0.18 km².
            assertEquals(0.18, north.getArea().value(), 1e-9);
            // The centroid is the rectangle's middle: (500000 + 500600) / 2 = 500300 and (4000000
            // + 4000300) / 2 = 4000150.
            assertEquals(500300, north.getModel().getX(), 1e-6);
            assertEquals(4000150, north.getModel().getY(), 1e-6);
        } finally {
            ModelRegistry.clearProject(project);
        }
    }

    /** A Shapefile line imported as a reach runs from its first vertex (upstream) to its last (downstream). */
    @Test
    void shapefileReachRunsFromItsFirstVertexToItsLast(@TempDir Path dir) throws Exception {
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        Project project = new Project("Features", "", dir.toString());
        ModelRegistry.initializeProject(project, "Features", new HashMap<>());
        try {
            String shapefile = dir.resolve("reaches.shp").toString();
            // A line from (500000, 4000300) through (500100, 4000150) to (500000, 4000000); the
            // bent middle vertex differs from both ends.
            GdalFileWriter.newBuilder().setFilePath(shapefile).setLayerName("reaches")
                    .setSrsWkt(ProjectionNames.toWkt(32615))
                    .setAttributedGeometries(List.of(AttributedGeometry.newBuilder()
                            .setGeometry(new GeometryFactory().createLineString(new Coordinate[] {
                                new Coordinate(500000, 4000300),
                                new Coordinate(500100, 4000150),
                                new Coordinate(500000, 4000000) }))
                            .addAttribute(StringKeyedValue.of("name", "Channel")).build()))
                    .build().write();
            BasinModel basin = project.createNewBasin("New", "", false);
            Basin model = basin.acquire();

            assertEquals(1, new FeatureImporter(basin, ElementType.REACH, new File(shapefile), "name").importFeatures());

            BasinElement4 reach = model.getElement("Channel");
            // The upstream point is the first vertex, (500000, 4000300).
            assertEquals(500000, reach.getModel().getUpstreamX(), 1e-6);
            assertEquals(4000300, reach.getModel().getUpstreamY(), 1e-6);
            // The element's own position is the last vertex, (500000, 4000000), its downstream
            // end.
            assertEquals(500000, reach.getModel().getX(), 1e-6);
            assertEquals(4000000, reach.getModel().getY(), 1e-6);
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
