package hms.model.basin.geometry;

import java.util.ArrayList;
import java.util.List;

/** The element geometries of one layer of a basin's vector database (e.g. "subbasin2d"). */
public class ElementSet {

    private final String layerName;

    private final List<ElementRecord> records;

    public ElementSet(String layerName, List<ElementRecord> records) {
        this.layerName = layerName;
        this.records = new ArrayList<>(records);
    }

    public String getLayerName() {
        return layerName;
    }

    public List<ElementRecord> getRecords() {
        return records;
    }
}
