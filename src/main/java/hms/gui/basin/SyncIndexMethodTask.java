/*
 * A Runnable that sets a kinematic reach panel's index method choice and last selection to the
 * localized label of the given method, doing nothing if the panel is already disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.kwave.IndexMethod;

/** Selects the kinematic wave reach's index method in its choice, on the event thread. */
class SyncIndexMethodTask implements Runnable {

    final KinematicReachPanel panel;
    final IndexMethod method;

    SyncIndexMethodTask(KinematicReachPanel panel, IndexMethod method) {
        this.panel = panel;
        this.method = method;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // Any method other than INDEX_CELERITY, including null, maps to the flow label.
        String item = Messages.getString(method == IndexMethod.INDEX_CELERITY ? "HKW_IndexMethod_Celerity"
                : "HKW_IndexMethod_Flow");
        panel.indexMethodBox.setSelectedItem(item);
        panel.indexMethodBox.setLastSelection(item);
    }
}
