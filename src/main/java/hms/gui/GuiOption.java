package hms.gui;

import hms.Messages;

/**
 * A yes or no choice.
 * The names shown come from the message bundle under GuiOption_<constant>.
 */
public enum GuiOption
{
	NO,
	YES;

	@Override
	public String toString()
	{
		return Messages.getString( "GuiOption_" + name() );
	}
}
