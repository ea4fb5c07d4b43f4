package hms.gui.components.table;

import java.util.List;

/**
 * Hears a wizard's table: rows activated (double click or Enter on the selected rows) and the
 * activation cleared (the table closed or emptied). Wizards name the methods in several ways;
 * each name passes to the next, so a wizard that implements any one is reached.
 */
public interface WizardListener {

    /** The selected rows (row indices) were activated in the given column. */
    default void rowsActivated(List rows, int column) {
        onRowsChanged(rows, column);
    }

    default void onRowsChanged(List rows, int focus) {
        onNext(rows, focus);
    }

    /** The last of the activation names; a wizard that does not step on activation ignores it. */
    default void onNext(List rows, int focus) {
    }

    default void activationCleared() {
        onClose();
    }

    default void onClose() {
        release();
    }

    /** The last of the clearing names; a wizard with nothing held ignores it. */
    default void release() {
    }
}
