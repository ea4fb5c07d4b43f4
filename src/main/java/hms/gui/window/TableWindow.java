/*
 * Lists the records of the given paired data manager that are TableData instances, one row of
 * type, name and units each. Records of other PairedData kinds are left out. Rows are read from
 * the manager on each getRows call, so a refresh shows tables added or removed since.
 */
package hms.gui.window;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import hms.model.data.PairedData;
import hms.model.data.TableData;
import hms.model.data.paired.PairedDataManager;

/** The table window: the project's paired data tables, type, name and units a row. */
public class TableWindow extends DataWindow
{
    private final PairedDataManager tables;

    public TableWindow( PairedDataManager tables )
    {
	this( (Window)null, tables );
    }

    public TableWindow( Frame owner, PairedDataManager tables )
    {
	this( (Window)owner, tables );
    }

    public TableWindow( Dialog owner, PairedDataManager tables )
    {
	this( (Window)owner, tables );
    }

    private TableWindow( Window owner, PairedDataManager tables )
    {
	super( owner, "window.table.title" );
	this.tables = tables;
	build();
    }

    @Override
    protected String[] getColumnKeys()
    {
	return new String[] { "window.column.kind", "window.column.name", "window.column.units" };
    }

    @Override
    protected List<Object[]> getRows()
    {
	List<Object[]> rows = new ArrayList<>();
	// With no TableData records the window shows an empty table rather than failing.
	for ( PairedData table : tables.getAllRecords() )
	    if ( table instanceof TableData )
		rows.add( new Object[] { table.getType(), table.getName(), table.getUnits() } );
	return rows;
    }
}
