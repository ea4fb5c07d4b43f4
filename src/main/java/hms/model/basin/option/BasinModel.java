package hms.model.basin.option;

import hms.Messages;

/**
 * The basin-model options 003 lists: --None-- or specified.
 * The names shown come from the message bundle under BasinModel_<constant>.
 */
public enum BasinModel
{
	NONE( "--None--" ),
	SPECIFIED;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	BasinModel()
	{
		this( null );
	}

	BasinModel( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "BasinModel_" + name() );
	}
}
