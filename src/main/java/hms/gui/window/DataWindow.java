package hms.gui.window;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import hms.Messages;

/**
 * The base of the side windows the show tasks open: a non-modal window, owned by the main window
 * (or a dialog) when it has one, that lists rows read from its data in a read-only table and
 * reads them again on refresh. It is disposed when closed.
 */
public abstract class DataWindow extends JDialog
{
    private final DefaultTableModel model = new DefaultTableModel()
    {
	@Override
	public boolean isCellEditable( int row, int column )
	{
	    return false;
	}
    };
    private final JTable table = new JTable( model );

    protected DataWindow( Window owner, String titleKey )
    {
	super( owner, Messages.getString( titleKey ), ModalityType.MODELESS );
	setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
	getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );
	setPreferredSize( new Dimension( 520, 360 ) );
    }

    /** Fills the table the first time; subclasses call it once their data is set. */
    protected void build()
    {
	refresh();
	pack();
	setLocationRelativeTo( getOwner() );
    }

    /** The column headings' message keys. */
    protected abstract String[] getColumnKeys();

    /** The rows to show, one array of cell values each. */
    protected abstract List<Object[]> getRows();

    /** Reads the rows from the data again. */
    public void refresh()
    {
	String[] keys = getColumnKeys();
	Object[] headings = new Object[keys.length];
	for ( int i = 0; i < keys.length; i++ )
	    headings[i] = Messages.getString( keys[i] );
	List<Object[]> rows = getRows();
	model.setDataVector( rows.toArray( new Object[0][] ), headings );
    }

    public JTable getTable()
    {
	return table;
    }
}
