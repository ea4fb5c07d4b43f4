package hms.model.data;

/**
 * A component's reference to one data item by name and type: a GageType, GridType or
 * PairedDataType, with the item itself when the component has already found it. It belongs to the
 * DataSet it was made for and leaves that set on release.
 */
public class DataReference {
	private DataSet owner;
	private final String name;
	private final Object type;
	private Object item;

	public DataReference(DataSet owner, String name, Object type) {
		this(owner, name, type, null);
	}

	public DataReference(DataSet owner, String name, Object type, Object item) {
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.item = item;
	}

	public String getName() {
		return name;
	}

	/** The kind of data: a GageType, GridType or PairedDataType. */
	public Object getType() {
		return type;
	}

	/** Takes the reference out of its data set and lets go of the item. */
	public void release() {
		DataSet set = owner;
		owner = null;
		item = null;
		if (set != null) {
			set.remove(this);
		}
	}
}
