/*
 * Rechecks the max value when its field loses focus, covering a value the field ends up holding
 * without a document edit being reported. Gaining focus does nothing.
 */
package hms.gui.results.animation;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class MaxValueFocusListener implements FocusListener {
    final AnimationSettingsPanel panel;

    MaxValueFocusListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent event) {
        // no-op
    }

    @Override
    public void focusLost(FocusEvent event) {
        this.panel.onMaxChanged();
    }
}
