/*
 * Collects the destination path, an optional layer name, the source SRS as WKT and one of two
 * geometry lists, then checks them and creates a GdalFileWriter. The setters copy the caller's
 * list, but the writer receives the builder's own list objects. Calling a setter again after build
 * therefore changes what an earlier writer will write.
 */
package hms.attribute.store;

import java.util.ArrayList;
import java.util.List;

public class GdalFileWriterBuilder {
    String filePath;
    String layerName;
    String srsWkt;
    final List geometries = new ArrayList();
    final List attributedGeometries = new ArrayList();

    public GdalFileWriterBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public GdalFileWriterBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public GdalFileWriterBuilder setSrsWkt(String srsWkt) {
        this.srsWkt = srsWkt;
        return this;
    }

    public GdalFileWriterBuilder setGeometries(List list) {
        // Replaces the contents rather than appending, so a second call discards the first list.
        this.geometries.clear();
        this.geometries.addAll(list);
        return this;
    }

    public GdalFileWriterBuilder setAttributedGeometries(List list) {
        this.attributedGeometries.clear();
        this.attributedGeometries.addAll(list);
        return this;
    }

    public GdalFileWriter build() {
        if (filePath == null) {
            throw new IllegalArgumentException("Path to destination file is required");
        }
        // Only one kind of input is allowed per writer. Leaving both lists empty passes this
        // check.
        if (!geometries.isEmpty() && !attributedGeometries.isEmpty()) {
            throw new IllegalArgumentException("Using setGeometries AND setAttributableGeometries is not allowed");
        }
        return new GdalFileWriter(this);
    }
}
