/*
 * Fluent builder that validates the name, grid type and data source, then chooses between
 * GridData2 and GridRecord from the data source's file extension. Setters only store values; all
 * checks happen in build.
 */
package hms.model.data.grid;

import hms.model.data.GridManager;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;

public class DataItemBuilder {
    
    private String name;
    private String dssPath;
    GridType type;
    private ChangeNotifier dataSource;

    public DataItemBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public DataItemBuilder setDssPath(String dssPath) {
        this.dssPath = dssPath;
        return this;
    }

    public DataItemBuilder setType(GridType type) {
        this.type = type;
        return this;
    }

    public DataItemBuilder setDataSource(ChangeNotifier dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Each setter returns the builder, so any order of calls works, but name, type and data source
     * must all be supplied before build or it throws.
     */
    public DataItem build() {
        // The name, type and data source must be provided.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Name must be provided.");
        }
        if(type == null) {
            throw new IllegalArgumentException("Type must be specified.");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("Data source must be provided.");
        }

        // Detect the proper data-item subclass to return.
        if (dataSource.getFilePath().matches(".*\\.asc")) {
            return GridData2.builder().setName(name).setDescription(dssPath).setType(type).setDataSource(dataSource).build();
        } else if (dataSource.getFilePath().matches(".*\\.dss")) {
            GridManager manager = ModelRegistry.getGridManager();
            // Without a DSS path the record is built from name and type only; the chosen data
            // source is not passed to either GridRecord constructor.
            if (dssPath == null) {
                return new GridRecord(name, type, manager);
            }
            return new GridRecord(name, dssPath, type, manager);
        } else {
            throw new IllegalArgumentException("Data source is not supported");
        }
    }
}
