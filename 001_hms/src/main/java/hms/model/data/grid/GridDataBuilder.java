/*
 * Collects the settings for a GridData2 and checks them in build before passing itself to the
 * GridData2 constructor. The fields are package-private because that constructor reads them
 * directly. build fills in defaults for the description and the file source when none were given.
 */
package hms.model.data.grid;

import hms.model.data.GridType;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.event.ChangeNotifier;

import javax.measure.Unit;

public class GridDataBuilder {
    
    String name;
    String description;
    GridType type;
    Unit<?> units;
    ChangeNotifier dataSource;
    ChangeNotifier source;

    public GridDataBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public GridDataBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public GridDataBuilder setType(GridType gridType) {
        this.type = gridType;
        return this;
    }
            
    public GridDataBuilder setUnits(Unit<?> units) {
        this.units = units;
        return this;
    }

    public GridDataBuilder setDataSource(ChangeNotifier dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public GridDataBuilder setSource(ChangeNotifier source) {
        this.source = source;
        return this;
    }

    /**
     * Defaults are written into the builder's own fields, so a second build reuses them.
     */
    public GridData2 build() {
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

        // Only supported file types are accepted.
        if (dataSource.getFilePath().matches("(?i).*\\.(asc|dss|tif|tiff)")) {
            if(description == null) {
                description = "";
            }
            if(source == null) {
                // When no file source was given, one is derived from the data source's file path.
                source = new ChangeNotifier(dataSource.getFilePath());
            }            
            return new GridData2(this);
        } else {
            throw new IllegalArgumentException("Data source is not supported");
        }
    }
}
