package hms.core;

import hms.model.data.statistics.CalibrationStatistic;

/**
 * A computed element's fit to its observed flow, as a calibration summary shows it: the element's
 * name and the value of each statistic it has.
 */
public interface CalibrationModel {

    String getName();

    /** The statistic; null when the model has no value for it. */
    Statistic getStatistic(CalibrationStatistic statistic);

    /** One computed statistic; its value is a hec.heclib.util.HecDouble. */
    interface Statistic {

        Object getValue();
    }
}
