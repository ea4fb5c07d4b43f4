/*
 * Validates every item, shows all failure messages together in one modal MessageDialog, and copies
 * to the project's element clipboard only when there are no failures. The project can be given
 * with setProject; otherwise the current one is taken from ModelRegistry on the first execute.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Validation;
import hms.gui.dialog.MessageDialog;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinItem;
import hms.model.data.ModelRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Convenience class for on-thread copying of basin elements to the clipboard. Clears the clipboard
 * if any of the selected elements fails validation.
 */

public class ClipboardCopyTask implements Callable {

    private Basin basin;
    private List<BasinItem> elements;
    private Project project;


    public ClipboardCopyTask(Basin basin, List<BasinItem> elements) {
        this.basin = basin;
        this.elements = elements;
        project = null;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * @return The result of the copy, or -1 if one of the selected elements failed validation or an
     *         error occurred. The element clipboard is cleared when validation fails.
     */
    public Integer execute() throws Exception {
        try {
            if (project == null) {
                project = ModelRegistry.getProject();
            }
            if (validateElements()) {
                // The copy result comes straight from copyElementClipboard; an empty elements list
                // passes validation and is still handed to the copy.
                return project.copyElementClipboard(basin, elements);
            } else {
                project.clearElementClipboard();
                return -1;
            }
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return -1;
    }

    private boolean validateElements() {
        List<String> messages = new ArrayList<String>();
        // Every item is validated even after a failure, so the dialog shows all messages at once
        // rather than stopping at the first.
        for (BasinItem e : elements) {
            Validation v = e.validate();
            if (!v.isValid()) {
                messages.add(v.getMessage());
            }
        }

        if (!messages.isEmpty()) {
            MessageDialog errors = new MessageDialog(messages);
            // The dialog is modal, so execute waits here until the user closes it, and only then
            // clears the clipboard.
            errors.setModal(true);
            errors.setLocationRelativeTo(Hms.hmsFrame());
            errors.setVisible(true);
        }

        return messages.isEmpty();
    }

    /**
     * For java.util.concurrent.Callable interface
     * 
     * @return java.lang.Object The result of {@link #execute()}.
     * @exception Exception
     */
    @Override
    public Object call() throws Exception {
        return execute();
    }

}
