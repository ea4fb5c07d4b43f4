/*
 * Drives the reservoir editor's storage tab on a Modified Puls reservoir. The second test checks
 * which tables and initial conditions a changed storage kind offers. In the first test, choosing a
 * storage-outflow table and an outflow initial condition fires one Refresh and adds three
 * components. The typed outflow reaches the route only on apply. A four-step run then checks the
 * computed outflow against the recursion.
 */
package hms.gui.reservoir.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.gui.combo.DataListCombo;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.basin.sediment.OutflowTableType;
import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The storage tab of the reservoir editor (ReservoirEditor) on a Modified Puls reservoir: the
 * storage-outflow table and the initial outflow chosen in it reach the reservoir's route on
 * apply, and the route then computes from them. For a linear table S = K O with K equal to the
 * time step, O2 = (I1 + I2 + O1) / 3 from the initial outflow given.
 */
class ReservoirEditorStorageTest {

    @Test
    void tableAndInitialOutflowReachTheRoute(@TempDir Path dir) {
        // Building the Swing editor needs a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            // Storage is in thousand cubic metres and outflow in cubic metres per second. 36000 m3
            // over 10 m3/s gives K = 3600 s, one hour, and each pair keeps that ratio, so K equals
            // the 60-minute step.
            TableData table = ModelRegistry.getPairedDataManager()
                    .createTable("Pond Storage", PairedDataType.STORAGE_OUTFLOW_TABLE);
            table.setValues(new HecDoubleArray(new double[] {0, 36, 72, 360}),
                    new HecDoubleArray(new double[] {0, 10, 20, 100}));
            table.setUnits("THOU M3", "M3/S", false);

            Reservoir pond = new Reservoir("Pond", 0, 0, new Basin("Basin 1", "", ""), 0.0, 0.0, 0.0, 0.0);
            pond.readProperties(new ArrayList<>());
            // assertInstanceOf both checks that the reservoir computes with Modified Puls and
            // returns the route cast, for the checks after apply.
            ModifiedPulsRoute route = assertInstanceOf(ModifiedPulsRoute.class, pond.findComputationAncestor());

            ReservoirEditor editor = new ReservoirEditor(new ReservoirStorage(pond));
            List<String> events = new ArrayList<>();
            editor.addRefreshListener(e -> events.add(e.getPropertyName()));
            // The components are read again after every rebuild, because a Refresh replaces them.
            Component[] rows = editor.getComponents();
            // kind, storage-outflow table, initial condition (inflow = outflow: no value row)
            assertEquals(9, rows.length);
            // The combo is tied to storage-outflow tables through its owner type.
            DataListCombo storageOutflow = (DataListCombo) rows[4];
            assertEquals(PairedDataType.STORAGE_OUTFLOW_TABLE, storageOutflow.getOwner());
            assertFalse(editor.isModified());

            storageOutflow.setSelectedItem("Pond Storage");
            @SuppressWarnings("unchecked")
            JComboBox<String> init = (JComboBox<String>) rows[7];
            init.setSelectedItem(StorageVariable.OUTFLOW.getLabel());
            // Both choices together produce exactly one Refresh, and the layout grows from 9 to 12
            // components.
            assertEquals(List.of("Refresh"), events);
            rows = editor.getComponents();
            assertEquals(12, rows.length);
            ((JTextComponent) rows[10]).setText("5");
            assertTrue(editor.isModified());
            // An edit marks the editor modified but leaves the route as it was until apply.
            assertEquals("", route.getStorageOutflowTable());

            editor.apply();
            assertEquals("Pond Storage", route.getStorageOutflowTable());

            HecTime start = new HecTime("01Jan2020", "0000");
            HecTime end = new HecTime("01Jan2020", "0300");
            // 0000 to 0300 at 60 minutes gives four values, indices 0 to 3.
            pond.setTimeWindow(start, end, 60);
            TimeSeriesRecord inflow = pond.getRouteInflowSeries();
            inflow.setTimeWindow(start, end, 60);
            double[] in = {2.0, 10.0, 30.0, 18.0};
            for (int i = 0; i < in.length; i++) {
                inflow.setValue(i, in[i]);
            }
            // With S = K O and K = dt, the Modified Puls balance 2S2/dt + O2 = I1 + I2 + 2S1/dt -
            // O1 reduces to 3 O2 = I1 + I2 + O1.
            pond.computeTimeSeries();

            TimeSeriesRecord outflow = pond.getOutflowRecord();
            double expected = 5.0;
            // The first value is the applied initial outflow, 5.
            assertEquals(expected, outflow.getValue(0), 1e-9);
            for (int i = 1; i < in.length; i++) {
                // Traced: (2 + 10 + 5) / 3 = 5.667, (10 + 30 + 5.667) / 3 = 15.222, (30 + 18 +
                // 15.222) / 3 = 21.074. All stay inside the table's linear range.
                expected = (in[i - 1] + in[i] + expected) / 3.0;
                assertEquals(expected, outflow.getValue(i), 1e-9);
            }
        } finally {
            // The project is cleared even on failure, so the registry does not carry it into other
            // tests.
            ModelRegistry.clearProject(project);
        }
    }

    @Test
    void newKindOffersItsOwnPrimaryTablesAndInitialConditions(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Ponds", "", dir.toString());
        ModelRegistry.initializeProject(project, "Ponds", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Ponds", new HashMap<>());
            Reservoir pond = new Reservoir("Pond", 0, 0, new Basin("Basin 1", "", ""), 0.0, 0.0, 0.0, 0.0);
            pond.readProperties(new ArrayList<>());

            ReservoirEditor editor = new ReservoirEditor(new ReservoirStorage(pond));
            @SuppressWarnings("unchecked")
            JComboBox<String> store = (JComboBox<String>) editor.getComponents()[1];
            store.setSelectedItem(StorageTableKind.ELEVATION_AREA_OUTFLOW.getLabel());

            // store, elevation-area, stage-flow, primary, initial condition
            Component[] rows = editor.getComponents();
            // Picking elevation-area-outflow rebuilds the tab to 15 components.
            assertEquals(15, rows.length);
            // The primary table combo offers exactly these two types, in this order.
            assertEquals(List.of(OutflowTableType.ELEVATION_AREA.getLabel(), OutflowTableType.STAGE_FLOW.getLabel()),
                    items((JComboBox<?>) rows[10]));
            assertTrue(items((JComboBox<?>) rows[13]).contains(StorageVariable.ELEVATION.getLabel()));
        } finally {
            ModelRegistry.clearProject(project);
        }
    }

    /**
     * Copies the combo's items in order, so the list can be compared with equals.
     */
    private static List<Object> items(JComboBox<?> combo) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            list.add(combo.getItemAt(i));
        }
        return list;
    }
}
