/*
 * Listens for element changes and refreshes each MUSLE element through the panel, either the
 * owner's initially selected ids or all MUSLE elements, depending on the owner's selection mode.
 * Any NullPointerException is caught and ignored. This covers a mode that matches neither branch,
 * which leaves the list null, and a panel cleared by dispose.
 */
package hms.gui.diameter;

import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ElementListener;
import hms.model.basin.erosion.ElementSelectionContext;
import hms.model.basin.erosion.ErosionMethod;
import java.util.List;

class MuscleElementSelector extends ElementListener
{
	protected ErosionPanel panel;

	final ErosionPanel owner;

	public MuscleElementSelector(ErosionPanel owner, ErosionPanel panel,
			ElementSelectionContext selectionContext)
	{
		super(selectionContext);
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// After this, a call to refreshElement hits a null panel, and elementChanged swallows the
		// resulting exception.
		panel = null;
	}

	@Override
	public void elementChanged(String elementName)
	{
		try
		{
			// The elementName argument is not used; every element in the chosen list is refreshed.
			List l = null;

			if (owner.selectionMode.equals(SelectionMode.INITIAL_SELECTION))
			{
				l = owner.model.getSelectedElements(owner.selectedIds, ErosionMethod.MUSLE);
			}
			else if (owner.selectionMode.equals(SelectionMode.ALL_ELEMENTS))
			{
				l = owner.model.getAllElements(ErosionMethod.MUSLE);
			}

			int s = l.size();

			for (int i = 0; i < s; i++)
			{
				Subbasin2 o = (Subbasin2) l.get(i);
				panel.refreshElement(o.getName());
			}
		}
		catch (NullPointerException e)
		{
		}
	}
}
