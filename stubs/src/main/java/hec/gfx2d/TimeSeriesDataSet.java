// STAND-IN for an outside plotting class (hec.gfx2d.TimeSeriesDataSet), written from the project's
// own calls: one time series to be drawn as a curve, with its y units.
package hec.gfx2d;

import hec.io.TimeSeriesContainer;

/**
 * A curve's data: the series and its units. The y-axis name is the series' parameter, or the C
 * part of its record pathname (/A/B/C/D/E/F/) when no parameter is set.
 */
public class TimeSeriesDataSet {

    public TimeSeriesContainer _timeSeries;
    public String yunits;

    public TimeSeriesDataSet() {
    }

    public TimeSeriesDataSet(TimeSeriesContainer timeSeries) {
        this._timeSeries = timeSeries;
        this.yunits = timeSeries == null ? null : timeSeries.units;
    }

    public String getYAxisName() {
        if (_timeSeries == null) {
            return "";
        }
        if (_timeSeries.parameter != null && !_timeSeries.parameter.isEmpty()) {
            return _timeSeries.parameter;
        }
        String[] parts = _timeSeries.fullName == null ? new String[0] : _timeSeries.fullName.split("/", -1);
        return parts.length > 3 ? parts[3] : "";
    }

    /** The name shown in the legend: the record pathname. */
    public String getName() {
        return _timeSeries == null || _timeSeries.fullName == null ? "" : _timeSeries.fullName;
    }
}
