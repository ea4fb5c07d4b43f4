package hms.model.basin.hydraulics;

import hms.model.data.TableData;

/** A paired-data table a control structure (HydraulicComponent) computes by, held while the structure names it. */
public class TableComponent
{
	private HydraulicComponent owner;
	private TableData data;

	public TableComponent(HydraulicComponent owner, TableData data)
	{
		this.owner = owner;
		this.data = data;
	}

	public TableData getData()
	{
		return data;
	}

	/** Lets go of the table; getData gives null after. */
	public void dispose()
	{
		owner = null;
		data = null;
	}
}
