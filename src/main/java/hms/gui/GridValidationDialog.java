/*
 * Runs a grid checker's validate on a SwingWorker and shows its reports in a read-only text area
 * under a progress bar. The checker's property events arrive on the worker thread, and
 * onCheckerEvent and addMessage move every window change onto the event thread. When the worker
 * ends, done calls finish, which reads the boolean result, disables Cancel and appends the valid
 * or invalid line. Cancel only asks the checker to stop and adds a note, so the worker's result
 * still decides the final line.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.model.data.gridcheck.GridChecker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Checks one grid in the background and shows what the check finds (the explorer's validate grid
 * action): each error the checker reports is listed, its progress moves the bar, and when the
 * check ends a line tells whether the grid is valid. Cancel asks the checker to stop; Close closes
 * the window.
 */
public class GridValidationDialog extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(GridValidationDialog.class.getName());

    private final GridChecker checker;
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JTextArea messageArea = new JTextArea(15, 60);
    private final JButton cancelButton = new JButton(Messages.getString("Global_Cancel"));
    private final JButton closeButton = new JButton(Messages.getString("Global_Close"));
    /** Runs the check; its result is whether the grid is valid. */
    final SwingWorker<Boolean, Void> worker;

    public GridValidationDialog(GridChecker checker) {
        super(Hms.hmsFrame());
        this.checker = checker;
        setTitle(MessageFormat.format(Messages.getString("GridValidation_Title"), checker.getName()));
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        progressBar.setStringPainted(true);

        // Cancel is disabled first, so a second click cannot call the checker's cancel again.
        cancelButton.addActionListener(e -> {
            cancelButton.setEnabled(false);
            checker.cancel();
            addMessage(Messages.getString("GridValidation_Cancelled"));
        });
        closeButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(cancelButton);
        buttons.add(closeButton);
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(progressBar, BorderLayout.NORTH);
        panel.add(new JScrollPane(messageArea), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getOwner());

        // The listener is registered before execute, so events from the very start of validate
        // still reach the window.
        checker.addListener(this::onCheckerEvent);
        worker = new SwingWorker<>() {
            @Override
            protected Boolean doInBackground() {
                return checker.validate();
            }

            @Override
            protected void done() {
                finish();
            }
        };
        // The dialog is modeless, so this returns at once, and the window is already on screen
        // when the worker starts reporting.
        setVisible(true);
        worker.execute();
    }

    /** The checker reports on the worker thread; the window is changed on the event thread. */
    private void onCheckerEvent(PropertyChangeEvent event) {
        Object value = event.getNewValue();
        // A progress event whose value is not an Integer is ignored, as is any property name other
        // than progress or error. An error with a null value shows as the text null.
        if ("progress".equals(event.getPropertyName()) && value instanceof Integer percent) {
            SwingUtilities.invokeLater(() -> progressBar.setValue(percent));
        } else if ("error".equals(event.getPropertyName())) {
            addMessage(String.valueOf(value));
        }
    }

    private void addMessage(String message) {
        // A call from the worker thread re-posts itself to the event thread and returns, so the
        // text area is only changed there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> addMessage(message));
            return;
        }
        // A line break goes between messages, never before the first: adding A and then B gives A,
        // a line break, then B.
        if (messageArea.getDocument().getLength() > 0) {
            messageArea.append("\n");
        }
        messageArea.append(message);
    }

    private void finish() {
        cancelButton.setEnabled(false);
        // This stays false when the wait is interrupted or validate threw, so such a check ends
        // with the invalid line.
        boolean valid = false;
        try {
            valid = worker.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the event thread still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            // The thrown cause's message is listed before the verdict. A cause without a message
            // shows as null.
            addMessage(String.valueOf(e.getCause().getMessage()));
        }
        // The bar is filled whatever the outcome, even for a cancelled or failed check.
        progressBar.setValue(100);
        String key = valid ? "GridValidation_Valid" : "GridValidation_Invalid";
        addMessage(MessageFormat.format(Messages.getString(key), checker.getName()));
    }

    /** The lines shown, one a line. */
    public String getMessages() {
        // The lines come back separated by single line breaks, in the order addMessage appended
        // them.
        return messageArea.getText();
    }
}
