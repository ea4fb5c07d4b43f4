package hms;

import hms.gui.DialogManager;
import hms.gui.actions2.MainFrame;
import hms.model.GridListener;
import hms.model.ProjectManager;
import hms.model.data.ModelRegistry;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The program's start and its application-wide parts: the engine (the ProjectManager that holds
 * the open project and the program settings), the dialog manager and the main window. The parts
 * reach them through the statics hmsEngine(), hmsDialogManager() and hmsFrame(); closing the main
 * window ends in shutdownInterface().
 */
public final class Hms {
    private static final Logger LOGGER = Logger.getLogger(Hms.class.getName());

    private static ProjectManager engine;
    private static DialogManager dialogManager;
    private static MainFrame frame;

    private Hms() {
    }

    public static ProjectManager hmsEngine() {
        return engine;
    }

    public static DialogManager hmsDialogManager() {
        return dialogManager;
    }

    public static MainFrame hmsFrame() {
        return frame;
    }

    /**
     * Creates the engine, the dialog manager and the main window, then starts the window; the
     * starter builds the layout and shows it on the event thread.
     */
    public static void main(String[] args) throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("hms.Hms needs a display (run it under xvfb-run -a where there is none)");
            System.exit(1);
        }
        engine = new ProjectManager();
        ModelRegistry.setModel(new GridListener(engine.programSettings()));
        dialogManager = new DialogManager();
        SwingUtilities.invokeAndWait(() -> {
            frame = new MainFrame(engine);
            dialogManager.setOwner(frame);
        });
        frame.startMainFrame();
    }

    /**
     * Ends the program: the open dialogs close, the settings the window saved are written, the
     * main window goes away and the virtual machine exits.
     */
    public static void shutdownInterface() {
        try {
            if (dialogManager != null) {
                dialogManager.closeProjectDialogs();
            }
            if (engine != null) {
                engine.saveValues();
            }
            if (frame != null) {
                frame.setVisible(false);
                frame.dispose();
            }
        } catch (RuntimeException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        System.exit(0);
    }
}
