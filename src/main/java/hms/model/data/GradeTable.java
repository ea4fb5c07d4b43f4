package hms.model.data;

/**
 * A grade curve of the project's paired data (a diameter-percent finer table), as the sediment
 * editors are told of it when it is added, removed or renamed.
 */
public class GradeTable
{
	private final PairedData data;

	public GradeTable( PairedData data )
	{
		this.data = data;
	}

	public String getName()
	{
		return data.getName();
	}

	/** The paired data record of the curve. */
	public PairedData getData()
	{
		return data;
	}
}
