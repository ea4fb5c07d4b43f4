package hms.model.data;

/**
 * Listener of the project's grade curves (the diameter-percent finer tables of the paired data
 * store): registered when made, told when a grade curve is added, removed or renamed. The handlers
 * do nothing here; a subclass overrides those it needs. detach stops the notifications.
 */
public class DataTableListener extends PairedDataEditor
{
	public DataTableListener( ModelRegistry registry )
	{
		super( ModelRegistry.getPointStore() );
	}

	/** Stops the notifications (ModelListener's detach, which dispose also reaches). */
	@Override
	public void detach()
	{
		super.detach();
	}

	@Override
	public void addPairedData( PairedData data )
	{
		if ( isGradeTable( data ) )
			onGradeTableAdded( new GradeTable( data ) );
	}

	@Override
	public void removePairedData( PairedData data )
	{
		if ( isGradeTable( data ) )
			onGradeTableRemoved( new GradeTable( data ) );
	}

	@Override
	public void replacePairedData( String oldPath, PairedData newData )
	{
		if ( isGradeTable( newData ) )
			onGradeTableNameChanged( oldPath, new GradeTable( newData ) );
	}

	private static boolean isGradeTable( PairedData data )
	{
		return data != null && data.getType() == PairedDataType.DIAMETER_PERCENT_TABLE;
	}

	public void onGradeTableAdded( GradeTable table )
	{
	}

	public void onGradeTableRemoved( GradeTable table )
	{
	}

	public void onGradeTableNameChanged( String oldName, GradeTable table )
	{
	}
}
