package hms.model.data;

/** 003's name for the table types of PairedDataType that its listeners compare with. */
public interface TableType
{
	PairedDataType DISTANCE_ELEVATION_TABLE = PairedDataType.DISTANCE_ELEVATION_TABLE;
}
