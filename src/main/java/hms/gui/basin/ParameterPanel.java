package hms.gui.basin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import hms.Category;
import hms.ParamRange;
import hms.gui.widgets.LabeledField;
import hms.model.basin.BasinElement4;

/**
 * A tab of the element editor that edits values of its element: one row per value (its name and
 * a field or a choice), loaded from the element and written back by applyChanges when the value
 * was changed. The rows are given by the tab (addField, addChoice); a tab that edits the rows of
 * another panel puts that panel in (addPanel) and hands its steps over. updateState enables or
 * disables the fields; refresh loads them again.
 */
@SuppressWarnings("serial")
public abstract class ParameterPanel extends BasePanel {

    /** Set once the tab is deactivated; updates queued before then do nothing. */
    protected boolean disposed;

    private final JPanel rowsPanel = new JPanel(new GridBagLayout());
    private final List<Row> rows = new ArrayList<>();
    private int rowCount;
    /** The steps of panels whose rows this tab shows (addRows): their writes and releases. */
    private final List<Runnable> panelApplies = new ArrayList<>();
    private final List<Runnable> panelReleases = new ArrayList<>();
    /** The element whose values the tab edits; it is told of a change once the tab wrote one. */
    private BasinElement4 edited;
    /** Hears the element's changes: a change made elsewhere reloads the fields (ParamValueListener). */
    private ParamValueListener valueListener;
    /** What each field was last loaded with: a field that differs holds what the user typed. */
    private final Map<JComponent, Object> loaded = new HashMap<>();
    /** Set while the window reloads its tabs after writing them (updateChanges): every field is loaded. */
    private boolean reloadAll;

    /** A value of the element: its field, how it is read and how it is written. */
    private record Row(JComponent field, Supplier<Object> get, Function<Object, Integer> set, String shown) {
    }

    protected ParameterPanel() {
        super();
        setLayout(new BorderLayout());
        add(rowsPanel, BorderLayout.NORTH);
    }

    /**
     * Adds a row with a text field showing the value that get reads; applyChanges hands a changed
     * text to set, which answers a negative status when it does not take it.
     */
    protected JTextField addField(String name, Supplier<String> get, Function<String, Integer> set) {
        return addField(name, null, get, set);
    }

    /** As addField, with the units of the value after its name ("Length (FT)"), as the reservoir editors label them. */
    protected JTextField addField(String name, String units, Supplier<String> get, Function<String, Integer> set) {
        JTextField field = new JTextField(12);
        String text = Objects.toString(get.get(), "");
        field.setText(text);
        loaded.put(field, text);
        rows.add(new Row(field, () -> Objects.toString(get.get(), ""), value -> set.apply((String) value), name));
        LabeledField label = new LabeledField(name);
        label.setUnits(units);
        addRow(units == null ? new JLabel(name) : label, field);
        return field;
    }

    /** Adds a row with a choice among the items; applyChanges hands a changed choice to set. */
    protected <T> JComboBox<T> addChoice(String name, T[] items, Supplier<T> get, Consumer<T> set) {
        return addChoice(name, new JComboBox<>(items), get, set);
    }

    /** As addChoice, in a combo of the tab's own that holds the items. */
    protected <T> JComboBox<T> addChoice(String name, JComboBox<T> box, Supplier<T> get, Consumer<T> set) {
        box.setSelectedItem(get.get());
        loaded.put(box, box.getSelectedItem());
        rows.add(new Row(box, () -> get.get(), value -> {
            @SuppressWarnings("unchecked")
            T item = (T) value;
            set.accept(item);
            return 0;
        }, name));
        addRow(new JLabel(name), box);
        return box;
    }

    /** Adds a component across the row (another panel whose rows this tab shows). */
    protected void addPanel(Component panel) {
        GridBagConstraints gc = constraints(0, rowCount++);
        gc.gridwidth = 2;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        rowsPanel.add(panel, gc);
    }

    /**
     * Shows the rows of another panel, which hands them over as components in threes (label,
     * field, filler) and asks through refresh for them to be laid out again; apply writes its
     * fields and release detaches it.
     */
    protected void addRows(Supplier<Component[]> panelRows, Consumer<PropertyChangeListener> refresh,
            Runnable apply, Runnable release) {
        JPanel panel = new JPanel(new GridBagLayout());
        Runnable layout = () -> {
            panel.removeAll();
            Component[] components = panelRows.get();
            for (int i = 0; i < components.length; i++) {
                GridBagConstraints gc = constraints(i % 3, i / 3);
                gc.weightx = gc.gridx == 1 ? 1.0 : 0.0;
                gc.fill = gc.gridx == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
                panel.add(components[i], gc);
            }
            panel.revalidate();
            panel.repaint();
        };
        layout.run();
        refresh.accept(e -> layout.run());
        addPanel(panel);
        panelApplies.add(apply);
        panelReleases.add(release);
    }

    /** Hands the tab's write and release over to a panel added whole (addPanel) that has its own. */
    protected void addApply(Runnable apply, Runnable release) {
        panelApplies.add(apply);
        panelReleases.add(release);
    }

    private void addRow(JLabel label, JComponent field) {
        label.setLabelFor(field);
        rowsPanel.add(label, constraints(0, rowCount));
        GridBagConstraints gc = constraints(1, rowCount++);
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        rowsPanel.add(field, gc);
    }

    private static GridBagConstraints constraints(int x, int y) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = x;
        gc.gridy = y;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(3, 5, 3, 5);
        return gc;
    }

    /** The element told of the changes this tab writes (componentChanged). */
    protected void setEdited(BasinElement4 element) {
        this.edited = element;
        if (valueListener != null) {
            valueListener.dispose();
        }
        valueListener = element == null ? null : new ParamValueListener(this, this, element);
    }

    /**
     * Writes a typed number through set: -1 (nothing written) when the text is no number, 0 when
     * it is empty (the value stays) or written.
     */
    protected static int setNumber(String text, DoubleConsumer set) {
        if (text == null || text.isBlank()) {
            return 0;
        }
        try {
            set.accept(Double.parseDouble(text.trim()));
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The text of a bounded value as a field shows it: empty when it has none. */
    protected static String valueText(ParamRange range) {
        return range == null || !range.hasValue() ? "" : range.toString();
    }

    /** The field of the named row; null when there is none. */
    public JComponent getField(String name) {
        return rows.stream().filter(r -> r.shown().equals(name)).map(Row::field).findFirst().orElse(null);
    }

    /** The names of the rows, in order. */
    public List<String> getRowNames() {
        return rows.stream().map(Row::shown).toList();
    }

    /**
     * Whether a field differs from what it was last loaded with (the user's edit); a tab showing
     * another panel's rows (addRows, addApply) is taken as holding edits, as that panel tells none.
     */
    @Override
    public boolean isModified(Category category) {
        return !panelApplies.isEmpty() || rows.stream().anyMatch(row -> !Objects.equals(loaded.get(row.field()),
                row.field() instanceof JTextField text ? text.getText() : ((JComboBox<?>) row.field()).getSelectedItem()));
    }

    /** Writes each changed value into the element; false when a value was not taken. */
    @Override
    public boolean apply() {
        boolean taken = true;
        boolean changed = false;
        for (Row row : rows) {
            Object value = row.field() instanceof JTextField text ? text.getText().trim()
                    : ((JComboBox<?>) row.field()).getSelectedItem();
            if (!Objects.equals(value, row.get().get())) {
                changed = true;
                if (row.set().apply(value) < 0) {
                    taken = false;
                    continue;
                }
            }
            // written: the field no longer holds an edit of the user's
            loaded.put(row.field(), row.field() instanceof JTextField text ? text.getText() : value);
        }
        if (!panelApplies.isEmpty()) {
            panelApplies.forEach(Runnable::run);
            changed = true;
        }
        if (changed && edited != null) {
            edited.componentChanged();
        }
        return taken;
    }

    /**
     * Loads the fields again from the element; a change of the element heard while the user edits
     * (ParamValueListener) keeps the fields the user changed and has not yet applied.
     */
    @Override
    public void refresh() {
        if (disposed) {
            return;
        }
        if (!reloadAll && !SwingUtilities.isEventDispatchThread()) {
            // a change heard off the event thread (a compute) is shown on it
            SwingUtilities.invokeLater(this::refresh);
            return;
        }
        for (Row row : rows) {
            Object shown = row.field() instanceof JTextField text ? text.getText()
                    : ((JComboBox<?>) row.field()).getSelectedItem();
            if (!reloadAll && !Objects.equals(shown, loaded.get(row.field()))) {
                continue;
            }
            loaded.put(row.field(), row.get().get());
            if (row.field() instanceof JTextField text) {
                text.setText((String) row.get().get());
            } else if (!Objects.equals(((JComboBox<?>) row.field()).getSelectedItem(), row.get().get())) {
                // an unchanged choice is not chosen again (a choice tells the window to make the tabs anew)
                ((JComboBox<?>) row.field()).setSelectedItem(row.get().get());
            }
        }
    }

    /** The window reloads its tabs after writing them all: every field shows the element's value. */
    @Override
    public void updateChanges() {
        reloadAll = true;
        try {
            super.updateChanges();
        } finally {
            reloadAll = false;
        }
    }

    /** Enables or disables the fields (a locked or read-only element is not edited). */
    public void updateState(boolean enabled) {
        rows.forEach(r -> r.field().setEnabled(enabled));
    }

    @Override
    public void dispose() {
        if (!disposed) {
            panelReleases.forEach(Runnable::run);
            if (valueListener != null) {
                valueListener.dispose();
                valueListener = null;
            }
        }
        disposed = true;
    }
}
