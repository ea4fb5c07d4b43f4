package hms.gui.basin;

import hms.gui.basin.discretization.FilterPanel;
import hms.gui.filter.Filter;
import hms.gui.summary.layout.SummaryEntry;
import hms.gui.summary.layout.SummaryLayout;

import javax.swing.JPanel;

/**
 * The summary view of a basin table window: the filter choice of its basin ({@link FilterPanel},
 * with the selection its layout holds); each choice is told to the listeners as a SummaryEntry.
 */
class ControlRecord extends JPanel {

    private final FilterPanel filters;

    ControlRecord(String basinName, SummaryLayout layout) {
        filters = new FilterPanel(basinName, layout.getSelection());
        filters.addPropertyChangeListener(evt -> {
            if (evt.getNewValue() instanceof Filter filter) {
                firePropertyChange("summaryEntry", null, new SummaryEntry(filter));
            }
        });
        add(filters);
    }

    /** Stops the filter choice from following the basin. */
    void release() {
        filters.refresh();
    }
}
