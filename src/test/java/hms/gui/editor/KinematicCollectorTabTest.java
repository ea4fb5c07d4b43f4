/*
 * Builds a one-subbasin basin with the kinematic wave transform, opens the element editor on it,
 * types a channel length into the channel tab and six collector values into the second collector
 * tab, then saves. The check runs twice: first against the subbasin's transform in memory, then
 * against a basin saved to the temporary folder and opened again. The subbasin must get its
 * transform method before the editor is built, because the tabs the editor offers come from that
 * method.
 */
package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicCollectorPanel;
import hms.gui.widget.NumberField;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.transform.KinematicWaveTransform;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The collector tab of a kinematic wave subbasin (003's BasinCollectPanel): the collector's
 * length, slope, Manning's n, area and trapezoid typed into it, and the channel's length typed into
 * the channel tab, reach the subbasin's transform when the editor saves, and the basin file keeps
 * them.
 */
class KinematicCollectorTabTest {

    @Test
    void collectorValuesReachTheTransformAndTheFile(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        Subbasin2 sub = (Subbasin2) basin.createElement("S", ElementType.SUBBASIN);
        sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("S"), false);
        JTabbedPane tabs = editor.getTabs();
        List<KinematicCollectorPanel> collectors = new ArrayList<>();
        // Every tab is visited: each collector panel is gathered, and any channel panel gets its
        // length on the same pass, so the loop order needs no fixed tab index.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (ElementEditorTabsTest.view(tabs, i) instanceof KinematicCollectorPanel panel) {
                collectors.add(panel);
            } else if (ElementEditorTabsTest.view(tabs, i) instanceof KinematicChannelPanel channel) {
                ((JTextField) channel.getField(Messages.getString("Channel Length"))).setText("2500");
            }
        }
        // Two collector panels are expected, and only the second one is filled below.
        assertEquals(2, collectors.size());
        // the collector (part 2): length, slope, Manning's n, area, bottom width and side slope
        List<NumberField> fields = new ArrayList<>();
        // Fields come in depth-first component order, so the index in values must match that
        // layout: 0 length, 1 slope, 2 Manning's n, 3 area, 4 bottom width, 5 side slope.
        collect(collectors.get(1), fields);
        String[] values = { "1000", "0.01", "0.05", "0.5", "2", "1" };
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        // One save writes both the collector values and the channel length typed above, and it
        // happens before dispose.
        editor.save();
        editor.dispose();
        KinematicWaveTransform transform = (KinematicWaveTransform) sub.getTransformComponent();
        assertEquals("1000", transform.getText("Collector Length"));
        // Neither the shape nor the used flag was typed, yet after the save the transform must
        // report a trapezoid collector that is in use.
        assertEquals("Trapezoid", transform.getText("Collector Shape"));
        assertEquals("Yes", transform.getText("Collector Used"));
        assertEquals("2500", transform.getText("Channel Length"));

        // A save result of 0 is the success the test needs before it reopens the file.
        assertEquals(0, basin.save());
        Basin reopened = Basin.open(dir.resolve("b.basin").toString(), dir.toString(), null, false, false);
        KinematicWaveTransform again = (KinematicWaveTransform) ((Subbasin2) reopened.getElement("S")).getTransformComponent();
        // Area and side slope come back as the exact text typed ("0.5", "1"), which shows the file
        // keeps the values as entered.
        assertEquals("0.5", again.getText("Collector Area"));
        assertEquals("1", again.getText("Collector Side Slope"));
    }

    private static void collect(Container container, List<NumberField> fields) {
        for (Component c : container.getComponents()) {
            if (c instanceof NumberField field) {
                fields.add(field);
            } else if (c instanceof Container inner) {
                collect(inner, fields);
            }
        }
    }
}
