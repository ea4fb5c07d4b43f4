/*
 * Wraps a GridRecord through DataItemAdapter and ignores every notification it receives: each
 * handler has an empty body, and detach does nothing beyond the superclass's own detach.
 */
package hms.model.data;

import hms.ParamRange;
import hms.model.data.grid.DataItemAdapter;

public class ParameterTableAdapter extends DataItemAdapter
{
	public ParameterTableAdapter( GridRecord v_gr )
	{
		super( v_gr );
	}
	
	@Override
	public void detach()
	{
		super.detach();
	}

	public void release() { detach(); }
	
	/**
	 * Replaces the inherited name-change handling with a no-op, so renaming the record triggers
	 * nothing here.
	 */
	@Override
	public void onNameChanged( String v_name )
	{
		;
	}
	
	public void onChangeEvent( GridEntryType v_type )
	{
		;
	}
	
	public void onEntryAdded( String v_entry )
	{
		;
	}
	
	public void onEntryRemoved( String v_entry )
	{
		;
	}
	
	public void onEntryUpdated( String v_elem, String v_entry )
	{
		;
	}
	
	public void onLookupChanged( ParamRange v_range )
	{
		;
	}

	public void onNameChanged2( String v_name )
	{
		;
	}

	public void onValueChanged( String v_value, String v_file )
	{
		;
	}

	public void onPairChanged( String v_value, String v_range )
	{
		;
	}

	public void onChanged()
	{
		;
	}

	public void onFlagChanged( boolean v_flag )
	{}
}
