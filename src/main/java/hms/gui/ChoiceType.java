package hms.gui;

import hms.Messages;

/**
 * How many items a chooser lets the user pick: one or several.
 * The names shown come from the message bundle under ChoiceType_<constant>.
 */
public enum ChoiceType
{
	SINGLE,
	MULTIPLE;

	@Override
	public String toString()
	{
		return Messages.getString( "ChoiceType_" + name() );
	}
}
