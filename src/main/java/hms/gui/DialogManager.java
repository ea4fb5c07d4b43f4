package hms.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Keeps the program's open dialogs and view windows (Hms.hmsDialogManager()). Basin tables and
 * editors register while they are shown (register/unregister), other project dialogs are added
 * and removed (addDialog/removeDialog); the main window closes them when the basin, the map or
 * the project changes, and hides and shows them with itself. Batch work (several items applied or
 * loaded at once) and a running compute set flags that the dialogs read.
 */
public class DialogManager {

    private final List<Object> basinDialogs = new ArrayList<>();
    private final List<Object> projectDialogs = new ArrayList<>();
    private final List<Object> mapDialogs = new ArrayList<>();
    private Frame owner;
    private boolean batchMode;
    private boolean busy;
    private boolean computeRequested;

    public DialogManager() {
    }

    /** The main window, owner of the dialogs. */
    public void setOwner(Frame owner) {
        this.owner = owner;
    }

    /** A basin-bound view (table, editor) is open. */
    public void register(Object view) {
        if (view != null && !basinDialogs.contains(view)) {
            basinDialogs.add(view);
        }
    }

    public void unregister(Object view) {
        basinDialogs.remove(view);
    }

    /** A project dialog is open. */
    public void addDialog(Object dialog) {
        if (dialog != null && !projectDialogs.contains(dialog)) {
            projectDialogs.add(dialog);
        }
    }

    public void removeDialog(Object dialog) {
        projectDialogs.remove(dialog);
        basinDialogs.remove(dialog);
        mapDialogs.remove(dialog);
    }

    /** A dialog opened on the map (import, export, georeference) is open. */
    public void addMapDialog(Object dialog) {
        if (dialog != null && !mapDialogs.contains(dialog)) {
            mapDialogs.add(dialog);
        }
    }

    /** The single modeless dialog of the map closed itself. */
    public void dialogClosed() {
        mapDialogs.removeIf(d -> !isShowing(d));
    }

    public void exportWizardClosed() {
        dialogClosed();
    }

    public void forecastEditorClosed() {
        projectDialogs.removeIf(d -> !isShowing(d));
    }

    /** The basin changed: its tables and editors close. */
    public void closeBasinDialogs() {
        closeAll(basinDialogs);
    }

    /** The map changed: the dialogs opened on it close. */
    public void closeMapDialogs() {
        closeAll(mapDialogs);
    }

    /** The project changed: every dialog closes. */
    public void closeProjectDialogs() {
        closeAll(mapDialogs);
        closeAll(basinDialogs);
        closeAll(projectDialogs);
    }

    /** Hides or shows the open dialogs with the main window. */
    public void setDialogsVisible(boolean visible) {
        for (List<Object> list : List.of(basinDialogs, projectDialogs, mapDialogs)) {
            for (Object d : new ArrayList<>(list)) {
                Component c = windowOf(d);
                if (c != null) {
                    c.setVisible(visible);
                }
            }
        }
    }

    /** Brings a registered view to the front. */
    public void show(Object view) {
        Component c = windowOf(view);
        if (c instanceof Window w) {
            w.setVisible(true);
            w.toFront();
        } else if (c instanceof JInternalFrame f) {
            f.setVisible(true);
            f.toFront();
        }
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /** Work runs that the user waits for: the main window shows the wait cursor meanwhile. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (owner != null) {
            Cursor cursor = busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
            SwingUtilities.invokeLater(() -> owner.setCursor(cursor));
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setComputeRequested(boolean computeRequested) {
        this.computeRequested = computeRequested;
    }

    public boolean isComputeRequested() {
        return computeRequested;
    }

    private static boolean isShowing(Object d) {
        Component c = windowOf(d);
        return c != null && c.isShowing();
    }

    /** The window of a dialog: itself, the window of its component, or its internal frame. */
    private static Component windowOf(Object d) {
        Component c = null;
        if (d instanceof WindowAware aware) {
            c = aware.getComponent();
        } else if (d instanceof Component comp) {
            c = comp;
        }
        if (c == null || c instanceof Window || c instanceof JInternalFrame) {
            return c;
        }
        JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
        return frame != null ? frame : SwingUtilities.getWindowAncestor(c);
    }

    private static void closeAll(List<Object> list) {
        List<Object> open = new ArrayList<>(list);
        list.clear();
        for (Object d : open) {
            Component c = windowOf(d);
            if (c instanceof Window w) {
                w.setVisible(false);
                w.dispose();
            } else if (c instanceof JInternalFrame f) {
                f.setVisible(false);
                f.dispose();
            }
        }
    }
}
