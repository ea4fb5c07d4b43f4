package hms.model.data.statistics;

/** The goodness-of-fit statistics of computed against observed flow that a calibration reports. */
public enum CalibrationStatistic {
    /** RMSE divided by the standard deviation of the observed flow. */
    OBSERVED_FLOW_RMSE_STDEV,
    OBSERVED_FLOW_NASH_SUTCLIFFE,
    OBSERVED_FLOW_PERCENT_BIAS,
    OBSERVED_FLOW_COEFF_DETERMINATION
}
