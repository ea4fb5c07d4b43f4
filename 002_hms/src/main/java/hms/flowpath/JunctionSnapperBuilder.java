package hms.flowpath;

import hms.model.basin.GageLink;

public class JunctionSnapperBuilder {

    GageLink elements;

    /**
     * @param elements Basin elements containing the junctions to snap
     * @return This builder object
     */
    public JunctionSnapperBuilder setElements(GageLink elements) {
        this.elements = elements;
        return this;
    }

    /**
     * @return Create new JunctionSnapper with the specifications given from
     * the builder
     */
    public JunctionSnapper build() {
        // Only the element collection is required.
        if (elements == null) {
            throw new IllegalArgumentException("Element list object must be provided.");
        }

        return new JunctionSnapper(this);
    }
}
