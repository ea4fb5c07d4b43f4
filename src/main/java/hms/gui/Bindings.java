package hms.gui;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Binds a browse button to the selector beside it: a click shows the selector's items in a
 * chooser dialog titled by the button's tool tip, and the item chosen there is selected in the
 * selector, as if the user had picked it there.
 */
public final class Bindings {

    private Bindings() {
    }

    public static void bind(AbstractButton button, JComboBox<?> selector) {
        button.addActionListener(event -> {
            if (!selector.isEnabled()) {
                return;
            }
            ComboBoxModel<?> model = selector.getModel();
            Object[] items = new Object[model.getSize()];
            for (int i = 0; i < items.length; i++) {
                items[i] = model.getElementAt(i);
            }
            if (items.length == 0) {
                return;
            }
            Object chosen = JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(button), null,
                    button.getToolTipText(), JOptionPane.PLAIN_MESSAGE, button.getIcon(), items,
                    selector.getSelectedItem());
            if (chosen != null) {
                selector.setSelectedItem(chosen);
            }
        });
    }
}
