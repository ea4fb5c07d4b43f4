package hms.model.basin.transform;

import hms.Messages;

/**
 * Whether a transform option is switched off or on.
 * The names shown come from the message bundle under TransformFlag_<constant>.
 */
public enum TransformFlag
{
	OFF,
	ON;

	public String getLabel()
	{
		return Messages.getString( "TransformFlag_" + name() );
	}
}
