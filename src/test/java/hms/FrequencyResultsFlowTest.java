/*
 * Sets up a project with one imported subbasin and two met models, and sets Met's precipitation to
 * the frequency storm through the met editor. Only the first depth (0.5) is typed, with area
 * reduction set to none, and the editor's Calculate button is pressed. The results window that
 * opens must show 0.5 in the first row of its first table and empty strings for the second row's
 * depth and reduced depth. MainWindowFlowTest starts the main window once for the class.
 */
package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.MetModelPanel;
import hms.model.Project;
import hms.model.met.frequency.PrecipMethod;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The frequency storm editor's Calculate window. */
class FrequencyResultsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** Only the 5-minute depth typed: the window shows it, and blank point and reduced depths for the rest. */
    @Test
    void depthsNotGivenShowBlank(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Storm", dir.toString(), "");
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "End:", "", "Subbasin: S-1", "     Area: 1", "End:", "")).toString(), "Upper");
        project.createNewMet("Met", "", false).getModel().addBasin("Upper");
        // A second met model; its editor is opened before Met's is opened again below.
        project.createNewMet("Other", "", false);
        MainWindowFlowTest.waitForRows("Upper", "Met", "Other");
        MetModelPanel shown = (MetModelPanel) find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0);
        // Picks the frequency storm method in Met's editor through the met editor helper.
        choose(editorOf("Met", shown), 0, PrecipMethod.FREQ_HYPOTHETICAL);
        // Met's editor is reached by way of Other's, and the wait below holds until its frequency
        // panel is there.
        MetModelPanel panel = editorOf("Met", editorOf("Other", (MetModelPanel) find(Hms.hmsFrame().getContentPane(),
                MetModelPanel.class, 0)));
        waitFor(() -> find(panel, FrequencyPanel.class, 0) != null);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        // The combo box at index 4 takes the no-reduction choice, and the first table's row 0,
        // column 1 gets the depth 0.5.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_None"));
            ((JTable) find(storm, JTable.class, 0)).setValueAt("0.5", 0, 1);
        });
        JButton calculate = null;
        // Buttons are tried in index order until one carries the Calculate tooltip.
        for (int i = 0; calculate == null; i++) {
            JButton b = (JButton) find(storm, JButton.class, i);
            calculate = Messages.get("Frequency_Calculate_TT").equals(b.getToolTipText()) ? b : null;
        }
        SwingUtilities.invokeAndWait(calculate::doClick);
        String title = Messages.get("Frequency_Results_Title");
        // The results open as a top-level frame, found by its title among the showing frames.
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && title.equals(f.getTitle())));
        JFrame results = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && title.equals(f.getTitle())).findFirst().orElseThrow();
        JTable depths = (JTable) find(results.getContentPane(), JTable.class, 0);
        // The typed depth comes back as the number 0.5, while the depths not given come back as
        // empty strings.
        assertEquals(0.5, depths.getValueAt(0, 1));
        assertEquals("", depths.getValueAt(1, 1));
        assertEquals("", depths.getValueAt(1, 2));
        SwingUtilities.invokeAndWait(results::dispose);
    }
}
