package hms.gui.results.animation;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The arrow keys step the animation of the toolbar: left one step back, right one step forward
 * (ignored while it plays or while the toolbar is disabled).
 */
class KeyHandler extends KeyAdapter {

    final AnimationToolbar owner;

    KeyHandler(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!this.owner.isEnabled()) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            this.owner.stepBack();
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            this.owner.stepForward();
        }
    }
}
