package hms.model.met.humidity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.MetSource;
import hms.model.met.temperature.MetMethod;
import hms.util.PropertyEntry;

import java.lang.reflect.Proxy;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Gridded dew point and relative humidity elements: the value fetched from the model's humidity
 * source is stored in the element's series, and turned into relative humidity (or dew point) with
 * the air temperature of the model's temperature method at the record's place.
 */
class TemperatureHumidityTest {

    private static final LocalDateTime START = LocalDateTime.of(2020, 5, 1, 0, 0);

    /** A place with no valid shape, so the elements read from the model's source. */
    private static Locatable place() {
        return (Locatable) Proxy.newProxyInstance(Locatable.class.getClassLoader(), new Class<?>[] {Locatable.class},
                (proxy, method, args) -> method.getName().equals("hasValidShape") ? Boolean.FALSE : null);
    }

    /** A met model whose air temperature is 20 C and whose humidity source gives the value. */
    private static MetRecord record(double sourceValue) {
        MetModel model = new MetModel("Met 1");
        model.setDefaultSource(new MetMethod(model) {
            @Override
            public double getValue(Locatable p, TimeStep s) {
                return 20.0;
            }

            @Override
            public double[] getValues(Locatable[] p, TimeStep s) {
                return new double[] {20.0};
            }

            @Override
            public void readParameters(List<PropertyEntry> entries) {
            }
        });
        model.setSource(new MetSource() {
            public double getValue(Locatable l, TimeStep s) {
                return sourceValue;
            }

            public double[] getValues(Locatable[] l, TimeStep s) {
                return new double[] {sourceValue};
            }

            public double getRelativeHumidity(Locatable l, TimeStep s) {
                return sourceValue;
            }

            public double[] getRelativeHumidities(Locatable[] l, TimeStep s) {
                return new double[] {sourceValue};
            }
        });
        MetRecord record = new MetRecord(model, "Subbasin-1");
        record.setLocation(place());
        return record;
    }

    @Test
    void dewPointOfZeroAtTwentyDegreesIsAQuarterSaturated() {
        GridDewPointElement element = new GridDewPointElement(record(0.0), 0);
        element.setSeriesRange(START, START.plusHours(2), 60);
        TimeStep step = TimeStep.of(START.plusHours(1), 60);

        assertEquals(0.26182, element.getRelativeHumidity(step), 1e-5);
        assertEquals(0.0, element.getSeriesRecord().getValue(step), 1e-12);
    }

    @Test
    void halfSaturatedAirAtTwentyDegreesHasDewPointNearNine() {
        GridHumidityElement element = new GridHumidityElement(record(0.5), 0);
        element.setSeriesRange(START, START.plusHours(2), 60);
        TimeStep step = TimeStep.of(START.plusHours(1), 60);

        assertEquals(9.2611, element.getValue(step), 1e-4);
        assertEquals(0.5, element.getSeriesData().getValue(step), 1e-12);
    }
}
