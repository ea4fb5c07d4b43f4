package hms.model.basin.mesh;

import hec.heclib.util.HecTime;

import hms.model.data.TableData;
import hms.model.data.TimeObserver;

/**
 * Ties a 2D connection to its stage-flow rating curve: a change of the table marks the
 * connection's results out of date.
 */
public class RatingCurveLink extends TimeObserver {
	private TwoDConnection connection;

	public RatingCurveLink(TwoDConnection connection, TableData table) {
		super(table);
		this.connection = connection;
	}

	@Override
	public void onTimeChanged(HecTime time) {
		if (connection != null) {
			connection.dependentDataChanged();
		}
	}

	public void dispose() {
		detach();
		connection = null;
	}
}
