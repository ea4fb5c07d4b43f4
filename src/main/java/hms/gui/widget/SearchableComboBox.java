package hms.gui.widget;

import java.awt.event.ActionListener;
import java.text.Format;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The combo box of the editors. It remembers the item it was loaded with (the original), so
 * {@link #isModified()} tells whether the user picked another one, and typing while it has the
 * focus selects the first item that starts with the typed text.
 * <p>
 * The editors ask for the same things under several names: the selected item as text
 * (getSelectedValue, getSelectedText, getValue, getSelection, getSelected, getSelectedName,
 * getSelectedGrid, selectedValue), the loaded item as text (getText, getUntranslatedName; getChoice,
 * empty when none was loaded), and selecting an item as the loaded one (setValue, selectItem,
 * selectValue, select, selectName, selectGrid, setSelected, setChoice, setSelectedValue,
 * setInitialValue, setOriginalItem, setOriginalValue, setSavedValue, setActionCommandText,
 * setLastSelection, setUntranslatedName). Plain setSelectedItem acts like a
 * user's choice and leaves the original as it is.
 */
public class SearchableComboBox<T> extends JComboBox<T> {

    /** The item shown for "no selection" in lists that offer one. */
    public static final String NONE = "--None--";
    /** The "no gage" item of the gage lists. */
    public static final String NONE_GAGE = NONE;
    /** The empty first item of lists whose entry may be left blank. */
    public static final String BLANK = "";

    /** The first item of the list, selected when a subclass starts on its default. */
    protected T defaultItem;

    private Object originalItem;
    private boolean originalSet;
    private int searchLength;
    private final StringBuilder search = new StringBuilder();
    private long lastKeyTime;

    public SearchableComboBox() {
        super();
        init(0);
    }

    /** A combo whose typed search holds at most {@code searchLength} characters. */
    public SearchableComboBox(int searchLength) {
        super();
        init(searchLength);
    }

    /** A combo for values of the given kind; the items are set afterwards. */
    public SearchableComboBox(Format format) {
        super();
        init(0);
    }

    public SearchableComboBox(T[] items) {
        super(items);
        init(0);
        defaultItem = items.length > 0 ? items[0] : null;
    }

    public SearchableComboBox(Vector<T> items) {
        super(items);
        init(0);
        defaultItem = items.isEmpty() ? null : items.get(0);
    }

    public SearchableComboBox(Collection<? extends T> items) {
        this(new Vector<T>(items));
    }

    private void init(int length) {
        this.searchLength = length;
        setKeySelectionManager((key, model) -> {
            long now = System.currentTimeMillis();
            if (now - lastKeyTime > 1000) {
                search.setLength(0);
            }
            lastKeyTime = now;
            if (searchLength <= 0 || search.length() < searchLength) {
                search.append(Character.toLowerCase(key));
            }
            return indexStartingWith(model, search.toString());
        });
    }

    private static int indexStartingWith(ComboBoxModel<?> model, String text) {
        String lower = text.toLowerCase();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            if (item != null && item.toString().toLowerCase().startsWith(lower)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the first item that starts with the text (ignoring case); no match leaves the
     * selection. The editors call it when they load the model's value into the combo (the
     * diversion table name), so the item it selects becomes the loaded one (the original).
     */
    public void setSearchText(String text) {
        if (text == null) {
            return;
        }
        int index = indexStartingWith(getModel(), text);
        if (index >= 0) {
            setSelectedIndex(index);
            setOriginal(getSelectedItem());
        }
    }

    private boolean replacing;

    /** Replaces the items; the selection stays on the same item when the new list has it. */
    @SuppressWarnings("unchecked")
    public void setItems(Collection<?> items) {
        Object selected = getSelectedItem();
        DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();
        for (Object item : items) {
            model.addElement((T) item);
        }
        setModel(model);
        defaultItem = model.getSize() > 0 ? model.getElementAt(0) : null;
        if (selected != null && model.getIndexOf(selected) >= 0) {
            replacing = true;
            try {
                setSelectedItem(selected);
            } finally {
                replacing = false;
            }
        }
    }

    /** The selection kept by setItems is no user's choice: it fires no action. */
    @Override
    protected void fireActionEvent() {
        if (!replacing) {
            super.fireActionEvent();
        }
    }

    public void setOptions(List<?> items) {
        setItems(items);
    }

    // ---- the selected item as text

    private String selectedString() {
        Object item = getSelectedItem();
        return item == null ? null : item.toString();
    }

    public String getSelectedValue() {
        return selectedString();
    }

    public String getSelectedText() {
        return selectedString();
    }

    public String getValue() {
        return selectedString();
    }

    public String getSelection() {
        return selectedString();
    }

    /**
     * The selected item's text. Generic so that the enum combos (BasinMethodCombo, WetDryCombo,
     * BasinMethodSelectCombo, ...) can override it with their own getSelected returning the enum.
     */
    @SuppressWarnings("unchecked")
    public <R> R getSelected() {
        return (R) selectedString();
    }

    public String getSelectedName() {
        return selectedString();
    }

    /** The item recorded by setChoice (the loaded one); empty when none was loaded. */
    public String getChoice() {
        return originalSet ? Objects.toString(originalItem, "") : "";
    }

    public String getSelectedGrid() {
        return selectedString();
    }

    /** The text of the loaded item (the original); the selected item when none was loaded. */
    public String getText() {
        return originalSet ? getUntranslatedName() : selectedString();
    }

    /** The original item, as loaded. */
    public String getUntranslatedName() {
        return originalItem == null ? null : originalItem.toString();
    }

    /** The item saved as loaded (see setSavedValue). */
    public String getSavedValue() {
        return getUntranslatedName();
    }

    @SuppressWarnings("unchecked")
    public T selectedValue() {
        return (T) getSelectedItem();
    }

    // ---- selecting the loaded item

    /** Selects the item and remembers it as the original, so the combo is not modified. */
    public void selectItem(Object item) {
        setSelectedItem(item);
        setOriginal(item);
    }

    private void setOriginal(Object item) {
        originalItem = item;
        originalSet = true;
    }

    public void setValue(Object item) {
        selectItem(item);
    }

    public void selectValue(Object item) {
        selectItem(item);
    }

    public void select(Object item) {
        selectItem(item);
    }

    public void selectName(String item) {
        selectItem(item);
    }

    public void selectGrid(String item) {
        selectItem(item);
    }

    public void setSelected(String item) {
        selectItem(item);
    }

    public void setChoice(String item) {
        selectItem(item);
    }

    public void setSelectedValue(String item) {
        selectItem(item);
    }

    public void setInitialValue(Object item) {
        selectItem(item);
    }

    public void setOriginalItem(Object item) {
        selectItem(item);
    }

    public void setOriginalValue(Object item) {
        selectItem(item);
    }

    public void setSavedValue(Object item) {
        selectItem(item);
    }

    public void setActionCommandText(String item) {
        selectItem(item);
    }

    public void setLastSelection(String item) {
        selectItem(item);
    }

    public void setUntranslatedName(String item) {
        selectItem(item);
    }

    /** True when the selected item differs from the one the combo was loaded with. */
    public boolean isModified() {
        if (!originalSet) {
            return false;
        }
        return !Objects.equals(originalItem, getSelectedItem());
    }

    /** Selects the original item again. */
    public void undo() {
        if (originalSet) {
            setSelectedItem(originalItem);
        }
    }

    /** Reloads the items from the model; the base combo holds its items itself. */
    public void refresh() {
        repaint();
    }

    /** Detaches the listeners a subclass added to its model; the base combo added none. */
    public void detachListeners() {
    }

    /** Detaches the model listeners and the action listeners added to the combo. */
    public void dispose() {
        detachListeners();
        for (ActionListener l : getActionListeners()) {
            removeActionListener(l);
        }
    }
}
