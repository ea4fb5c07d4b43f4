package hms.gui.results;

import hec.heclib.util.HecDouble;
import hms.core.CalibrationModel;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.statistics.CalibrationStatistic;

import java.util.EnumMap;
import java.util.Map;

/**
 * How well an element's computed flow fits its observed flow, over the steps where both are
 * known (each computed step paired with the observed value at its time): RMSE over the standard deviation of the observed flow, Nash-Sutcliffe efficiency,
 * percent bias (observed volume less computed, over observed, in percent) and the coefficient of
 * determination (the squared correlation). With fewer than two such steps, or an observed flow
 * that never varies, there are no statistics.
 */
public class ElementCalibration implements CalibrationModel {

    private static final double MISSING_LIMIT = -3.0E38;

    private final String name;
    private final Map<CalibrationStatistic, Statistic> statistics = new EnumMap<>(CalibrationStatistic.class);

    public ElementCalibration(String name, TimeSeriesRecord computed, TimeSeriesRecord observed) {
        this.name = name;
        int n = 0;
        double sumC = 0, sumO = 0, sumCC = 0, sumOO = 0, sumCO = 0, sumErr2 = 0;
        int count = computed == null ? 0 : computed.size();
        for (int i = 0; i < count; i++) {
            double c = computed.getValue(i);
            double o = observed.getValueAt(computed.getStartTime().plusMinutes((long) i * computed.getInterval()));
            if (c <= MISSING_LIMIT || o <= MISSING_LIMIT) {
                continue;
            }
            n++;
            sumC += c;
            sumO += o;
            sumCC += c * c;
            sumOO += o * o;
            sumCO += c * o;
            sumErr2 += (o - c) * (o - c);
        }
        if (n < 2) {
            return;
        }
        double meanO = sumO / n;
        double ssO = sumOO - n * meanO * meanO;
        if (ssO <= 0) {
            return;
        }
        double meanC = sumC / n;
        double ssC = sumCC - n * meanC * meanC;
        double rmse = Math.sqrt(sumErr2 / n);
        put(CalibrationStatistic.OBSERVED_FLOW_RMSE_STDEV, rmse / Math.sqrt(ssO / n));
        put(CalibrationStatistic.OBSERVED_FLOW_NASH_SUTCLIFFE, 1.0 - sumErr2 / ssO);
        if (sumO != 0) {
            put(CalibrationStatistic.OBSERVED_FLOW_PERCENT_BIAS, 100.0 * (sumO - sumC) / sumO);
        }
        if (ssC > 0) {
            double cov = sumCO - n * meanC * meanO;
            put(CalibrationStatistic.OBSERVED_FLOW_COEFF_DETERMINATION, cov * cov / (ssC * ssO));
        }
    }

    private void put(CalibrationStatistic statistic, double value) {
        HecDouble v = new HecDouble(value);
        statistics.put(statistic, () -> v);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Statistic getStatistic(CalibrationStatistic statistic) {
        return statistics.get(statistic);
    }
}
