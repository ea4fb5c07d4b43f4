package hms.gui.met.table;

import hms.model.met.MetModel;
import hms.model.met.MetListener;
import hms.model.met.method.MetMethod;
import hms.model.met.snow.SnowMethod;

import javax.swing.SwingUtilities;

/**
 * Responsible for listening for when the method shown by this dialog
 * is replaced while this dialog is open. If so, the dialog closes.
 */
class ModelChangeListener extends MetListener {
    final SnowParamDialog dialog;

    /**
     * Creates a new Snow ModelChangeListener.
     *
     * @param subject The MetModel whose data will be watched
     */
    ModelChangeListener(final SnowParamDialog dialog, final MetModel subject) {
        super(subject);
        this.dialog = dialog;
    }

    @Override
    public void snowMethodChanged(SnowMethod config) {
        // The dialog disposes whenever the new snow method differs from the category it was opened
        // for; an equal method leaves it open.
        if (!config.equals(dialog.params)) {
            SwingUtilities.invokeLater(dialog.frame::dispose);
        }
    }

    @Override
    public void metMethodChanged(MetMethod config)  {
        // Same rule for a met method change; disposal is queued on the event dispatch thread.
        if (!config.equals(dialog.params)) {
            SwingUtilities.invokeLater(dialog.frame::dispose);
        }
    }
}
