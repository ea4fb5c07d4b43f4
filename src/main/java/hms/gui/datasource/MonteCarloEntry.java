/*
 * Ties a data-source row to an uncertainty analysis. Its path is the DSS file name when the
 * specification is a MonteCarloAnalysis, and an empty text for any other specification. A new path
 * becomes the store file of the analysis's run.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.model.element.Run;
import hms.model.montecarlo.EnsembleSpecification;
import hms.model.montecarlo.MonteCarloAnalysis;

/** An uncertainty analysis: the DSS file of its run, where its samples' results are written. */
class MonteCarloEntry extends PathEntry {
    private final EnsembleSpecification specification;

    MonteCarloEntry(EnsembleSpecification specification) {
        super(specification.getName(), Messages.getString("DataSource_Type_Uncertainty"), path(specification));
        this.specification = specification;
    }

    /**
     * Static, so the constructor can call it before the field is set.
     */
    private static String path(EnsembleSpecification specification) {
        return specification instanceof MonteCarloAnalysis analysis ? analysis.getDssFileName() : "";
    }

    @Override
    String modelPath() {
        return path(specification);
    }

    @Override
    void writePath(String path) {
        // Nothing is written when the specification is no MonteCarloAnalysis or the analysis has
        // no run; such a row then keeps showing as modified.
        Run run = specification instanceof MonteCarloAnalysis analysis ? analysis.getRun() : null;
        if (run != null) {
            run.setStoreFile(path);
        }
    }
}
