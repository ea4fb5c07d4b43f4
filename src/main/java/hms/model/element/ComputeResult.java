package hms.model.element;

import hec.heclib.dss.HecDSSUtilities;

import hms.client.view.ElementSelector;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeWindow;
import hms.model.project.Project3;

import java.util.Arrays;
import java.util.Vector;

/**
 * A compute of the project that can be selected as the current one (a run, trial, forecast,
 * depth-area or uncertainty analysis ...): its name, its kind, the basin and met models it uses
 * and whether it has results. ModelRegistry keeps the current selection. 001 and 003 call this
 * type ComputeSpecification.
 */
public interface ComputeResult extends DataSelection, Project3 {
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

	/** The DSS file the results are stored in: the project's. */
	default String getDssFileName() {
		return ModelRegistry.getProject().projectDSSFileName();
	}

	/** The F part of the result records: the kind and the name, as "RUN:Run 1". */
	default String getFPart() {
		return getType().name() + ":" + getName();
	}

	/**
	 * Its records in its store file of the old F part (its own before a rename) take its F part,
	 * as a renamed run's do.
	 */
	default void renameRecords(String oldFPart) {
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName(getDssFileName());
		Vector<String> olds = new Vector<>(Arrays.asList(dss.getCatalog(false, "/*/*/*/*/*/" + oldFPart + "/")));
		Vector<String> news = new Vector<>();
		for (String pathname : olds) {
			news.add(pathname.substring(0, pathname.lastIndexOf('/', pathname.length() - 2) + 1) + getFPart() + "/");
		}
		dss.renameRecords(olds, news);
		dss.close();
	}

	/** The compute's output selection: which series of which elements it records. */
	@Override
	default ElementSelector<?> getSelector() {
		return ElementSelector.of(this);
	}

	/**
	 * The time step in minutes the compute records its results at; 0 when the compute has no
	 * control specification of its own, so that every interval label is offered.
	 */
	default int getTimeStep() {
		return 0;
	}

	/** The time window the compute covers; null when it has no window of its own. */
	default TimeWindow getTimeWindow() {
		return null;
	}
}
