package hms.model.data;

import hec.heclib.dss.HecTimeSeries;

/**
 * An element's time series in the store: the store series (file, pathname, window, interval) with
 * what identifies it among the element's series, its tag (002 SeriesTag; 001 sets the same
 * identity as a DataElement through setDataElement/setElement), the descriptor and category the
 * result views use, and the source that owns it.
 */
public class HmsTimeSeries extends HecTimeSeries {
	private Object source;
	private SeriesTag tag;
	private Object dataElement;
	private Object descriptor;
	private Object category;
	private String dataType = "";

	public HmsTimeSeries() {
	}

	/** A series of the given owner (see getSource). */
	public HmsTimeSeries(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	public SeriesTag getTag() {
		return tag;
	}

	public void setTag(SeriesTag tag) {
		this.tag = tag;
	}

	public void setSeriesTag(SeriesTag tag) {
		setTag(tag);
	}

	public void setLabel(SeriesTag tag) {
		setTag(tag);
	}

	/** 001's identity of the series (a DataElement); getTag stays as it is. */
	public void setDataElement(Object element) {
		this.dataElement = element;
	}

	public void setElement(Object element) {
		setDataElement(element);
	}

	public Object getDataElement() {
		return dataElement;
	}

	/** The descriptor set (setDescriptor) when it is a series descriptor; null otherwise. */
	public SeriesDescriptor getDescriptor() {
		return descriptor instanceof SeriesDescriptor d ? d : null;
	}

	public void setDescriptor(Object descriptor) {
		this.descriptor = descriptor;
	}

	public void setCategory(Object category) {
		this.category = category;
	}

	public Object getCategory() {
		return category;
	}

	@Override
	public void setType(String type) {
		super.setType(type);
		this.dataType = type == null ? "" : type;
	}

	/** The store data type set with setType (e.g. INST-VAL, PER-CUM). */
	public String getDataType() {
		return dataType;
	}

	public String getType() {
		return dataType;
	}

	/** The series itself, as the series of an element's result record (getSeries().getTimeSeries()). */
	public HmsTimeSeries getTimeSeries() {
		return this;
	}

	public int getIntervalMinutes() {
		return interval();
	}

	/** True while the pathname lacks its location (B) or parameter (C) part. */
	public boolean dirty() {
		String b = bPart();
		String c = cPart();
		return b == null || b.isEmpty() || c == null || c.isEmpty();
	}
}
