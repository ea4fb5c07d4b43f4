/*
 * Forwards every kind of change to the max field's document, whether insertion, removal or
 * attribute change, to onMaxChanged. Apply and the modified flag therefore follow each keystroke.
 */
package hms.gui.results.animation;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MaxValueDocListener implements DocumentListener {
    final AnimationSettingsPanel panel;

    MaxValueDocListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.panel.onMaxChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.panel.onMaxChanged();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.panel.onMaxChanged();
    }
}
