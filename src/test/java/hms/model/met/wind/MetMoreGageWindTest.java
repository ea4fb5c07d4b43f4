package hms.model.met.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hec.heclib.util.HecTime;
import hms.model.Locatable;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.Project2;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Interpolated wind speeds held in memory (InterpolatedWindSpeed with its container delegate) are
 * read back per run step through the gage the delegate makes, and served by the gage wind method
 * by subbasin name.
 */
class MetMoreGageWindTest {

    @TempDir
    Path dir;
    private Project project;

    @AfterEach
    void close() {
        ModelRegistry.clearProject(project);
    }

    private static Locatable at(String name) {
        Identifier shape = (Identifier) Proxy.newProxyInstance(Identifier.class.getClassLoader(),
                new Class<?>[] { Identifier.class }, (p, m, a) -> switch (m.getName()) {
                    case "getName" -> name;
                    case "isValid" -> false;
                    default -> null;
                });
        return (Locatable) Proxy.newProxyInstance(Locatable.class.getClassLoader(),
                new Class<?>[] { Locatable.class }, (p, m, a) -> m.getName().equals("getShape") ? shape : null);
    }

    @Test
    void interpolatedSpeedsAreServedPerStep() {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        MetModel model = new MetModel("Met");
        model.setUnitSystem(2);
        MetRecord record = new MetRecord(model, "Sub1");
        model.addRecord(record);

        HecTime start = new HecTime("01Jan2020", "0000");
        HecTime end = new HecTime("01Jan2020", "0300");
        Project2 run = new Project2(start, end, 60);

        InterpolatedWindSpeed element = new InterpolatedWindSpeed(record, 0);
        element.rebuildDelegate(false);
        element.setWindow(start.getLocalDateTime(), end.getLocalDateTime(), 60);
        element.resize(4);
        for (int i = 0; i < 4; i++) {
            element.setValue(i, 1.5f * (i + 1));
        }
        ((GageWindElement) element.getDelegate()).refresh(run);
        record.setElement(element);

        GageWindSpeed method = new GageWindSpeed(model);
        TimeStep first = TimeStep.of(run);
        // each step's speed is the value stamped at the step's end (KPH in an SI model), in M/S
        assertEquals(3.0 / 3.6, method.getValue(at("Sub1"), first), 1e-9);
        assertEquals(6.0 / 3.6, method.getValue(at("Sub1"), first.next().next()), 1e-9);
        // a place with no record of its name stops the compute
        assertThrows(ModelException.class, () -> method.getValue(at("Other"), first));
    }

    @Test
    void heightAtPlaceWithoutRecordStopsTheCompute() {
        MetModel model = new MetModel("Met");
        model.addRecord(new MetRecord(model, "Sub1"));
        assertThrows(ModelException.class, () -> new GageWindSpeed(model).getCurrentValue(at("Other")));
    }
}
