/*
 * Keeps the panel's diameter tables in step with the paired-data manager. An event whose type is
 * DIAMETER_PERCENT_TABLE reloads the panel's tables, and removals and renames also rewrite the
 * table name shown in rows. Events of other types are ignored. Each handler catches and ignores
 * NullPointerException, including the one raised once dispose has cleared the panel.
 */
package hms.gui.diameter;

import hms.Messages;
import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

class PairedDataTableListener extends PairedDataEditor
{
	protected ErosionPanel panel;

	final ErosionPanel owner;

	public PairedDataTableListener(ErosionPanel owner, ErosionPanel panel,
			PairedDataManager pdm)
	{
		super(pdm);
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Clearing the panel turns later event handling into a caught NullPointerException with no
		// effect.
		panel = null;
	}

	@Override
	public void dataAdded(PairedDataEvent e)
	{
		try
		{
			if (e.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
			{
				panel.reloadTables();
			}
		}
		catch (NullPointerException ex)
		{
		}
	}

	@Override
	public void dataRemoved(PairedDataEvent e)
	{
		try
		{
			if (e.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
			{
				panel.reloadTables();
				// Rows naming the removed table get the no-name placeholder instead of a name that
				// no longer exists.
				panel.replaceTableName(e.getName(),
						Messages.getString("Global_ErosionMuscle_TableNoName"));
			}
		}
		catch (NullPointerException ex)
		{
		}
	}

	@Override
	public void dataRenamed(String oldId, PairedDataEvent e)
	{
		try
		{
			if (e.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
			{
				panel.reloadTables();
				// Rows showing oldId are switched to the event's new name, after the reload has
				// made that name available.
				panel.replaceTableName(oldId, e.getName());
			}
		}
		catch (NullPointerException ex)
		{
		}
	}
}
