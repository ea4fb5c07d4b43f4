package hms.gui.raster;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The min value field of a {@link RasterSymbologyPanel}: typing in it (while it has the focus, so
 * not when the panel sets a value) shows and enables the min row's Apply and Reset buttons.
 */
class MinValueField extends JTextField {

    MinValueField(RasterSymbologyPanel owner) {
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                edited(owner);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                edited(owner);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                edited(owner);
            }
        });
    }

    private void edited(RasterSymbologyPanel owner) {
        if (isFocusOwner()) {
            owner.minButtonPanel.setExpanded(true);
            MaxValueField.setButtonsEnabled(owner.minButtonPanel, true);
        }
    }
}
