/*
 * Advances the toolbar's animation by one step each time the action it is registered on fires.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateListener implements ActionListener {
    final AnimationToolbar owner;

    UpdateListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.owner.stepForward();
    }
}
