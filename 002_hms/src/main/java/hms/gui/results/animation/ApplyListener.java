/*
 * Copies every control's value from the settings panel into its AnimationSettings when Apply is
 * pressed. It saves them to the animation file when a path is known, then disables Apply until a
 * control differs from the saved values again.
 */
package hms.gui.results.animation;

import hms.map.spatial.animation.AnimationSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener {
    final AnimationSettingsPanel panel;

    ApplyListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.panel.settings.setMaxValue(this.panel.maxValueField.getValue());
        this.panel.settings.setMinValue(this.panel.minValueField.getValue());

        this.panel.settings.setFrameRate(((Integer) this.panel.frameRateSpinner.getValue()).intValue());
        this.panel.settings.setLoopPlay(this.panel.loopCheckBox.isSelected());

        // With no file path, the new values stay only in the in-memory settings and nothing is
        // written.
        String xmlPath = AnimationSettings.getAnimationFilePath();

        if (xmlPath != null) {
            this.panel.settings.saveSettings(xmlPath);
        }

        this.panel.applyButton.setEnabled(false);
    }
}
