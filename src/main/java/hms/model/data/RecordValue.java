package hms.model.data;

/**
 * The value of one field of a parameter record (the text after "name:" in a basin file block),
 * as a parameter set takes it by record and field name (003's ErosionModelBase.applyRecord).
 */
public class RecordValue
{
	private final String text;

	public RecordValue( String text )
	{
		this.text = text == null ? "" : text.trim();
	}

	public String getText()
	{
		return text;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
