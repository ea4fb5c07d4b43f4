package hms.model.basin.sediment;

import hms.model.basin.ReservoirElement;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The sediment settings of 003's reservoir element beside its sediment method: the fall velocity
 * method its trap settles the grains by, and the hindered settling its settling rows show. The reservoir makes it when its sediment is read or
 * edited (getAuxiliaryElement); the sediment editor edits it as the reservoir's basin context.
 */
public class AuxiliaryElement extends BasinContext implements SedimentTransportSource {
	private FallVelocityMethod fallVelocity = FallVelocityMethod.UNSPECIFIED;
	private HinderedSettling hinderedSettling = HinderedSettling.create(ClearWaterMethod.CLEAR_WATER, null);
	private final List<Consumer<FallVelocityMethod>> listeners = new ArrayList<>();

	public AuxiliaryElement(ReservoirElement reservoir) {
		super(reservoir);
	}

	/** A copy of the source's settings for the reservoir. */
	public AuxiliaryElement(AuxiliaryElement source, ReservoirElement reservoir) {
		super(reservoir);
		fallVelocity = source.fallVelocity;
		hinderedSettling = HinderedSettling.copy(source.hinderedSettling, null);
	}

	public FallVelocityMethod getFallVelocity() {
		return fallVelocity;
	}

	@Override
	public FallVelocityMethod getRecord() {
		return fallVelocity;
	}

	@Override
	public void setRecord(FallVelocityMethod record) {
		fallVelocity = record == null ? FallVelocityMethod.UNSPECIFIED : record;
		for (Consumer<FallVelocityMethod> listener : new ArrayList<>(listeners)) {
			listener.accept(fallVelocity);
		}
	}

	@Override
	public HinderedSettling getHinderedSettling() {
		return hinderedSettling;
	}

	@Override
	public ClearWaterMethod getHinderedSettlingType() {
		return hinderedSettling.getType();
	}

	/** A new hindered settling of the type; the same type keeps the current one. */
	@Override
	public void setHinderedSettlingType(ClearWaterMethod type) {
		if (!hinderedSettling.getType().equals(type)) {
			hinderedSettling.release();
			hinderedSettling = HinderedSettling.create(type, null);
		}
	}

	/** The listener is told the new fall velocity method each time it is set. */
	public void addListener(Consumer<FallVelocityMethod> listener) {
		listeners.add(listener);
	}

	public void removeListener(Consumer<FallVelocityMethod> listener) {
		listeners.remove(listener);
	}

	/** Reads the "Fall Velocity Method" record and the hindered settling block of the reservoir's block. */
	public void readParameters(List<PropertyEntry> records) {
		for (PropertyEntry record : records) {
			if (!record.handled && record.name.replace(" ", "").equalsIgnoreCase("FallVelocityMethod")) {
				setRecord(FallVelocityMethod.fromName(record.value));
				record.handled = true;
			} else if (!record.handled && !record.used && record.name.equalsIgnoreCase("HinderedSettlingVelocity")) {
				record.handled = true;
				setHinderedSettlingType(ClearWaterMethod.fromName(record.value));
				hinderedSettling.readParameters(records);
			}
		}
	}

	/** Writes the fall velocity method (when chosen) and the hindered settling block, as a reach's sediment does. */
	public void writeParameters(PrintWriter writer) {
		if (fallVelocity != FallVelocityMethod.UNSPECIFIED) {
			writer.println("     Fall Velocity Method: " + fallVelocity);
		}
		hinderedSettling.writeSummary(writer);
	}

	/** Drops the settings; the reservoir makes a new one when asked again. */
	public void dispose() {
		fallVelocity = FallVelocityMethod.UNSPECIFIED;
	}
}
