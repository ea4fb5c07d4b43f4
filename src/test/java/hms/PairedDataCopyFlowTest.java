package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.popup;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.copy.DataCreateTask;
import hms.gui.PairedDataEditor;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copy on a paired-data table's popup in the explorer (002 PairedDataCopyAction) opens the copy
 * window on the table; the name typed there and OK make the copy, which shows in the explorer,
 * and the explorer, inactive while the window is open, takes input again.
 */
class PairedDataCopyFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void tableIsCopiedFromItsPopup(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Tables", dir.toString(), "");
        SwingUtilities.invokeAndWait(() -> { });
        new DataCreateTask(ObjectType.SD_FUNCTION, "Pond", "").execute();
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Pond"));

        boolean[] inactive = new boolean[1];
        Thread answer = new Thread(() -> {
            try {
                waitFor(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof PairedDataEditor editor && editor.isShowing()) {
                            inactive[0] = !components.isEnabled();
                            SwingUtilities.invokeLater(() -> {
                                ((JTextField) find(editor.getContentPane(), JTextField.class, 0)).setText("Pond 2");
                                ((JButton) find(editor.getContentPane(), JButton.class, 0)).doClick();
                            });
                            return true;
                        }
                    }
                    return false;
                });
            } catch (InterruptedException e) {
                // the test ends
            }
        });
        answer.setDaemon(true);
        answer.start();
        popup(components, "Pond", "PE1_Popup_Paired_Copy");

        assertNotNull(ModelRegistry.getPointStore().getData("Pond 2", PairedDataType.STORAGE_OUTFLOW_TABLE));
        waitFor(() -> rows(components).contains("Pond 2"));
        assertTrue(rows(components).contains("Pond 2"), rows(components).toString());
        assertTrue(inactive[0] && components.isEnabled());
    }
}
