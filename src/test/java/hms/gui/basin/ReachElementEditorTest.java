/*
 * Drives BasinElementEditor on a single reach and checks that values entered in its panels reach
 * the model when it saves. The first test types a Muskingum K and picks a constant channel loss,
 * which turns the loss tab into a ConstantChannelLossPanel. It then switches routing to kinematic
 * wave and saves so the route tab becomes a KinematicReachPanel, and sets a length of 1500. The
 * second test starts from a kinematic wave reach of 30 subreaches and checks that the count
 * survives a length change.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.editor.BasinElementEditor;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor on a reach: the Muskingum K typed in its routing tab, a channel loss method
 * and the kinematic wave method chosen in its reach tab, and the kinematic wave channel's length
 * typed in that method's tab reach the reach when the editor saves.
 */
class ReachElementEditorTest {

    @Test
    void reachRoutingAndChannelLoss(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        Reach reach = (Reach) basin.createElement("R", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.MUSKINGUM);
        // Starting from Muskingum with no loss makes the constant loss chosen below a real change.
        reach.setLossType(ChannelLossGainComponent.NONE);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("R"), false);
        JTabbedPane tabs = editor.getTabs();
        // Tabs are found by their localized titles; if a title is missing, indexOfTab gives -1 and
        // getComponentAt throws.
        MuskingumPanel route = assertInstanceOf(MuskingumPanel.class,
                view(tabs, tabs.indexOfTab(Messages.getString("ElementReach_Route_Tab"))));
        ((JTextField) route.getField(Messages.getString("Muskingum K"))).setText("3");
        choose((ParameterPanel) view(tabs, 0), Messages.getString("ElementReach_LossGainMethod_L"), ChannelLossGainComponent.CONSTANT);
        editor.save();
        // K is taken as the route's first input parameter, and its saved quantity must be 3.
        var k = reach.getRoute().getInputParameters().get(0);
        assertEquals(3.0, reach.getRoute().getQuantity(k).doubleValue(), 1e-9);
        assertEquals(ChannelLossGainComponent.CONSTANT, reach.getLossType());
        assertInstanceOf(ConstantChannelLossPanel.class,
                view(tabs, tabs.indexOfTab(Messages.getString("ElementReach_ChannelLoss_Tab"))));

        // kinematic wave: its channel's length typed in the reach's kinematic wave tab
        choose((ParameterPanel) view(tabs, 0), Messages.getString("ElementReach_RouteMethod_L"), RouteMethod.KINEMATIC_WAVE_ROUTE);
        // This save applies the kinematic wave method, and only after it is the route tab looked
        // up as a KinematicReachPanel.
        editor.save();
        KinematicReachPanel kinematic = assertInstanceOf(KinematicReachPanel.class,
                view(tabs, tabs.indexOfTab(Messages.getString("ElementReach_Route_Tab"))));
        kinematic.lengthField.setText("1500");
        // A third save is needed because the length was typed after the panel changed.
        editor.save();
        assertEquals(1500.0, ((KinematicWaveRoute) reach.getRoute()).getLength().doubleValue(), 1e-9);
        editor.dispose();
    }

    /** A kinematic wave reach of 30 subreaches keeps them when its length is changed in the editor. */
    @Test
    void subreachCountKeptWhenLengthSaved(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        Reach reach = (Reach) basin.createElement("R", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE);
        ((KinematicWaveRoute) reach.getRoute()).setSubreaches("30");

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("R"), false);
        JTabbedPane tabs = editor.getTabs();
        KinematicReachPanel kinematic = assertInstanceOf(KinematicReachPanel.class,
                view(tabs, tabs.indexOfTab(Messages.getString("ElementReach_Route_Tab"))));
        // The spinner starts at the 30 subreaches set on the model before the editor opened.
        assertEquals(30, kinematic.subreachSpinner.getValue());
        kinematic.lengthField.setText("1500");
        editor.save();
        // Saving a new length must leave the subreach count at 30 rather than deriving a new one.
        assertEquals(30, ((KinematicWaveRoute) reach.getRoute()).getSubreaches().intValue());
        editor.dispose();
    }

    /**
     * Each tab is a JScrollPane, and this returns the panel in its viewport; the cast throws for a
     * tab of another kind.
     */
    private static Component view(JTabbedPane tabs, int index) {
        return ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }

    /**
     * The unchecked cast lets any item type, such as an enum value, be set on the row's combo box.
     */
    @SuppressWarnings("unchecked")
    private static void choose(ParameterPanel panel, String row, Object item) {
        ((JComboBox<Object>) panel.getField(row)).setSelectedItem(item);
    }
}
