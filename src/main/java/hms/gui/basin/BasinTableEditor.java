package hms.gui.basin;

import hms.gui.components.table.BasinTable;
import hms.model.Project;
import hms.model.data.ModelRegistry;

import javax.swing.CellEditor;

/**
 * The table of one gridded method's parameters for every element of a basin (the gridded dynamic
 * surface table). It shows the rows of its {@link BasinEditorContext}; once the model's columns
 * exist, the subclass sets up its renderers and editors in {@link #configureColumns()}, finding
 * the columns by their localized headers. {@link #dispose()} ends an edit in progress; a subclass
 * releases the editors it made after it.
 */
public abstract class BasinTableEditor extends BasinTable {

    /** The open project, read for its unit system (1: U.S. customary, otherwise SI). */
    final Project dataContext;

    protected final BasinEditorContext context;

    protected BasinTableEditor(BasinEditorContext context) {
        super(context.getTableModel());
        this.context = context;
        this.dataContext = ModelRegistry.getProject();
        configureColumns();
    }

    /** Names the table and sets up the renderers and editors of its columns. */
    abstract void configureColumns();

    /** Drops an edit in progress, when the window closes. */
    public void dispose() {
        CellEditor editor = getCellEditor();
        if (editor != null) {
            editor.cancelCellEditing();
        }
    }
}
