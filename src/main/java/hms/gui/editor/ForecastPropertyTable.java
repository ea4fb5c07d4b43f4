package hms.gui.editor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import hms.Messages;
import hms.ModelEvent;
import hms.model.forecast.DataRecord;
import hms.model.forecast.ForecastManager;

/**
 * A two-column table of a forecast's properties for the forecast editor: a label and an editable
 * value a row, read from the forecast when made. Apply writes the edited values back and hands the
 * forecast to its manager as changed.
 */
public abstract class ForecastPropertyTable extends JTable
{
    private final DefaultTableModel model;
    private final String[] keys;
    protected DataRecord forecast;
    private ForecastManager manager;

    protected ForecastPropertyTable( DataRecord forecast, ForecastManager manager, String[] keys )
    {
	this.forecast = forecast;
	this.manager = manager;
	this.keys = keys;
	model = new DefaultTableModel( new Object[] { Messages.get( "ForecastEditor_Property" ),
						      Messages.get( "ForecastEditor_Value" ) }, 0 )
	{
	    @Override
	    public boolean isCellEditable( int row, int column )
	    {
		return column == 1;
	    }
	};
	for ( int i = 0; i < keys.length; i++ )
	    model.addRow( new Object[] { Messages.get( keys[i] ), read( i ) } );
	setModel( model );
	getTableHeader().setReorderingAllowed( false );
    }

    /** The forecast's value of row i, as text. */
    protected abstract String read( int row );

    /** Puts the text of row i into the forecast. */
    protected abstract void write( int row, String value );

    /** The value of row i as edited. */
    protected String valueAt( int row )
    {
	Object value = model.getValueAt( row, 1 );
	return value == null ? "" : value.toString().trim();
    }

    /** Ends an edit in progress, keeping its text. */
    public void commitEdits()
    {
	if ( isEditing() )
	    getCellEditor().stopCellEditing();
    }

    /** Writes the edited rows into the forecast and tells the manager it changed. */
    public void applyChanges()
    {
	if ( forecast == null )
	    return;
	for ( int i = 0; i < keys.length; i++ )
	{
	    if ( !valueAt( i ).equals( read( i ) ) )
		write( i, valueAt( i ) );
	}
	for ( int i = 0; i < keys.length; i++ )
	    model.setValueAt( read( i ), i, 1 );
	if ( manager != null )
	    manager.updateForecast( forecast );
    }

    /** For CHANGED: whether a row's value differs from the forecast's. */
    public boolean isModified( ModelEvent event )
    {
	if ( event != ModelEvent.CHANGED || forecast == null )
	    return false;
	for ( int i = 0; i < keys.length; i++ )
	{
	    if ( !valueAt( i ).equals( read( i ) ) )
		return true;
	}
	return false;
    }

    /** Lets go of the forecast and its manager. */
    public void release()
    {
	forecast = null;
	manager = null;
    }
}
