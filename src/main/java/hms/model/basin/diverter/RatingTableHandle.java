package hms.model.basin.diverter;

import hec.heclib.util.HecTime;

import hms.model.basin.diversion.Diverter;
import hms.model.data.DataSourceSubject;
import hms.model.data.TimeObserver;

/**
 * Ties a diverter to a paired-data table or pattern it reads (rating table, inflow-diversion table,
 * flow pattern): the diverter reaches the data through it, and a change of the data marks the
 * diverter's element out of date. getData and getTable give the data; null once released.
 */
public class RatingTableHandle extends TimeObserver {
	private Diverter diverter;

	public RatingTableHandle(Diverter diverter, DataSourceSubject data) {
		super(data);
		this.diverter = diverter;
	}

	public Object getData() {
		return getSubject();
	}

	public Object getTable() {
		return getSubject();
	}

	@Override
	public void onTimeChanged(HecTime time) {
		if (diverter != null) {
			diverter.fireChanged();
		}
	}

	public void release() {
		detach();
		diverter = null;
	}

	public void dispose() {
		release();
	}
}
