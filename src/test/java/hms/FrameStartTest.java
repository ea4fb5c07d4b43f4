package hms;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program starts as a user starts it: the main window shows with its menus. */
class FrameStartTest {

    @Test
    void mainWindowShowsWithItsFileMenu() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        try {
            assertTrue(Hms.hmsFrame().isShowing());
            JMenu file = Hms.hmsFrame().getJMenuBar().getMenu(0);
            assertTrue(file.getItemCount() > 0);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }
}
