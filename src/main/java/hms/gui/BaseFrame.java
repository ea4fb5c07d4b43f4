package hms.gui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

/**
 * The base of the main window. It holds the compute controls that follow the state of the
 * selected compute (simulation run, optimization trial, forecast, depth-area analysis): the run
 * button with stop and reset, the compute menu, and the menu items and tool buttons of each kind
 * of compute, which the run-state helpers enable and disable together.
 */
public class BaseFrame extends JFrame {

    private final JButton runButton = new JButton();
    private final JButton stopButton = new JButton();
    private final JButton resetButton = new JButton();
    private final JMenu computeMenu = new JMenu();

    public final JMenuItem runItem = new JMenuItem();
    public final JMenuItem runSeriesItem = new JMenuItem();
    public final JMenuItem runOptionsItem = new JMenuItem();
    public final JMenuItem runExportItem = new JMenuItem();

    public final JMenuItem trialRunItem = new JMenuItem();
    public final JMenuItem trialSeriesItem = new JMenuItem();
    public final JMenuItem trialOptionsItem = new JMenuItem();
    public final JMenuItem trialExportItem = new JMenuItem();
    public final JMenuItem trialAuxItem = new JMenuItem();
    public final AbstractButton trialSeriesTool = new JButton();
    public final AbstractButton trialExportTool = new JButton();
    /** The items of the trial's sub-menu, switched with the trial items. */
    public final List<JMenuItem> trialSubItems = new ArrayList<>();

    public final JMenuItem forecastRunItem = new JMenuItem();
    public final JMenuItem forecastSeriesItem = new JMenuItem();
    public final JMenuItem forecastExportItem = new JMenuItem();

    public final JMenuItem depthItem = new JMenuItem();
    public final JMenuItem depthSeriesItem = new JMenuItem();
    public final JMenuItem depthOptionsItem = new JMenuItem();
    public final JMenuItem depthExportItem = new JMenuItem();
    public final JMenuItem depthAuxItem = new JMenuItem();

    public BaseFrame() {
        super();
    }

    /**
     * Readies the window before its layout is built: closing is left to the window's own event
     * handling, and the window takes most of the screen, centered.
     */
    public void initialize() {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        if (!GraphicsEnvironment.isHeadless()) {
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            setSize(new Dimension(screen.width * 3 / 4, screen.height * 3 / 4));
            setLocationRelativeTo(null);
        }
    }

    public AbstractButton getRunButton() {
        return runButton;
    }

    public AbstractButton getStopButton() {
        return stopButton;
    }

    public AbstractButton getResetButton() {
        return resetButton;
    }

    public AbstractButton getComputeMenu() {
        return computeMenu;
    }

    /**
     * After the compute selection changed the compute controls are laid out and drawn again; the
     * run-state helpers have set which of them are enabled.
     */
    public void refreshComputeControls() {
        computeMenu.revalidate();
        runButton.repaint();
        stopButton.repaint();
        resetButton.repaint();
        repaint();
    }
}
