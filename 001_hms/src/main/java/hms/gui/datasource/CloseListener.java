package hms.gui.datasource;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When the dialog's frame starts closing, passes the dialog shutdown to a CloseWorker, whose done
 * step runs closeDialog on the event dispatch thread.
 */
class CloseListener extends WindowAdapter {

    final DataSourceDialog dialog;
    
    CloseListener(DataSourceDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        // Close the dialog once the worker is done
        new CloseWorker(this).execute();
    }
    
}
