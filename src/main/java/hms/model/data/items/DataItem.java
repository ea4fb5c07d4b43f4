package hms.model.data.items;

import hms.model.data.Variant;

/**
 * A data item whose series sits in the store, as the data item writer
 * (ModelRegistry.getDataItemWriter) writes it elsewhere: a gage (DataGage), by the variant that
 * names the store file and pathname of its values.
 */
public interface DataItem {

	Variant getDataSourceInfo();
}
