/*
 * Stops the toolbar's animation controller each time the action it is registered on fires, and
 * does nothing else.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataRefreshListener implements ActionListener {
    final AnimationToolbar owner;

    DataRefreshListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        this.owner.animationController.stop();
    }
}
