package hms.model.ensemble;

import hms.model.basin.Basin;
import hms.model.element.ComputeResult;

/**
 * Told by each member compute of an ensemble analysis (EnsembleRun): before the member computes,
 * to prepare its basin; after, to store the member's results and the basin against the
 * analysis's DSS file.
 */
public interface EnsembleObserver {

    void prepare(Basin basin);

    /** The member (its DSS file, its index, its compute) computed into the analysis's DSS file. */
    void storeMember(String memberDssFile, String analysisDssFile, Basin basin, int index, ComputeResult runData);

    void storeBasin(Basin basin, String analysisDssFile);
}
