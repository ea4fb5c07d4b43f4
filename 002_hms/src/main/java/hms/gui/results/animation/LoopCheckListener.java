/*
 * Enables Apply while the loop check box differs from the saved loop setting, and disables it
 * again once they match, as after a second click.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoopCheckListener implements ActionListener {
    final AnimationSettingsPanel panel;

    LoopCheckListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.panel.applyButton.setEnabled(this.panel.loopCheckBox.isSelected() != this.panel.settings.isLoopPlay());
    }
}
