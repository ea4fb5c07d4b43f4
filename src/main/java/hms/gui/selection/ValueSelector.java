package hms.gui.selection;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of values (element names) that shows each value under the name its source gives
 * for the same position.
 */
public class ValueSelector<T> extends JComboBox<T> {

    private final SeriesNameSource names;

    public ValueSelector(SeriesNameSource names) {
        this.names = names;
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                int i = index >= 0 ? index : getSelectedIndex();
                Vector<String> shown = ValueSelector.this.names.getSeriesNames();
                Object text = i >= 0 && i < shown.size() ? shown.get(i) : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    /** Replaces the values, keeping the selected one where it still is one. */
    public void setValues(Vector<T> values) {
        Object selected = getSelectedItem();
        removeAllItems();
        for (T value : values) {
            addItem(value);
        }
        if (selected != null) {
            setSelectedItem(selected);
        }
    }
}
