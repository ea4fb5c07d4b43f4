/*
 * Defines the basin discretization contract and static helpers that read, copy and create the four
 * implementations. read first takes the type from the "Discretization" record, then passes the
 * same record list to the matching class's reader. Any other type goes to the GDAL file class,
 * including NONE, which comes from a missing or unknown record.
 */
package hms.model.basin.type;

import hms.core.BasinFiles;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public interface Discretization {

	public DiscretizationType getType();

	 static Discretization read(List records) {
		DiscretizationType type = Discretization.readType(records);
		if(type.equals(DiscretizationType.STRUCTURED))
			return StructuredDiscretization.read(records);
		else if (type.equals(DiscretizationType.UNSTRUCTURED))
			return UnstructuredDiscretization.read(records);
		else if (type.equals(DiscretizationType.FILE_SPECIFIED))
			return FileDiscretization.read(records);
		else return GdalFileDiscretization.read(records);
	}

	String getPath();

	void write(PrintWriter out);

	/**
	 * Marks the matched record processed so later readers skip it; if several records match, only
	 * the one found is used and marked.
	 */
	static DiscretizationType readType(List records) {
		Optional discretizationRecord = records.stream().filter(parameterRecord -> {
			return ((PropertyEntry) parameterRecord).getKey().equalsIgnoreCase("Discretization");
		}).findAny();
		// Carries the value out of the lambda; without a record it stays null, and fromName turns
		// that into NONE.
		AtomicReference discretizationType = new AtomicReference<>();
		discretizationRecord.ifPresent(record -> {
			discretizationType.set(((PropertyEntry)record).getValue());
			((PropertyEntry)record).setProcessed(true);
		});
		return DiscretizationType.fromName((String) discretizationType.get());
	}
	
	/**
	 * Dispatches on the runtime class; anything else is rebuilt as a GDAL file discretization from
	 * its path alone.
	 */
	static Discretization copy(Discretization discretization) {
		if(discretization instanceof StructuredDiscretization)
			return StructuredDiscretization.copy((StructuredDiscretization)discretization);
		else if(discretization instanceof UnstructuredDiscretization)
			return UnstructuredDiscretization.copy((UnstructuredDiscretization)discretization);
		else if(discretization instanceof FileDiscretization)
			return FileDiscretization.copy((FileDiscretization)discretization);
		else return GdalFileDiscretization.copy(discretization);
	}
	
	static Discretization create(String basinName, DiscretizationType newDiscretization) {
		if(newDiscretization.equals(DiscretizationType.STRUCTURED)) {
			// The finally block releases the basin proxy even when the basin file lookup throws.
			BasinModel ph1 = ModelRegistry.getInstance().getBasinProxy(basinName);
			try {
				String path = BasinFiles.getBasinFile(ph1).toString();
				return StructuredDiscretization.builder().setPath(path).setProjection(5070).setCellSize(2000.0).build();
			} finally {
				ph1.release();
			}
		}
		else if (newDiscretization.equals(DiscretizationType.UNSTRUCTURED)) {
			// Names the new file after the basin with an .hdf extension in the project directory,
			// starting with no connections.
			String filename = DataTimeUtil.addExtension(basinName, ".hdf");
			String path =  DataTimeUtil.combine(ModelRegistry.getInstance().projectDirectory(), filename);
			return UnstructuredDiscretization.builder().setPath(path).setConnectionCount(0).setConnections(Collections.emptyMap()).build();
		}
		else if (newDiscretization.equals(DiscretizationType.FILE_SPECIFIED))
			return FileDiscretization.builder().setPath("").build();
		else {
			BasinModel ph2 = ModelRegistry.getInstance().getBasinProxy(basinName);
			try {
				return GdalFileDiscretization.create(BasinFiles.getBasinFile(ph2).toString());
			} finally {
				ph2.release();
			}
		}
	}

	boolean isValid();
}
