package hms.gui.selection;

import java.util.Vector;

/**
 * Gives the names shown for the entries of a {@link ValueSelector}, in the selector's order.
 */
public interface SeriesNameSource {

    Vector<String> getSeriesNames();
}
