package hms.map.layer;

import hms.Messages;

/**
 * The kinds of layer a basin map draws: background maps, elements and gridded results.
 * The names shown come from the message bundle under LayerType_<constant>.
 */
public enum LayerType
{
	BACKGROUND,
	ELEMENTS,
	GRID;

	public String getLabel()
	{
		return Messages.getString( "LayerType_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}
}
