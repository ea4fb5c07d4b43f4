/*
 * Forwards every move and resize of the dialog's frame to updateBounds on the dialog, so any
 * change in position or size is passed on; show and hide events are ignored.
 */
package hms.gui.datasource;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeListener implements ComponentListener {

    final DataSourceDialog dialog;
    
    ResizeListener(DataSourceDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    @Override
    public void componentResized(ComponentEvent ce) {
        dialog.updateBounds();
    }

    @Override
    public void componentMoved(ComponentEvent ce) {
        dialog.updateBounds();    
    }

    @Override
    public void componentShown(ComponentEvent ce) {}

    @Override
    public void componentHidden(ComponentEvent ce) {}; 
    
}
