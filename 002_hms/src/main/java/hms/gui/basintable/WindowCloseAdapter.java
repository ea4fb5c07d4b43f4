/*
 * Holds the filter panel, basin proxy and owning dialog so the close cleanup can reach them; the
 * fields are package-visible for CloseWorker.
 */
package hms.gui.basintable;

import hms.gui.basin.discretization.FilterPanel;
import hms.model.basin.BasinModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final FilterPanel adapterFrame;
    final BasinModel basinProxy;
    final BasinCharacteristicsDialog owner;

    WindowCloseAdapter(BasinCharacteristicsDialog owner, FilterPanel filterPanel, BasinModel basinProxy) {
        super();
        this.owner = owner;
        this.adapterFrame = filterPanel;
        this.basinProxy = basinProxy;
    }

    /**
     * Each WINDOW_CLOSING event, whether from the title bar or the dialog's Close button, starts a
     * new CloseWorker.
     */
    public void windowClosing(WindowEvent evt) {
        super.windowClosing(evt);
        // The cleanup runs in the SwingWorker's done step rather than inside this event handler.
        new CloseWorker(this).execute();
    }


}
