package hms.results;

import java.util.List;

/**
 * The results of a run as the 003 tasks read them (ResultsManager.getResults): its result elements,
 * each a PairedResultElement. PairedDataGroup is the one class behind it.
 */
public interface SimulationResults {

    /** The result elements, in the order they were read. */
    List getElements();
}
