package hms.model.met.humidity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hms.model.ComputeException;
import hms.model.Locatable;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.DataGage;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.gage.GageDataSet;
import hms.model.met.temperature.MetMethod;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The humidity methods of a met model. Gage relative humidity: the method readies its subbasin's
 * element for the run (the gage's percent values over the run window), serves the humidity by
 * subbasin name, raises values below 1 percent only when the met model allows it, and gives the
 * dew point from the humidity and the model's air temperature. Gridded dew point: a subbasin whose
 * element holds the run's dew points is answered from them, with the relative humidity at the
 * model's air temperature.
 */
class MetComputeHumidityTest {

    @TempDir
    Path dir;
    private Project project;

    @AfterEach
    void close() {
        ModelRegistry.disposeStores();
        ModelRegistry.clearProject(project);
    }

    private static Locatable at(String name) {
        Identifier shape = (Identifier) Proxy.newProxyInstance(Identifier.class.getClassLoader(),
                new Class<?>[] { Identifier.class }, (p, m, a) -> m.getName().equals("getName") ? name : null);
        return (Locatable) Proxy.newProxyInstance(Locatable.class.getClassLoader(),
                new Class<?>[] { Locatable.class }, (p, m, a) -> switch (m.getName()) {
                    case "getShape" -> shape;
                    case "hasValidShape" -> Boolean.TRUE;
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> p == a[0];
                    default -> null;
                });
    }

    /** A met model whose air temperature is 20 C everywhere. */
    private static MetModel modelAtTwentyDegrees() {
        MetModel model = new MetModel("Met");
        model.setUnitSystem(2);
        model.setDefaultSource(new MetMethod(model) {
            @Override
            public double getValue(Locatable p, TimeStep s) {
                return 20.0;
            }

            @Override
            public double[] getValues(Locatable[] p, TimeStep s) {
                double[] values = new double[p.length];
                Arrays.fill(values, 20.0);
                return values;
            }

            @Override
            public void readParameters(List<PropertyEntry> entries) {
            }
        });
        return model;
    }

    @Test
    void gageHumidityIsServedPerStepWithItsFloorAndDewPoint() {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        MetModel model = modelAtTwentyDegrees();
        Project2 run = new Project2(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0300"), 60);
        MetRecord record = new MetRecord(model, "Sub1");
        record.setProject(run);
        model.addRecord(record);

        // the gage's percent humidity at 00:00, 01:00, 02:00 and 03:00
        doubleArrayContainer gageValues = new doubleArrayContainer();
        gageValues.resize(4);
        gageValues.array = new double[] { 80.0, 50.0, 0.5, 100.0 };
        GageHumidityElement element = new GageHumidityElement(record, 0) {
            @Override
            DataGage createSource(String name) {
                return new GageDataSet(gageValues, GageType.HUMIDITY, (DataSet) null);
            }
        };
        element.readProperties(List.of(new PropertyEntry("Gage", "RH-1"), new PropertyEntry("End", "")));
        assertEquals("RH-1", element.getGageName());
        record.setElement(element);

        GageHumidityMet method = new GageHumidityMet(model);
        model.setSource(method);
        method.updateElements(model.getRecords(), "run", EnumSet.of(MetKind.DEW_POINT));

        TimeStep first = TimeStep.of(run);
        assertEquals(50.0, method.getRelativeHumidity(at("Sub1"), first), 1e-9);
        // 50 percent at 20 C: dew point near 9.26 C
        assertEquals(9.2611, method.getValue(at("Sub1"), first), 1e-4);
        assertEquals(100.0, method.getRelativeHumidities(new Locatable[] { at("Sub1") }, first.next().next())[0], 1e-9);

        // 0.5 percent: an error without the model's fallback, raised to 1 percent with it
        TimeStep dry = first.next();
        assertThrows(ComputeException.class, () -> method.getRelativeHumidity(at("Sub1"), dry));
        model.setMissingDataAllowed(true);
        assertEquals(1.0, method.getRelativeHumidity(at("Sub1"), dry), 1e-9);
        // the batch call passes values through as the gage gives them
        assertEquals(0.5, method.getRelativeHumidities(new Locatable[] { at("Sub1") }, dry)[0], 1e-9);

        // a subbasin with no record stops the compute
        assertThrows(ComputeException.class, () -> method.getValue(at("Other"), first));
    }

    @Test
    void griddedDewPointIsServedFromTheElementSeries() {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        MetModel model = modelAtTwentyDegrees();
        Project2 run = new Project2(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0200"), 60);
        MetRecord record = new MetRecord(model, "Sub1");
        record.setProject(run);
        record.setLocation(at("Sub1"));
        model.addRecord(record);

        GridDewPointMet method = new GridDewPointMet(model);
        model.setSource(method);
        MetElement element = method.createElementFor(record);
        method.refreshRecords();
        TimeStep first = TimeStep.of(run);
        element.getSeriesRecord().setValue(first, 9.2611);
        element.setActive(true);

        assertEquals(9.2611, method.getValue(at("Sub1"), first), 1e-9);
        // a dew point of 9.26 C at 20 C is half saturated
        assertEquals(0.5, method.getRelativeHumidity(at("Sub1"), first), 1e-4);
        assertEquals(0.5, method.getRelativeHumidities(new Locatable[] { at("Sub1") }, first)[0], 1e-4);
    }
}
