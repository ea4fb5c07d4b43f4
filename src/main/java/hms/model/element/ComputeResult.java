package hms.model.element;

/**
 * A compute of the project that can be selected as the current one (a run, trial, forecast,
 * depth-area or uncertainty analysis ...): its name, its kind, the basin and met models it uses
 * and whether it has results. ModelRegistry keeps the current selection. 001 and 003 call this
 * type ComputeSpecification.
 */
public interface ComputeResult extends DataSelection {
	String getName();

	/** The kind of compute. */
	ComponentType getComponentType();

	default ComponentType getType() {
		return getComponentType();
	}

	default ComponentType getComputeType() {
		return getComponentType();
	}

	default ComponentType getKind() {
		return getComponentType();
	}

	default ComponentType getAnalysisType() {
		return getComponentType();
	}

	String getBasinName();

	default String getBasinId() {
		return getBasinName();
	}

	String getMetName();

	default String getMetId() {
		return getMetName();
	}

	boolean hasResults();

	/**
	 * The output files of the compute; the element names one of its elements, null the compute as
	 * a whole. The spatial results file is one for the whole compute either way.
	 */
	default ComputeOutput getOutput(String element) {
		return new ComputeOutput(this);
	}
}
