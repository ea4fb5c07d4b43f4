package hms.model.met.temperature;

import hms.ParamRange;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.met.MetComponent;

/**
 * A component attached to a MetSim temperature method (an editor of it) that the method tells of
 * its changes: the interpolation method, the time of the daily maximum, the minimum and maximum
 * temperature grids and the disaggregation. Subclasses act on the changes they show.
 */
public class TemperatureComponent extends MetComponent {

    public TemperatureComponent(MetMethod method) {
        super(method);
    }

    public void setMethod(InterpolationMethod method) {
    }

    public void setTimeOfMax(ParamRange range) {
    }

    public void setMinTemperatureGridName(String name) {
    }

    public void setMaxTemperatureGridName(String name) {
    }

    public void setDisaggregation(DisaggregationSettings settings) {
    }
}
