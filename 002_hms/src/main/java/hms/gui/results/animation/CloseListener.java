/*
 * Hides the dialog that hosts the settings panel when Close is pressed. The dialog is only hidden,
 * not disposed, and nothing is applied or saved.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {
    final AnimationSettingsPanel panel;

    CloseListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.panel.dialog.setVisible(false);
    }
}
