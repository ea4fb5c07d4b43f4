package hms.gui.chooser;

import hms.IconResources;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A square browse button next to a selector (a combo box, or a panel holding one). A click shows
 * the selector's items in a chooser dialog; the item chosen there is selected in the selector,
 * as if the user had picked it there. The button's tool tip is the dialog's title.
 */
public class ChooserButton extends JButton {

    private final transient Component target;

    public ChooserButton(Component target, String iconKey) {
        super(IconResources.get(iconKey));
        this.target = target;
        addActionListener(e -> choose());
    }

    /** The combo box the button chooses for: the target itself or the first one inside it. */
    protected JComboBox<?> findCombo() {
        return findCombo(target);
    }

    private static JComboBox<?> findCombo(Component c) {
        if (c instanceof JComboBox<?> combo) {
            return combo;
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                JComboBox<?> found = findCombo(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the selector's items and selects the chosen one; nothing happens on cancel. */
    protected void choose() {
        JComboBox<?> combo = findCombo();
        if (combo == null || !combo.isEnabled()) {
            return;
        }
        ComboBoxModel<?> model = combo.getModel();
        Object[] items = new Object[model.getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = model.getElementAt(i);
        }
        if (items.length == 0) {
            return;
        }
        Object chosen = JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(this), null, getToolTipText(),
                JOptionPane.PLAIN_MESSAGE, getIcon(), items, combo.getSelectedItem());
        if (chosen != null) {
            combo.setSelectedItem(chosen);
        }
    }

    /** The button is square, as high as the selector beside it. */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (target != null) {
            int h = target.getPreferredSize().height;
            if (h > 0) {
                return new Dimension(h, h);
            }
        }
        return d;
    }
}
