/*
 * SwingWorker whose done step calls closeDialog once on the listener's dialog; it returns no
 * result and publishes nothing.
 */
package hms.gui.datasource;

import javax.swing.SwingWorker;

class CloseWorker extends SwingWorker<Void, Void> {

    final CloseListener listener;
    
    CloseWorker(CloseListener listener) {
        super();
        this.listener = listener;
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        return null;
    }

    @Override
    protected void done() {
        listener.dialog.closeDialog();
    }
    
}
