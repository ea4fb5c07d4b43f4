package hms.model.met.temperature;

import java.time.LocalDate;

/**
 * The day's totals of one slice of the gridded temperature method (ElementTotals): finishDay puts
 * the day's mean, minimum and maximum into the slice's daily series.
 */
class DailyTemperatureStats extends ElementTotals {

    DailyTemperatureStats(ElementComputer slice) {
        super(slice);
    }

    void finishDay(LocalDate day) {
        closeDay(day);
    }
}
