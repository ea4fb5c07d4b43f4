/*
 * Exports the results of a Markov optimization as one parameter-value data record per result
 * element. The optimization is looked up and checked step by step, and each failed check returns
 * its own negative code. For every element, the first curve of each usable PairedDataContainer is
 * appended into one array. That array is then written as rows of an ordinal and a value.
 */
package hms.tasks;

import hec.io.PairedDataContainer;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.data.DssManager;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValueData;
import hms.model.optimization.AnalysisMethod;
import hms.model.optimization.OptimizationEntry;
import hms.results.PairedResultElement;
import hms.results.SimulationResults;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.math3.util.ResizableDoubleArray;

public class ExportMarkovResultsTask implements Callable {

	private String optimizationName;
	private String baseName;
	private String description;

	public ExportMarkovResultsTask(String optimizationName, String baseName, String description) {
		this.optimizationName = optimizationName;
		this.baseName = baseName;
		this.description = description;
	}

	/**
	 * Returns 0 on success. It returns -1 when there is no such optimization or when anything is
	 * thrown, -2 when the method is not MARKOV, -3 when there are no results, and -4 when no
	 * results object is found.
	 */
	public Integer exportMarkovResults() throws Exception {
		try {
			OptimizationEntry oAlt = ModelRegistry.getCurrentProject().getOptimizationManager()
					.getAlternative(this.optimizationName);
			if (oAlt == null) {
				return -1;
			} else {
				if (!oAlt.getAnalysisMethod().equals(AnalysisMethod.MARKOV)) {
					return -2;
				} else {
					if (!oAlt.hasResults()) {
						return -3;
					} else {
						SimulationResults simResults = ModelRegistry.getResultsManager()
								.getResults(oAlt.getRunName(), true);
						if (simResults == null) {
							return -4;
						} else {
							DssManager dssMgr = ModelRegistry.getDssManager();

							if (this.baseName == null || this.baseName.length() == 0) {
								// The default name is stored back into the field, so a second call
								// on the same task reuses it.
								this.baseName = dssMgr.getDefaultName(PairedDataType.PARAMETER_VALUE, "");
							}

							if (this.description == null) {
								this.description = "";
							}

							List simElems = simResults.getElements();

							int i = 1;
							// i numbers the records from 1, giving paths such as "Base (1)", "Base
							// (2)", and so on.
							for (Iterator it = simElems.iterator(); it.hasNext();) {
								PairedResultElement simElement = (PairedResultElement) it.next();

								// PATH
								StringBuilder sb = new StringBuilder(this.baseName);
								sb.append(" (");
								sb.append(Integer.toString(i));
								sb.append(")");

								// DESCRIPTION
								StringBuilder sbDesc = new StringBuilder(this.description);
								// The separator is only added when a description exists. An empty
								// description yields just the element label.
								if (sbDesc.length() > 0) {
									sbDesc.append(" ");
								}
								sbDesc.append(simElement.getLabel());

								ParameterValueData tsc = (ParameterValueData) dssMgr.createData(sb.toString(),
										sbDesc.toString(), PairedDataType.PARAMETER_VALUE);

								tsc.setAttributes(simElement.getAttributes());

								int numcurves = simElement.getCurveCount();
								ResizableDoubleArray curveValues = new ResizableDoubleArray();
								// Curves are indexed from 1 up to and including the count. A curve
								// is skipped when it is null or holds no curves or ordinates.
								for (int c = 1; c <= numcurves; c++) {
									PairedDataContainer pdc = simElement.getCurve(c);
									if (pdc != null) {
										if (pdc.numberCurves > 0) {
											if (pdc.numberOrdinates > 0) {
												curveValues.addElements(pdc.yOrdinates[0]);
											}
										}
									}
								}

								double[] thisRecord = curveValues.getElements();
								String[][] thisBlock = new String[thisRecord.length][2];

								// Each row pairs a 1-based ordinal with a value. Two curves of 3
								// and 2 ordinates give five rows, numbered 1 to 5.
								for (int j = 0; j < thisRecord.length; j++) {
									thisBlock[j][0] = String.valueOf(j + 1);
									thisBlock[j][1] = String.valueOf(thisRecord[j]);
								}
								tsc.setValues(thisBlock);

								i++;
							}

							return 0;
						}
					}
				}
			}
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return exportMarkovResults();
	}
}
