package hms.data;

import hms.results.SimulationResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The paired-data results read from a store file (ResultsManager.load): one item per result, in
 * the order of the file's catalog. The 003 tasks see it as SimulationResults, its items as
 * elements.
 */
public class PairedDataGroup implements SimulationResults {

    private final List<PairedDataItem> items = new ArrayList<>();

    public void addItem(PairedDataItem item) {
        items.add(item);
    }

    /** The items, in a new list. */
    public List getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public List getElements() {
        return getItems();
    }
}
