package hms.gui.basin;

import hms.gui.components.table.BasinTable;

import javax.swing.table.AbstractTableModel;

/**
 * The table of one method's parameters for every element of a basin (the dynamic canopy and
 * surface tables). It shows the model its {@link PanelOwner} holds; once the model's columns exist,
 * the subclass sets up its renderers and editors in {@link #configureColumns()}, finding the
 * columns by their localized headers, which depend on the unit system of the basin
 * its model lists ({@code dataContext}, the model's owner).
 */
public abstract class BasinTablePanel extends BasinTable {

    /** The model's owner, read for its basin's unit system (1: U.S. customary, otherwise SI). */
    final TableOwner dataContext;

    protected final PanelOwner owner;

    protected BasinTablePanel(PanelOwner owner) {
        super(owner.getTableModel());
        this.owner = owner;
        this.dataContext = ((ElementTableBase) owner.getTableModel()).owner;
        configureColumns();
    }

    /** Names the table and sets up the renderers and editors of its columns. */
    abstract void configureColumns();

    /** Shows the rows again as the model now holds them. */
    public void refresh() {
        if (getModel() instanceof AbstractTableModel model) {
            model.fireTableDataChanged();
        }
        repaint();
    }
}
