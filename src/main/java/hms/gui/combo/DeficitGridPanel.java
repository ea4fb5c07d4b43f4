package hms.gui.combo;

import hms.Quantities;
import hms.model.data.GridType;

/**
 * The grid chooser of the loss and groundwater editors: the grids of one content type, with the
 * "none" entry first, as {@link GridCombo} lists them. The grid name reads back as null when
 * "none" is selected, and an empty or null name selects "none".
 */
@SuppressWarnings("serial")
public class DeficitGridPanel extends GridCombo {

    public DeficitGridPanel(GridType contentType) {
        super(contentType);
    }

    /** The grids of the type of the same name as the quantity (percolation rate, storage ...). */
    public DeficitGridPanel(Quantities quantity) {
        this(GridType.valueOf(quantity.name()));
    }

    /** Selects the named grid as the loaded one; null or empty selects "none". */
    @SuppressWarnings("unchecked")
    public void setGridName(String name) {
        selectItem(name == null || name.isEmpty() ? getItemAt(0) : name);
    }

    /** The selected grid, or null when "none" (the first entry) is selected. */
    public String getGridName() {
        return getSelectedIndex() <= 0 ? null : getSelection();
    }

    public void setGrid(String name) {
        setGridName(name);
    }

    public String getGrid() {
        return getGridName();
    }

    /** Stops following the grid store and drops the action listeners. */
    @Override
    public void dispose() {
        release();
        super.dispose();
    }
}
