package hms.gui;

import javax.swing.AbstractButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Ties a browse or calculator button to the field it fills: the button is enabled exactly when
 * the field is, and a field without a tool tip of its own shows its whole text as tool tip
 * (paths are often longer than the field).
 */
public final class Tooltips {

    private Tooltips() {
    }

    public static void attach(AbstractButton button, JTextComponent field) {
        button.setEnabled(field.isEnabled());
        field.addPropertyChangeListener("enabled", e -> button.setEnabled(field.isEnabled()));
        if (field.getToolTipText() != null) {
            return;
        }
        showText(field);
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                showText(field);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                showText(field);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showText(field);
            }
        });
    }

    public static void link(AbstractButton button, JTextComponent field) {
        attach(button, field);
    }

    private static void showText(JTextComponent field) {
        String text = field.getText();
        field.setToolTipText(text == null || text.isEmpty() ? null : text);
    }
}
