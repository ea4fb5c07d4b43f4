package hms.model.basin.mesh;

import hms.model.basin.diversion.Diverter;
import hms.model.data.DataGage;
import hms.model.data.DataSetListener;

/**
 * Ties a model part to a gage it reads: a 2D connection to its flow or stage gage, or a
 * specified-flow diverter to the gage of its diverted flow. A change of the gage's data marks the
 * part's results out of date; a rename of a connection's gage follows into the connection's
 * hydrograph name.
 */
public class GageLink extends DataSetListener {
	private TwoDConnection connection;
	private Diverter diverter;

	public GageLink(TwoDConnection connection, DataGage gage) {
		super(gage);
		this.connection = connection;
	}

	public GageLink(Diverter diverter, DataGage gage) {
		super(gage);
		this.diverter = diverter;
	}

	@Override
	public void nameChanged(String newName) {
		if (connection == null) {
			return;
		}
		if (connection.findFlowGage(false) == getGage()) {
			connection.setFlowHydrographName(newName);
		} else if (connection.findStageGage(false) == getGage()) {
			connection.setStageHydrographName(newName);
		}
	}

	@Override
	public void onDataReset() {
		if (connection != null) {
			connection.dependentDataChanged();
		}
		if (diverter != null) {
			diverter.fireChanged();
		}
	}

	@Override
	public void release() {
		super.release();
		connection = null;
		diverter = null;
	}

	@Override
	public void dispose() {
		release();
	}
}
