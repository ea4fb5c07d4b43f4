/*
 * Shows a calibration summary for a project in its own window and takes it down again. showSummary
 * builds the title and a fresh CalibrationSummaryPanel for the selected names on the event thread.
 * Closing the window by its close control goes through closeFrame, which cleans up the panel,
 * while close() clears the panel and project later on the event thread. Both paths act only while
 * the frame is visible, remove it from the dialog manager and dispose it.
 */
package hms.gui.results;

import hms.IconResources;
import hms.Hms;
import hms.Messages;
import hms.gui.ProjectDialog;
import hms.gui.ResultsModel;
import hms.model.element.ComponentType;
import hms.model.project.Project3;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CalibrationSummaryFrame extends JFrame implements ResultsModel, ProjectDialog {
    private Project3 project;
    private final List<String> selectedNames;
    private CalibrationSummaryPanel panel;

    public CalibrationSummaryFrame(Project3 project, List<String> selectedNames) {
        setIconImage(IconResources.getIcon("EX_GlobalSummaryTable").getImage());
        setResizable(true);

        // Window events are enabled and the default close does nothing, so WINDOW_CLOSING reaches
        // processWindowEvent and is handled by closeFrame instead of Swing hiding the frame.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.project = project;
        this.selectedNames = selectedNames;
    }

    @Override
    public void processWindowEvent(WindowEvent evt) {
        // All other window events get the normal handling.
        if (evt.getID() == WindowEvent.WINDOW_CLOSING) closeFrame();
        else super.processWindowEvent(evt);
    }
    @Override
    public void close() {
        SwingUtilities.invokeLater(() -> {
            // The visibility check keeps a second close from repeating the teardown.
            if (isVisible()) {
                setVisible(false);

                panel = null;
                project = null;

                Hms.hmsDialogManager().removeDialog((ProjectDialog) this);

                dispose();
            }
        });
    }

    private void closeFrame() {
        if (isVisible()) {
            setVisible(false);

            panel.cleanup();
            panel = null;

            Hms.hmsDialogManager().removeDialog((ProjectDialog) this);

            dispose();
        }
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getHelpId() { return ""; }

    @Override
    public String getIconName() { return ""; }

    @Override
    public String getProjectName() {
        return project.getName();
    }

    @Override
    public ComponentType getProjectType() {
        return project.getType();
    }

    public void showSummary() {
        SwingUtilities.invokeLater(() -> {
            String title;
            // RUN projects get the run title and every other type gets the other title;
            // MessageFormat fills the project name into the chosen pattern.
            if (getProjectType().equals(ComponentType.RUN)) {
                title = Messages.get("CalibSum_RunTitle");
            } else {
                title = Messages.get("CalibSum_ForTitle");
            }

            setTitle(MessageFormat.format(title, project.getName()));

            Container content = getContentPane();
            // Old content is removed first, so calling showSummary again replaces the panel rather
            // than adding a second one.
            content.removeAll();
            panel = new CalibrationSummaryPanel(this, project, selectedNames);
            content.add(panel);

            setSize(650,400);

            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
