/*
 * Forwards every kind of change to the min field's document, whether insertion, removal or
 * attribute change, to onMinChanged. Apply and the modified flag therefore follow each keystroke.
 */
package hms.gui.results.animation;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MinValueDocListener implements DocumentListener {
    final AnimationSettingsPanel panel;

    MinValueDocListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void insertUpdate(DocumentEvent ev) {
        this.panel.onMinChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent ev) {
        this.panel.onMinChanged();
    }

    @Override
    public void changedUpdate(DocumentEvent ev) {
        this.panel.onMinChanged();
    }

}
