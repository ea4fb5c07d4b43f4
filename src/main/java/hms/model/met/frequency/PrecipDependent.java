package hms.model.met.frequency;

import hms.ParamRange;
import hms.model.data.grid.disaggregation.DisaggregationSettings;

/**
 * A listener on a MetSim precipitation method that wants to hear of its storm settings: the
 * precipitation grid, its disaggregation, the time to peak and duration values, their annual
 * pattern and grid names, and the temporal and storm characteristic methods. The method tells every registered listener that implements this.
 */
public interface PrecipDependent {

    void precipGridChanged(String gridName);

    void disaggregationChanged(DisaggregationSettings settings);

    void timeToPeakChanged(ParamRange timeToPeak);

    void durationChanged(ParamRange duration);

    void timeToPeakPatternChanged(String patternName);

    void durationPatternChanged(String patternName);

    void timeToPeakGridChanged(String gridName);

    void durationGridChanged(String gridName);

    void temporalMethodChanged(TemporalMethod method);

    void stormCharacteristicMethodChanged(StormCharacteristic method);
}
