package hms.gui.basin.element;

import hms.Messages;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.function.Function;

import javax.swing.JButton;

/**
 * The row a loss or groundwater editor shows for a parameter whose values are specified per
 * element elsewhere: the parameter's caption (with its units), a button that opens the editor of
 * those values, and a spacer, in the three columns of the editor's layout. Built with
 * {@link #builder()}.
 */
public class ValuesPanel {

    private final LabeledField label;
    private final JButton button;

    protected ValuesPanel(Builder<?> builder) {
        label = new LabeledField(builder.label, true);
        label.setToolTipText(builder.toolTip);
        label.setUnits(builder.units);
        button = new JButton(Messages.getString("ValuesPanel_Edit"));
        button.setToolTipText(builder.toolTip);
        if (builder.action != null) {
            button.addActionListener(builder.action);
        }
    }

    public static Builder<? extends ValuesPanel> builder() {
        return new Builder<>(ValuesPanel::new);
    }

    /** Caption, button and spacer, one per column. */
    public Component[] toComponents() {
        return new Component[] {label, button, ComponentFactory.createSpacer()};
    }

    public Component[] components() {
        return toComponents();
    }

    /** Collects the caption, tool tip, units and button action of the row. */
    public static class Builder<T extends ValuesPanel> {
        private final Function<Builder<T>, T> factory;
        private String label = "";
        private String toolTip;
        private String units;
        private ActionListener action;

        protected Builder(Function<Builder<T>, T> factory) {
            this.factory = factory;
        }

        public Builder<T> label(String label) {
            this.label = label;
            return this;
        }

        public Builder<T> toolTip(String toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        public Builder<T> units(String units) {
            this.units = units;
            return this;
        }

        /** What the button does: open the editor of the specified values. */
        public Builder<T> action(ActionListener action) {
            this.action = action;
            return this;
        }

        public Builder<T> actionListener(ActionListener action) {
            return action(action);
        }

        public T build() {
            return factory.apply(this);
        }
    }
}
