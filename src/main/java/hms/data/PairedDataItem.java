package hms.data;

/** An item of a PairedDataGroup: a paired-data result with a description to show. */
public interface PairedDataItem {

    String getDescription();
}
