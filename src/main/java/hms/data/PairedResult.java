package hms.data;

import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

/**
 * A paired-data result of a compute, stored in a record store file: its range of values, a
 * description, the paired data itself and the data of its upstream entries (1-based).
 */
public abstract class PairedResult {

    private String dssFileName;

    /** The store file the result's records are read from. */
    public String getDssFileName() {
        return dssFileName;
    }

    public void setDssFileName(String dssFileName) {
        this.dssFileName = dssFileName;
    }

    public abstract HecDouble getMinimum();

    public abstract HecDouble getMaximum();

    public abstract String getDescription();

    public abstract PairedDataContainer getPairedData();

    public abstract PairedDataContainer getUpstreamData(int i);
}
