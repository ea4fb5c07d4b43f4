/*
 * Saves the owning dialog's bounds whenever its frame is moved or resized.
 */
package hms.gui.basintable;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ComponentResizeListener implements ComponentListener {
    final BasinCharacteristicsDialog owner;

    ComponentResizeListener(BasinCharacteristicsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent evt) {
        owner.saveBounds();
    }

    @Override
    public void componentMoved(ComponentEvent evt) {
        owner.saveBounds();
    }

    /**
     * Showing and hiding are ignored; only geometry changes trigger a save.
     */
    @Override
    public void componentShown(ComponentEvent evt) {

    }

    @Override
    public void componentHidden(ComponentEvent evt) {

    }

}
