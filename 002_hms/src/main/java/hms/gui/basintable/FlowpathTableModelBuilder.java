/*
 * Gathers the basin, element type and selection filter for a FlowpathTableModel and chooses the
 * concrete model from the type.
 */
package hms.gui.basintable;

import hms.model.basin.Basin;
import hms.gui.filter.SelectionFilter;
import hms.model.element.ElementType;

public class FlowpathTableModelBuilder {
    Basin basin;
    ElementType componentType;
    SelectionFilter table;

    public FlowpathTableModelBuilder setBasin(Basin basin) {
        this.basin = basin;
        return this;
    }

    public FlowpathTableModelBuilder setComponentType(ElementType componentType) {
        this.componentType = componentType;
        return this;
    }

    public FlowpathTableModelBuilder setTable(SelectionFilter table) {
        this.table = table;
        return this;
    }

    /**
     * Basin and type are required, the filter is not. SUBBASIN builds a SubbasinTableModel and
     * REACH a ReachTableModel; any other type throws IllegalStateException rather than returning
     * null.
     */
    public FlowpathTableModel build() {
        if (basin == null)
            throw new IllegalStateException("BasinManager must be provided");
        if (componentType == null)
            throw new IllegalStateException("ComponentType must be provided");
        if (componentType.equals(ElementType.SUBBASIN))
            return new SubbasinTableModel(this);
        else if (componentType.equals(ElementType.REACH))
            return new ReachTableModel(this);
        else
            throw new IllegalStateException("Method is not supported");
    }
}
