/*
 * Drives the main window to open the element editor on a subbasin already set to the dynamic
 * surface. It chooses Pak and Lee in the surface tab's searchable combo, types eight values into
 * its text fields by index and saves. Then it reads the subbasin's surface parameters, writes and
 * reopens the basin, and wraps the reread subbasin in a SurfaceMethodModel. The burn limit from
 * that model is evaluated at chosen times and rain amounts. Each time the parameters are needed,
 * setSurfaceMethod(DYNAMIC) is called and its return value is read as the surface parameters.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.basin.method.surface.SurfacePanel;
import hms.gui.editor.BasinElementEditor;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.surface.BurnInfiltrationLimit;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.time.LocalDateTime;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The surface tab of a subbasin with the dynamic surface, from the main window: Pak and Lee chosen
 * as its infiltration limit brings the burn rows, the values typed there reach the subbasin's
 * surface when the editor saves, the basin file keeps them, and the limit read back holds the
 * burned soil at its initial rate until rain above the threshold wets it.
 */
class SurfaceLimitTabTest {

    @Test
    void burnLimitSetInTheSurfaceTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Burned", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
            // The dynamic method is set before the editor opens, so the tab found below is a
            // SurfacePanel.
            sub.setSurfaceMethod(SurfaceMethod.DYNAMIC);
            MainWindowFlowTest.waitForRows("Upper", "Sub-1");
            // The basin row is selected first and the subbasin row after it, then the Area Editor
            // item is used.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Sub-1"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            waitFor(areaEditor::isEnabled);
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            SurfacePanel[] tab = new SurfacePanel[1];
            SwingUtilities.invokeAndWait(() -> {
                tab[0] = (SurfacePanel) find(editor[0].getTabs(), SurfacePanel.class, 0);
                assertNotNull(tab[0]);
                ((SearchableComboBox<?>) find(tab[0], SearchableComboBox.class, 0)).setSelectedItem("Pak and Lee");
            });
            // the method is taken at once and the burn rows follow the three surface rows
            waitFor(() -> find(tab[0], TextField.class, 7) != null);
            SwingUtilities.invokeAndWait(() -> {
                // Value 1, "40", is read back as Surface Storage Capacity, and the date string is
                // read back as the burn date. The 2, 20, 5 and 24 are the burned rate, unburned
                // rate, rain threshold and dry hours that the rate checks below rely on.
                String[] values = { "25", "40", "01Jan2020, 00:00", "50", "2", "20", "5", "24" };
                for (int i = 0; i < values.length; i++) {
                    ((TextField) find(tab[0], TextField.class, i)).setText(values[i]);
                }
                editor[0].save();
            });
            // Called after save, this returns the parameters the editor wrote into the subbasin.
            SurfaceParameters surface = (SurfaceParameters) sub.setSurfaceMethod(SurfaceMethod.DYNAMIC);
            assertEquals("Pak and Lee", surface.getInfiltrationMethod());
            assertEquals("40", surface.getText("Surface Storage Capacity"));

            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            SubbasinElement read = (SubbasinElement) reopened.getElement("Sub-1");
            // The model is built over the reopened subbasin, so the limit below comes from what
            // the file kept.
            SurfaceMethodModel model = new SurfaceMethodModel(
                    (SurfaceParameters) read.setSurfaceMethod(SurfaceMethod.DYNAMIC), read);
            BurnInfiltrationLimit limit = assertInstanceOf(BurnInfiltrationLimit.class, model.getInfiltrationLimit());
            assertEquals(LocalDateTime.of(2020, 1, 1, 0, 0), limit.getBurnDate());
            // updateScale is called before any rateAt query.
            limit.updateScale();
            LocalDateTime t = LocalDateTime.of(2020, 2, 1, 0, 0);
            // dry burned half at 2, unburned half at 20; wetted by rain of 6 (threshold 5): all at 20
            assertEquals(0.5 * 2 + 0.5 * 20, limit.rateAt(t, 1.0, 0.0), 1e-9);
            // One hour later, a rain of 6 is above the threshold of 5, so the whole area is at 20
            // rather than the dry mix of 0.5 × 2 + 0.5 × 20 = 11.
            assertEquals(20.0, limit.rateAt(t.plusHours(1), 6.0, 0.0), 1e-9);
            // dry again once the 24 hours without such rain have passed
            assertEquals(11.0, limit.rateAt(t.plusHours(26), 0.0, 0.0), 1e-9);
            // At a time before the 01Jan2020 burn date, the limit returns exactly 1.0e10, even
            // with a rain of 6.
            assertEquals(1.0e10, limit.rateAt(LocalDateTime.of(2019, 12, 1, 0, 0), 6.0, 0.0), 0.0);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // The editor may never have opened if an earlier step failed, so its window is
                // closed only when one exists.
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
