package hms.compute.output;

import hms.model.data.DataElement;

/**
 * One series an output selection records for an element: the series (its data element) and the
 * interval label it is recorded at.
 */
public class SelectionRecord {

	private DataElement element;
	private String label;

	public SelectionRecord() {
	}

	public SelectionRecord(DataElement element, String label) {
		this.element = element;
		this.label = label;
	}

	public DataElement getElement() {
		return element;
	}

	public void setElement(DataElement element) {
		this.element = element;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
