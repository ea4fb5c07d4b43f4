package hms.model.data;

import java.util.Comparator;

/**
 * The name ordering BasinModel compares its models by: the shared collator of DataComparators,
 * so basin models sort and match as the catalog's records do.
 */
public final class DataRc {
	private DataRc() {
	}

	public static Comparator<Object> getNameComparator() {
		return DataComparators.getNameComparator();
	}
}
