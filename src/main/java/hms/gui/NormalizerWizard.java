package hms.gui;

import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.paired.PairedDataManager;

/**
 * Tools > Data > Normalizer: normalizes the groundmelt and percent patterns of the current
 * project, each as the paired data manager's regeneratePatterns does.
 */
public class NormalizerWizard {

	/** Normalizes every pattern of the current project; without a project nothing is done. */
	public void display() {
		PairedDataManager manager = ModelRegistry.getPairedDataManager();
		if (manager == null)
			return;
		for (PairedDataType type : new PairedDataType[] { PairedDataType.GROUNDMELT_PATTERN, PairedDataType.PERCENT_PATTERN }) {
			for (PairedData data : manager.getPairedData(type))
				PairedDataManager.regeneratePatterns(data);
		}
	}
}
