/*
 * Builds a modal calculator dialog in which the user picks a target field, composes an expression
 * and presses Calculate. The field selector sits on top, the expression panel in the middle and
 * the buttons at the bottom; choosing a field relabels the panel. Each Calculate press packs the
 * expression text and the selected field into a ParamRef and fires it as an "expression" property
 * change to listeners added through addChangeListener; Close hides and disposes the dialog.
 */
package hms.gui.expression;

import hms.Hms;
import hms.Messages;
import hms.IconResources;
import hms.expr.ParamRef;
import hms.gui.ViewWindow;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class ExpressionCalculatorDialog implements ViewWindow {

    /**
     * Notifies listeners registered by addChangeListener of each calculated expression, with this
     * object as the event source.
     */
    private final PropertyChangeSupport changes;
    private final ExpressionPanel panel;
    private final FieldSelector selector;
    private final ElementType elementType;
    private final JDialog dialog;

    /**
     * Creates a ExpressionCalculatorDialog instance.
     */
    public ExpressionCalculatorDialog(ElementType elementType, List fields) {

        this.elementType = elementType;
        changes = new PropertyChangeSupport(this);

        dialog = new JDialog();
        dialog.setTitle(Messages.get("Expression_Calculator_Title"));
        // This initial size is replaced by pack() at the end of the constructor, which sizes the
        // dialog to its preferred size.
        dialog.setSize(510, 510);
        dialog.setMinimumSize(new Dimension(470, 0));
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(IconResources.get("Calculate_24").getImage());

        // Modal, so setDialogVisible(true) blocks the calling thread until the dialog is hidden.
        dialog.setModal(true);

        // Monitor for resizing or movement
        dialog.addComponentListener(new DialogResizeListener(this));

        // Saved position
        Point location = getSavedLocation();
        // A saved location, when there is one, overrides the placement relative to the main frame
        // made above.
        if (location != null) {
            dialog.setLocation(location);
        }
        Dimension size = getSavedSize();
        // A saved size becomes the preferred size, which pack() then applies.
        if (size != null) {
            dialog.setPreferredSize(size);
        }

        JPanel top = new JPanel();
        top.setLayout(new BorderLayout());
        Border outer = BorderFactory.createLineBorder(dialog.getBackground(), 5);
        Border inner = null;
        CompoundBorder border = BorderFactory.createCompoundBorder(outer, inner);
        top.setBorder(border);

        selector = new FieldSelector(fields);
        selector.addPropertyChangeListener(event -> {
        });
        top.add(selector, BorderLayout.NORTH);

        panel = new ExpressionPanel(this.elementType);
        top.add(panel, BorderLayout.CENTER);
        // Labels the panel with the first field, matching the combo box, whose model selects its
        // first item; with no fields the label stays blank.
        if (!fields.isEmpty()) {
            String selected = (String) fields.get(0);
            panel.setFieldName(selected);
        }

        // Listen to the Field Selector (e.g. dropdown), and update the field label
        selector.addPropertyChangeListener(e -> panel.setFieldName((String) e.getNewValue()));

        // Buttons for [Calculate] and [Close]
        JPanel buttons = buildButtons();
        top.add(buttons, BorderLayout.SOUTH);
        dialog.add(top);
        dialog.pack();
    }

    private JPanel buildButtons() {
        JPanel el = new JPanel();
        el.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Build the button to start the Calculation
        JButton calc = new JButton(Messages.get("Expression_Calculator_Calculate"));
        // Fired with a null old value, so every press reaches the listeners, even when the
        // expression is unchanged.
        calc.addActionListener(e -> {
            String expression = panel.getExpression();
            ParamRef fieldnumber = ParamRef.builder()
                    .name(expression)
                    .label(selector.selectedField())
                    .build();
            changes.firePropertyChange("expression", null, fieldnumber);
        });

        // Build the Close Button
        JButton cancel = new JButton(Messages.get("Expression_Calculator_Close"));
        // Hides and disposes; with a modal dialog this also releases the caller blocked in
        // setDialogVisible(true).
        cancel.addActionListener(e -> {
            dialog.setVisible(false);
            dialog.dispose();
        });
        el.add(calc);
        el.add(cancel);
        return el;
    }

    @Override
    public Component getComponent() {
        return dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialogVisible(boolean visible) {
        dialog.setVisible(visible);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }
}
