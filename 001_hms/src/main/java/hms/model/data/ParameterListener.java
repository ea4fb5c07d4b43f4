/*
 * Watches a ParameterLookupTable from construction onward; its change callbacks do nothing unless
 * a subclass overrides them.
 */
package hms.model.data;

public class ParameterListener
{
	private ParameterLookupTable table;
	public ParameterListener( ParameterLookupTable v_table )
	{
		this.table = v_table;
		// Registration happens inside the constructor, before subclass fields are initialized.
		this.table.addListener( this );
	}

	/**
	 * Stops listening to the table.
	 */
	public void detach()
	{
		
		// Clearing the reference makes repeated detach calls harmless.
		if( this.table != null )
		{
			this.table.removeListener( this );
			this.table = null;
		}
	}

	/**
	 * Called when the table's entries change.
	 */
	   public void onTableChanged()
	{
		;
	}
	/**
	 * Called when the table's units change.
	 * 
	 * @param v_units The new units.
	 */
	public void onUnitsChanged( String v_units )
	{
		;
	}
}
