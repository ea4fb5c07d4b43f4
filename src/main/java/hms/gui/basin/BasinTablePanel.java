package hms.gui.basin;

import hms.gui.components.table.BasinTable;
import hms.model.Project;
import hms.model.data.ModelRegistry;

import javax.swing.table.AbstractTableModel;

/**
 * The table of one method's parameters for every element of a basin (the dynamic canopy and
 * surface tables). It shows the model its {@link PanelOwner} holds; once the model's columns exist,
 * the subclass sets up its renderers and editors in {@link #configureColumns()}, finding the
 * columns by their localized headers, which depend on the open project's unit system
 * ({@code dataContext}).
 */
public abstract class BasinTablePanel extends BasinTable {

    /** The open project, read for its unit system (1: U.S. customary, otherwise SI). */
    final Project dataContext;

    protected final PanelOwner owner;

    protected BasinTablePanel(PanelOwner owner) {
        super(owner.getTableModel());
        this.owner = owner;
        this.dataContext = ModelRegistry.getProject();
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
