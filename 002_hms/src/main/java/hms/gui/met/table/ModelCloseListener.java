package hms.gui.met.table;

import hms.model.met.MetProxy;
import hms.model.met.MetProxyListener;

import javax.swing.SwingUtilities;

/**
 * Responsible for listening for when the meteorology data that is
 * being used to populate this dialog is closed. When the data closes
 * this dialog is disposed.
 */
class ModelCloseListener extends MetProxyListener {
    final SnowParamDialog dialog;

    /**
     * Creates a new ModelCloseListener.
     *
     * @param subject The MetModel that is being watched for changes
     */
    ModelCloseListener(final SnowParamDialog dialog, final MetProxy subject) {
        super(subject);
        this.dialog = dialog;
    }

    @Override
    public void metProxyClosed() {
        // Stop listening first, then dispose; invokeLater puts disposal on the event dispatch
        // thread whichever thread reported the close.
        super.close();
        SwingUtilities.invokeLater(dialog.frame::dispose);
    }
}
