/*
 * Editor for a method with no inputs: it shows no components, never reports a change, and its
 * apply and dispose do nothing.
 */
package hms.gui.reservoir.editor;

import java.awt.Component;

class EmptyPanel extends SedimentMethodEditor
{
	@Override
	public void dispose()
	{
		//nothing to detach
	}

	@Override
	public Component[] getInputComponents()
	{
		return new Component[0];
	}

	@Override
	public boolean isModified()
	{
		return false;
	}

	@Override
	public void apply()
	{
		//nothing to do
	}
}
