package hms.model.data;

/**
 * What a Variant asks of the data source that holds it: the data item the source belongs to (for
 * messages and for passing on path changes of the default variant), whether the item's records
 * go to the project's own DSS file, whether the item is being loaded or changed in bulk (no
 * last-modified stamps then), and the notice that a variant became the default one.
 */
public interface DataOwner {

    DataSourceItem getDataSourceItem();

    boolean isAutoDssFile();

    boolean isOwnerUpdating();

    void onVariantChanged(Variant variant);
}
