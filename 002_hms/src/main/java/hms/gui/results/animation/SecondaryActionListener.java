/*
 * Moves the toolbar's animation controller to its end each time the action it is registered on
 * fires.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {
    final AnimationToolbar owner;

    SecondaryActionListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.owner.animationController.goToEnd();
    }
}
