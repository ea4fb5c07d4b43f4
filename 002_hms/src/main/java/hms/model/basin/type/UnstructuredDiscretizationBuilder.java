package hms.model.basin.type;

import java.util.Map;

public class UnstructuredDiscretizationBuilder {

    String path;
    int connectionCount;
    Map connections;

    public UnstructuredDiscretizationBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public UnstructuredDiscretizationBuilder setConnectionCount(int connectionCount) {
        this.connectionCount = connectionCount;
        return this;
    }

    public UnstructuredDiscretizationBuilder setConnections(Map connections) {
        // Stores the caller's map without copying it.
        this.connections = connections;
        return this;
    }

    /**
     * No checks are made. The path may be null, the count defaults to 0, and connections stay null
     * unless set; write skips null connections.
     */
    public UnstructuredDiscretization build() {
        return new UnstructuredDiscretization(this);
    }

    // The names the HDF import wizard (HdfImportDialog) builds with: the geometry file, the
    // number of 2-D connections and the connections by name.
    public UnstructuredDiscretizationBuilder identifier(String path) { return setPath(path); }
    public UnstructuredDiscretizationBuilder cellCount(int count) { return setConnectionCount(count); }
    public UnstructuredDiscretizationBuilder cells(Map connections) { return setConnections(connections); }
}
