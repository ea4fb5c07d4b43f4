package hms.model.data;

/**
 * Listener of the paired-data store (a DataDocument): registered when made, told when a table is
 * added, removed or renamed, until dispose. The handlers do nothing here; a subclass overrides
 * those it needs.
 */
public class DataDocumentListener extends PairedDataEditor
{
	public DataDocumentListener( DataDocument data )
	{
		super( (hms.model.data.paired.PairedDataManager)data );
	}

	@Override
	public void addPairedData( PairedData data )
	{
		if ( data instanceof DataTable table )
			tableAdded( table );
	}

	@Override
	public void removePairedData( PairedData data )
	{
		if ( data instanceof DataTable table )
			tableRemoved( table );
	}

	@Override
	public void replacePairedData( String oldPath, PairedData data )
	{
		if ( data instanceof DataTable table )
			tableRenamed( table.getName(), table );
	}

	public void tableAdded( DataTable table ) {}
	public void tableRemoved( DataTable table ) {}
	/** The table was renamed to the name. */
	public void tableRenamed( String name, DataTable table ) {}
}
