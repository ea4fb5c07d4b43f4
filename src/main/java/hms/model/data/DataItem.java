package hms.model.data;

/**
 * One data item an element uses, by name and type (a GageType or PairedDataType), with the item
 * itself (a DataGage or a paired-data table) when the element could reach it. Its kind tells what
 * it holds; BasinElement4.latestDataTime also reads grid entries (code 2).
 */
public class DataItem
{
	/** What an item holds: code 0 a gage, 1 paired data, 2 a grid entry. */
	public enum Kind
	{
		GAGE( 0 ),
		PAIRED_DATA( 1 ),
		GRID( 2 );

		private final int code;

		Kind( int code )
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}
	}

	private final DataList owner;
	private final String name;
	private final Object type;
	private final Kind kind;
	private final Object data;

	public DataItem( DataList owner, String name, GageType type )
	{
		this( owner, name, type, Kind.GAGE, null );
	}

	public DataItem( DataList owner, String name, GageType type, DataGage gage )
	{
		this( owner, name, type, Kind.GAGE, gage );
	}

	public DataItem( DataList owner, String name, PairedDataType type )
	{
		this( owner, name, type, Kind.PAIRED_DATA, null );
	}

	public DataItem( DataList owner, String name, PairedDataType type, PairedDataEvent table )
	{
		this( owner, name, type, Kind.PAIRED_DATA, table );
	}

	private DataItem( DataList owner, String name, Object type, Kind kind, Object data )
	{
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.kind = kind;
		this.data = data;
	}

	public DataList getOwner()
	{
		return owner;
	}

	public String getName()
	{
		return name;
	}

	/** The GageType or PairedDataType of the item. */
	public Object getType()
	{
		return type;
	}

	public Kind getKind()
	{
		return kind;
	}

	/** The item itself, or null when the element could not reach it. */
	public Object getData()
	{
		return data;
	}
}
