package hms.model.data.series;

import hms.model.data.DataElement;

/**
 * A series an analysis point was given in the older form: the data element it is of.
 */
public class SeriesData {

	private final DataElement dataElement;

	public SeriesData(DataElement dataElement) {
		this.dataElement = dataElement;
	}

	public DataElement getDataElement() {
		return dataElement;
	}
}
