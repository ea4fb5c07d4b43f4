/*
 * Turns a calibration model's statistics into display strings once, when the object is built, for
 * a summary table. The constructor reads four observed-flow statistics: RMSE standard deviation
 * with the registry's decimal places, Nash-Sutcliffe to 3 places, and percent bias and coefficient
 * of determination to 2. A statistic the model lacks leaves its text null, and the getters then
 * return null. Nothing recomputes the texts later, so they reflect the model as it was at
 * construction.
 */
package hms.gui.results;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.core.CalibrationModel;
import hms.gui.sediment.SummaryProvider;
import hms.model.data.ModelRegistry;
import hms.model.data.statistics.CalibrationStatistic;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/** A data source for a calibration summary table */
public class CalibrationSummary implements SummaryProvider {
    private static final Logger logger = Logger.getLogger(CalibrationSummary.class.getName());
    private final PropertyChangeSupport changeSupport;
    CalibrationModel model;
    private final String name;
    private String rmseText;
    private String nashText;
    private String biasText;
    private String r2Text;

    public CalibrationSummary(CalibrationModel model) {
        this.model = model;
        // The name is copied at construction, so getName keeps returning this value.
        this.name = model.getName();
        this.changeSupport = new PropertyChangeSupport(this);

        // One ParamRange serves all four statistics; each block sets both value and precision
        // before toString, so neither carries over from the previous statistic.
        ParamRange range = new ParamRange();

        if (model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_RMSE_STDEV) != null) {
            // The statistic's value is cast to HecDouble, so a value of another type throws
            // ClassCastException here.
            range.setValue((HecDouble) model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_RMSE_STDEV).getValue());
            range.setPrecision(ModelRegistry.getModel().getDecimalPlaces());
            rmseText = range.toString();
        }

        if (model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE) != null) {
            range.setValue((HecDouble) model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE).getValue());
            // Nash-Sutcliffe uses a fixed 3 places, unlike RMSE, which follows the registry's
            // decimal places.
            range.setPrecision(3);
            nashText = range.toString();
        }

        if (model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_PERCENT_BIAS) != null) {
            range.setValue((HecDouble) model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_PERCENT_BIAS).getValue());
            range.setPrecision(2);
            biasText = range.toString();
        }

        if (model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_COEFF_DETERMINATION) != null) {
            range.setValue((HecDouble) model.getStatistic(CalibrationStatistic.OBSERVED_FLOW_COEFF_DETERMINATION).getValue());
            range.setPrecision(2);
            r2Text = range.toString();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRmse() {
        return rmseText;
    }

    public String getNash() {
        return nashText;
    }

    public String getBias() {
        return biasText;
    }

    public String getR2() {
        return r2Text;
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /** Not supported here; only logs a warning */
    @Override
    public void warnNotForSaving() {
        logger.warning(() -> "This method should not be used to save values in the calibration summary framework");
    }
}
