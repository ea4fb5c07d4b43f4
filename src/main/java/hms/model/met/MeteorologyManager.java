package hms.model.met;

import java.util.List;

/**
 * What the met parameter tables (002 hms.gui.met.table) read of a meteorology: its elements, their
 * snow and evapotranspiration data, the unit system, and listeners told of inserted and removed
 * elements. The met model is one.
 */
public interface MeteorologyManager {

    /** The elements of the meteorology, in hydrologic order. */
    List<MetElement> getElements();

    /** The snow data of each element that has some, in element order. */
    List<Object> getSnowData();

    /** The evapotranspiration data of each element that has some, in element order. */
    List<Object> getEvapData();

    /** 1 for U.S. customary units, 2 for metric. */
    int getUnitSystem();

    void addMetListener(MetListener listener);

    void removeMetListener(MetListener listener);
}
