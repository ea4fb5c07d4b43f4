/*
 * Turns each junction element into a two-dimensional point at its position, tagged with its name
 * under the key "junction", and writes all points in one call to a file in the given CRS. The
 * builder rejects a null element list, path or CRS, so export uses them without further checks.
 */
package hms.flowpath;

import hms.attribute.store.AttributedGeometry;
import hms.attribute.store.GdalFileWriter;
import hms.attribute.store.StringKeyedValue;
import hms.model.basin.JunctionElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

/**
 * Maps junction name to point geometries and exports resulting attributes to
 * the destination path.
 */
public class JunctionExporter {

    private final List elements;
    private final String destinationPath;
    private final String crs;

    JunctionExporter(JunctionExporterBuilder builder) {
        this.elements = builder.elements;
        this.destinationPath = builder.destinationPath;
        this.crs = builder.crs;
    }

    public static JunctionExporterBuilder builder() {
        return new JunctionExporterBuilder();
    }

    public void export() {
        List attributedGeometries = new ArrayList();

        // The list is raw, so the cast assumes every element is a JunctionElement; any other type
        // fails with ClassCastException. Elevation is dropped because only x and y are copied.
        elements.forEach((Consumer<JunctionElement>) junction -> {
            double x = junction.getPosition().getX();
            double y = junction.getPosition().getY();
            Coordinate coordinate = new Coordinate(x, y);
            GeometryFactory factory = new GeometryFactory();
            Point point = factory.createPoint(coordinate);

            StringKeyedValue attribute = StringKeyedValue.of("junction", junction.getName());
            attributedGeometries.add(AttributedGeometry.newBuilder()
                    .setGeometry(point)
                    .addAttribute(attribute)
                    .build()
            );
        });

        // Writing happens once after the loop, so an empty element list still reaches the writer.
        GdalFileWriter.newBuilder().setAttributedGeometries(attributedGeometries)
                .setSrsWkt(crs)
                .setFilePath(destinationPath)
                .build()
                .write();
    }
}
