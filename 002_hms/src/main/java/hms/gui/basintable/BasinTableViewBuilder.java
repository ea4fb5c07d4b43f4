/*
 * Gathers the basin, element type and selection filter for a BasinTableView and picks the concrete
 * view class from the type.
 */
package hms.gui.basintable;

import hms.gui.filter.SelectionFilter;
import hms.model.basin.Basin;
import hms.model.element.ElementType;

public class BasinTableViewBuilder {
    Basin basin;
    ElementType componentType;
    SelectionFilter table;

    public BasinTableViewBuilder setBasin(Basin basin) {
        this.basin = basin;
        return this;
    }

    public BasinTableViewBuilder setTable(SelectionFilter subbasinSelectionTable) {
        this.table = subbasinSelectionTable;
        return this;
    }

    public BasinTableViewBuilder setComponentType(ElementType componentType) {
        this.componentType = componentType;
        return this;
    }

    /**
     * Basin and type are required; the filter may stay null. SUBBASIN yields
     * GlobalSubbasinColumns, REACH yields GlobalReachColumns, and any other type throws
     * IllegalStateException.
     */
    public BasinTableView build() {
        if (basin == null)
            throw new IllegalStateException("BasinManager must be provided");
        if (componentType == null)
            throw new IllegalStateException("ComponentType must be provided");
        if (componentType.equals(ElementType.SUBBASIN))
            return new GlobalSubbasinColumns(this);
        else if (componentType.equals(ElementType.REACH))
            return new GlobalReachColumns(this);
        else
            throw new IllegalStateException("Type is not supported");
    }
}
