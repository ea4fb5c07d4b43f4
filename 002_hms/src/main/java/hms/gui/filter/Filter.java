package hms.gui.filter;

import java.util.List;

/**
 * Interface for all the filter implementations.
 */
public interface Filter {

    /**
     * Applies the filter to the given list
     *
     * @param rows The rows that has to be filtered
     * @return the filtered list of discretization items
     */
    List filter(List rows);

}
