/*
 * Offers exactly two localized entries, the average label and then the time-series label, each
 * read once from Messages when the class loads.
 */
package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

import java.util.List;

public class SedimentMethodCombo extends SearchableComboBox<String> {

    private static final String AVERAGE_LABEL = Messages.getString("Global_SedimentMuskingumSdrReach_Average");
    private static final String TIME_SERIES_LABEL = Messages.getString("Global_SedimentMuskingumSdrReach_TimeSeries");

    public SedimentMethodCombo() {
        setItems(List.of(AVERAGE_LABEL, TIME_SERIES_LABEL));
    }
}
