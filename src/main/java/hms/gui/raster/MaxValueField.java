package hms.gui.raster;

import hms.gui.toggle.TogglePanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The max value field of a {@link RasterSymbologyPanel}: typing in it (while it has the focus, so
 * not when the panel sets a value) shows and enables the max row's Apply and Reset buttons.
 */
class MaxValueField extends JTextField {

    MaxValueField(RasterSymbologyPanel owner) {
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
            owner.maxButtonPanel.setExpanded(true);
            setButtonsEnabled(owner.maxButtonPanel, true);
        }
    }

    /** Enables or disables the buttons of the toggle panel's content (not its arrow). */
    static void setButtonsEnabled(TogglePanel panel, boolean enabled) {
        for (AbstractButton button : contentButtons(panel)) {
            button.setEnabled(enabled);
        }
    }

    /** Whether an Apply or Reset button of the toggle panel is enabled: an edit waits to be applied. */
    static boolean hasPendingEdit(TogglePanel panel) {
        return contentButtons(panel).stream().anyMatch(AbstractButton::isEnabled);
    }

    private static List<AbstractButton> contentButtons(TogglePanel panel) {
        List<AbstractButton> buttons = new ArrayList<>();
        for (Component component : panel.getComponents()) {
            if (component instanceof Container content && !(component instanceof AbstractButton)) {
                for (Component child : content.getComponents()) {
                    if (child instanceof AbstractButton button) {
                        buttons.add(button);
                    }
                }
            }
        }
        return buttons;
    }
}
