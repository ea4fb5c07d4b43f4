package hms.model.basin;

/**
 * Told when a subbasin's identifier, the name the element editor shows, changes: registered with
 * the element when made, it hears the element's renames as onIdChanged until unregistered.
 */
public abstract class IdChangeListener extends BasinElementListener
{
	protected IdChangeListener( Subbasin2 element )
	{
		super( element );
	}

	/** The element was renamed: its identifier is now the new name. */
	@Override
	public void onNameChange( String oldName, String newName )
	{
		onIdChanged( oldName, newName );
	}

	public void onIdChanged( String oldId, String newId )
	{
	}
}
