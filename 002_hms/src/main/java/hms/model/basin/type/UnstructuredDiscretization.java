/*
 * Represents a mesh discretization stored in a geometry file, with a stored connection count and a
 * map from 2-D connection name to TwoDConnection. read first takes the "File" and
 * "NumberOfConnections" records. It then builds one connection for each unprocessed
 * "2DConnectionName" record, loading that connection's line from the file's "twoDconnection"
 * layer. write prints the path, the count and each connection's properties. The count is kept as
 * read and is not derived from the map.
 */
package hms.model.basin.type;

import hms.core.GeometryConverter;
import hms.attribute.store.FeatureSource;
import hms.util.PropertyEntry;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.data.DataComparators;
import hms.model.data.access.DataAccess;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

public class UnstructuredDiscretization implements Discretization {

    private final String path;
    private final int connectionCount;
    private Map connections;

    UnstructuredDiscretization(UnstructuredDiscretizationBuilder builder) {
        this.path = builder.path;
        this.connectionCount = builder.connectionCount;
        this.connections = builder.connections;
    }

    public static UnstructuredDiscretizationBuilder builder() {
        return new UnstructuredDiscretizationBuilder();
    }

    @Override
    public DiscretizationType getType() {
        return DiscretizationType.UNSTRUCTURED;
    }

    /**
     * The passes run in this order because connection lookups need the path from the first pass;
     * within the list, the position of "File" and "NumberOfConnections" does not matter.
     */
    static Discretization read(List records) {
        AtomicReference pathRef = new AtomicReference();
        AtomicInteger connectionCountRef = new AtomicInteger();
        // Keyed by connection name, so a second record with the same name replaces the first
        // entry.
        HashMap connectionsMap = new HashMap();
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("File");
        }).findAny().ifPresent(record -> {
            String key = ((PropertyEntry)record).getKey();
            String value = ((PropertyEntry)record).getValue();
            if (key.equalsIgnoreCase("file")) {
                Path path = Paths.get(value);
                if (!path.isAbsolute()) {
                    path = Paths.get(DataComparators.getProjectDirectory()).resolve(path);
                }
                if (!Files.exists(path)) {
                    Path finalPath = path;
                    Logger.getLogger(DataAccess.class.getName()).warning(() -> {
                        return new StringBuilder().append("File ").append(finalPath).append(" does not exist.").toString();
                    });
                }
                pathRef.set(path.toString());
            }
            ((PropertyEntry)record).setProcessed(true);
        });
        records.stream().filter(parameterRecord -> {
            return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("NumberOfConnections");
        }).findAny().ifPresent(record -> {
            // A missing record leaves the count at 0; a non-integer value throws
            // NumberFormatException.
            connectionCountRef.set(Integer.parseInt(((PropertyEntry)record).value));
            ((PropertyEntry)record).setProcessed(true);
        });
        records.forEach(parameterRecord -> {
            // Skipping processed records means no record is turned into a connection twice.
            if (!((PropertyEntry) parameterRecord).processed && ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("2DConnectionName")) {
                String name = ((PropertyEntry) parameterRecord).getValue();
                Map geoMap = new HashMap();
                // String.valueOf on the AtomicReference gives the path read above, or "null" when
                // there was no "File" record; every geometry returned is stored under the same
                // name, so only the last one remains.
                FeatureSource.newBuilder().setPath(String.valueOf(pathRef)).setLayerName("twoDconnection").setAttributeName("twoDConnection")
                        .setFilterValues(Collections.singleton(name))
                        .build().getGeometryBytes().values().forEach(bs -> geoMap.put(name, GeometryConverter.fromWkb((byte[]) bs)));
                LineString line = (LineString) geoMap.get(name);
                // connection location is the middle vertex of its line; a missing file gives none
                Coordinate coordinate = line == null ? new Coordinate(Double.NaN, Double.NaN) : line.getCoordinateN(line.getCoordinates().length / 2);
                // Index length / 2 picks the centre of an odd count, for example 2 of 5 vertices,
                // and the later middle vertex of an even count, for example 2 of 4.
                double lineX = coordinate.getX();
                double lineY = coordinate.getY();
                // The same point is passed for both coordinate pairs.
                TwoDConnection twoDConnection = new TwoDConnection(name,lineX,lineY,lineX,lineY);
                twoDConnection.setLineGeometry(line);
                // Receives the whole record list, not only this connection's record.
                twoDConnection.loadProperties(records);
                connectionsMap.put(name, twoDConnection);
                ((PropertyEntry)parameterRecord).setProcessed(true);
            }
        });
        return builder().setPath((String)pathRef.get()).setConnectionCount(connectionCountRef.get()).setConnections(connectionsMap).build();
    }

    @Override
    public void write(PrintWriter out) {
        out.println();
        out.println("     Discretization: " + getType().toString());
        String projectDirectory = DataComparators.getProjectDirectory();
        // A null path, as from a block without "File", omits the File line instead of failing; a
        // path under the project directory is written relative to it.
        if(path != null && path.startsWith(projectDirectory)) {
            Path filePath = Paths.get(projectDirectory).relativize(Paths.get(getPath()));
            out.println("     File: " + filePath);
        } else if (path != null) {
            out.println("     File: " + getPath());
        }
        // Written from the stored field, so it can differ from the number of connections that
        // follow.
        out.println("     NumberOfConnections: " + this.connectionCount);
        if (this.connections != null && this.connections.size() > 0) {
            // Iteration follows the map's own order; with the HashMap that read builds, this is
            // not the order of the records.
            Iterator connectionIterator = this.connections.entrySet().iterator();
            while(connectionIterator.hasNext()) {
                Map.Entry element = (Map.Entry)connectionIterator.next();
                ((TwoDConnection)element.getValue()).writeProperties(out);
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    public int getConnectionCount() {
        return this.connectionCount;
    }

    public Map getConnections() {
        return this.connections;
    }

    /**
     * The copy refers to the same connections map, so changes made through either instance show in
     * both; that shared reference also makes the copy equal to its source.
     */
    static UnstructuredDiscretization copy(UnstructuredDiscretization discretization) {
        return builder().setPath(discretization.getPath()).setConnectionCount(discretization.getConnectionCount()).setConnections(discretization.getConnections()).build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            UnstructuredDiscretization that = (UnstructuredDiscretization)o;
            return this.connections == that.connections && this.connectionCount == that.connectionCount && Objects.equals(this.path, that.path);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.path, this.connectionCount, this.connections});
    }
}
