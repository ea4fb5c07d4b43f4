package hms.gui.results.animation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A press on the variable combo lists the variables of the current results again before it opens,
 * so variables of a compute that ended since are offered.
 */
class ComboMouseListener extends MouseAdapter {

    final AnimationToolbar owner;

    ComboMouseListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (this.owner.variableCombo.isEnabled()) {
            this.owner.refreshComboItems();
        }
    }
}
