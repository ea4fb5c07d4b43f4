package hms.model.basin.mesh;

import hec.surface.MeshBoundaryType;

import hms.ParamRange;
import hms.model.BasinChangeListener;
import hms.model.basin.ConnectionLink;

import java.util.List;

/**
 * A listener on one 2D connection: made with its connection, it registers there and is told of
 * each change of the boundary's settings and links. Each callback does nothing here; a subclass
 * overrides the ones it needs.
 */
public class PairedDataListener extends BasinChangeListener {

	public PairedDataListener(TwoDConnection connection) {
		super(connection);
	}

	public void nameChanged(String newName) {
	}

	public void connectionTypeChanged(MeshBoundaryType type) {
	}

	public void stageHydrographChanged(String gageName) {
	}

	public void useInitialStageChanged(Boolean useInitialStage) {
	}

	public void flowHydrographChanged(String gageName) {
	}

	public void flowSlopeChanged(ParamRange slope) {
	}

	public void ratingCurveChanged(String curveName) {
	}

	public void normalDepthSlopeChanged(ParamRange slope) {
	}

	public void inputsChanged(List inputs) {
	}

	public void downstreamLinkChanged(ConnectionLink link) {
	}

	public void baseflowRatioChanged(ParamRange ratio) {
	}
}
