/*
 * Keeps the Apply button in step with the frame-rate spinner: Apply is on only while the spinner's
 * value differs from the frame rate held in the settings.
 */
package hms.gui.results.animation;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FrameRateListener implements ChangeListener {
    final AnimationSettingsPanel panel;

    FrameRateListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Object o = this.panel.frameRateSpinner.getValue();
        // A value that is not an Integer leaves Apply as it was.
        if (o instanceof Integer) {
            this.panel.applyButton.setEnabled(((Integer) o).intValue() != this.panel.settings.getFrameRate());
        }
    }
}
