package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;

import hms.model.data.SeriesTag;

/**
 * The sediment load series an element passes on downstream (the load its sediment method
 * gives, grade by grade, to the element below), kept like any element load series.
 */
public class SedimentFactor extends SedimentInflow {

    public SedimentFactor(BasinElement scale, SeriesTag tag, DssDataType dataType) {
        super(scale, tag, dataType);
    }
}
