package hms.model.element;

import hms.model.data.DataComparators;
import hms.util.DataTimeUtil;

import java.io.File;

/**
 * The output files of a compute, as ComputeResult.getOutput gives them. The spatial results of a
 * compute (the gridded variables of all its subbasins, which HdfResultsWriter writes and the
 * animation toolbar reads) are one HDF file in the project's "results" folder, named by the
 * compute's name and kind, so that a run and a trial of the same name keep apart.
 */
public class ComputeOutput {
	private final ComputeResult compute;

	public ComputeOutput(ComputeResult compute) {
		this.compute = compute;
	}

	/**
	 * The path of the compute's spatial results file; with create, the results folder is made
	 * when it is not there yet (the file itself is made by its writer).
	 */
	public String getSpatialResultsFile(boolean create) {
		String folder = DataTimeUtil.joinPath(DataComparators.getRunDirectory(), "results");
		if (create) {
			new File(folder).mkdirs();
		}
		String name = compute.getName() + "_" + compute.getComponentType().name().toLowerCase();
		return DataTimeUtil.joinPath(folder, DataTimeUtil.toFileName(name, ".spatial.hdf"));
	}
}
