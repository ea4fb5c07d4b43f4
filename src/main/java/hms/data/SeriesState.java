package hms.data;

import hms.model.element.ElementType;

/**
 * The state of an element's results in a results store, as its source fills it: the element's
 * name and kind, the unit system and the number of series kept.
 */
public class SeriesState {

    private String name;
    private ElementType elementType;
    private int unitSystem;
    private int seriesCount;

    public SeriesState() {
    }

    void set(String name, ElementType elementType, int unitSystem, int seriesCount) {
        this.name = name;
        this.elementType = elementType;
        this.unitSystem = unitSystem;
        this.seriesCount = seriesCount;
    }

    public String getName() {
        return name;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public int getSeriesCount() {
        return seriesCount;
    }
}
