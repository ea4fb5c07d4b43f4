package hms.model.basin.clark;

import hms.model.data.TableData;

/**
 * A percentage curve (paired data) a Clark transform uses, held for that transform: getData gives
 * the table until dispose releases it, after which the holder answers null.
 */
public class PercentageCurve
{
	private final BasinTransform owner;
	private TableData table;

	public PercentageCurve( BasinTransform owner, TableData table )
	{
		this.owner = owner;
		this.table = table;
	}

	public TableData getData()
	{
		return table;
	}

	public void dispose()
	{
		table = null;
	}
}
