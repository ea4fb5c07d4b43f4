package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;
import hms.model.basin.sediment.ErosionParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * A reservoir sediment method that releases the load a sediment gage recorded, split over the
 * grades by a gradation curve when one is named (its {@link ErosionParameters}). A gage name
 * changed tells the method's {@link GageChangeListener}s.
 */
public abstract class GageSedimentMethod extends ReservoirSediment {
	private final ErosionParameters erosionParameters;

	protected GageSedimentMethod(Reservoir reservoir) {
		super(reservoir);
		erosionParameters = new ErosionParameters(reservoir, reservoir.getLayers());
	}

	@Override
	protected void copySettings(ReservoirSediment source) {
		erosionParameters.setCurveName(((GageSedimentMethod) source).erosionParameters.getCurveName());
	}

	public abstract String getGageName();

	/** Names the gage (an empty name for none); listeners hear only a real change. */
	public void setGageName(String name) {
		String value = name == null ? "" : name;
		if (value.equals(getGageName())) {
			return;
		}
		changeGage(value);
		reservoir.setModified();
		for (GageChangeListener l : gageListeners()) {
			l.onGageChanged(value);
		}
	}

	/** Takes the new gage name. */
	protected abstract void changeGage(String name);

	/** The gradation curve of the released load. */
	public ErosionParameters getErosionParameters() {
		return erosionParameters;
	}

	@Override
	public void dispose() {
		erosionParameters.dispose();
		super.dispose();
	}

	private List<GageChangeListener> gageListeners() {
		List<GageChangeListener> result = new ArrayList<>();
		synchronized (listeners) {
			for (SedimentListener l : listeners) {
				if (l instanceof GageChangeListener gage) {
					result.add(gage);
				}
			}
		}
		return result;
	}
}
