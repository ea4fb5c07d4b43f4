/*
 * Turns the results of a completed Markov chain optimization into parameter value tables, one
 * table per results item. The event is looked up by name and checked, and its results group is
 * loaded from the event's results path. Each item then becomes a new table whose values are the
 * first curve's y ordinates from all of its containers, joined in order. Status codes are -1 for a
 * missing event or any reported throwable, -2 for another method, -3 for an incomplete run, -4
 * when no results load, and 0 for success.
 */
package hms.tasks;

import hec.heclib.util.HecDoubleArray;
import hec.io.PairedDataContainer;

import hms.ErrorProcessor;
import hms.data.PairedDataGroup;
import hms.data.PairedDataItem;
import hms.data.PairedDataResults;
import hms.model.data.ModelRegistry;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValueTable;
import hms.model.optimization.OptimizationEvent;
import hms.model.optimization.OptimizationType;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.math3.util.ResizableDoubleArray;

public class MarkovParameterTablesTask implements Callable {
	private String optimizationName;
	private String tableGroupName;
	private String description;
	
	
	public MarkovParameterTablesTask(String optimizationName, String tableGroupName, String description) {
		this.optimizationName = optimizationName;
		this.tableGroupName = tableGroupName;
		this.description = description;
	}

	
	public Integer execute() throws Exception {
		try {
			OptimizationEvent event = ModelRegistry.getProject().getOptimizationManager().getOptimization(optimizationName);
		
			// Make sure we were able to locate the optimization event
			if (event == null) {
				return new Integer(-1);
			}
			
			
			// For Markov Chain runs only
			if (event.getMethod().equals(OptimizationType.MARKOV) == false) {
				return new Integer(-2);
			}
			
			// Must be complete
			if (event.isComplete() == false) {
				return new Integer(-3);
			}
			
			
			// Load the paired data
			PairedDataGroup group = ModelRegistry.getResultsManager().load(event.getResultsPath(), true);
			
			// Make sure we loaded the paired data
			if (group == null) {
				return new Integer(-4);
			}
			
			
			PairedDataManager pdManager = ModelRegistry.getPairedDataManager();
			// A null or empty group name is replaced by a unique parameter-value name, and the
			// field keeps that name for later calls.
			if (tableGroupName == null || tableGroupName.length() == 0) {
				tableGroupName = pdManager.getUniqueName(PairedDataType.PARAMETER_VALUE, "");
			}
			
			if (description == null) {
				description = "";
			}
			
			
			List paths = group.getItems();
			// Tables are numbered from 1, so group "Cal" with three items yields "Cal (1)", "Cal
			// (2)" and "Cal (3)".
			int runCount = 1;
			
			for (PairedDataItem path : (List<PairedDataItem>) paths) {
				PairedDataResults pairedResults = (PairedDataResults) path;
				
				StringBuilder tableName = new StringBuilder(tableGroupName);
				tableName.append(" (");
				tableName.append(Integer.toString(runCount));
				tableName.append(")");
				
				// A prefix "Run" and an item description "A" give "Run A"; an empty prefix adds no
				// space.
				StringBuilder desc = new StringBuilder(description);
				if (desc.length() > 0) {
					desc.append(" ");
				}
				desc.append(pairedResults.getDescription()); 
				
				ParameterValueTable pvTable = (ParameterValueTable) pdManager.createData(tableName.toString(), desc.toString(), PairedDataType.PARAMETER_VALUE);
				pvTable.setParameter(pairedResults.getParameter());
				
				int size = pairedResults.size2();
				ResizableDoubleArray buffer = new ResizableDoubleArray();
				// Container indices run from 1 to size2 inclusive.
				for (int n = 1; n <= size; n++) {
					PairedDataContainer pdc = pairedResults.getContainer(n);
					
					// Containers without curves or ordinates add nothing, so a table can hold
					// fewer values than the item has containers.
					if (pdc != null && pdc.numberCurves > 0 && pdc.numberOrdinates > 0) {
						buffer.addElements(pdc.yOrdinates[0]);
					}
				}
				
				pvTable.setValues(new HecDoubleArray(buffer.getElements()));
				
				runCount++;
			}
			
			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		
		return new Integer(-1);
	}


	@Override
	public Object call() throws Exception {
		return execute();
	}
}
