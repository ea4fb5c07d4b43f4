package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Baseflow: an item is enabled when a subbasin of the current basin uses
 * that baseflow method (the selected subbasins, or all of them without a selection); the change
 * item is enabled with project files that can be saved. The method items stay off without an open
 * map.
 */
class BaseflowItemsTask implements Runnable {
	final MainFrame mainFrame;

	BaseflowItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.baseflowMenu.setEnabled(false);
		mainFrame.boundedItem.setEnabled(false);
		mainFrame.monthlyItem.setEnabled(false);
		mainFrame.linearItem.setEnabled(false);
		mainFrame.recessItem.setEnabled(false);
		mainFrame.boussinesqItem.setEnabled(false);
		mainFrame.changeSubbasinBaseflowItem.setEnabled(false);
		if (mainFrame.getProjectOrNull() == null || ModelRegistry.getBasinProxy() == null || !MainFrameSupport.isMapOpen()) {
			return;
		}
		List<String> selected = Arrays.asList(ModelRegistry.getSelectedNames());
		BasinModel proxy = ModelRegistry.getBasinProxy();
		try {
			Basin basin = proxy.getModel();
			List<BasinElement4> subbasins = selected.isEmpty() ? basin.getElements(ElementType.SUBBASIN)
					: basin.getSelectedElements(selected, ElementType.SUBBASIN);
			for (BasinElement4 element : subbasins) {
				if (element instanceof Subbasin2 subbasin && subbasin.getBaseflowMethod() != null) {
					enable(subbasin.getBaseflowMethod());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.baseflowMenu.setEnabled(true);
				mainFrame.changeSubbasinBaseflowItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(BaseflowMethod method) {
		switch (method) {
			case BOUNDED_RECESSION -> mainFrame.boundedItem.setEnabled(true);
			case MONTHLY_CONSTANT -> mainFrame.monthlyItem.setEnabled(true);
			case LINEAR_RESERVOIR -> mainFrame.linearItem.setEnabled(true);
			case RECESSION -> mainFrame.recessItem.setEnabled(true);
			case NL_BOUSSINESQ -> mainFrame.boussinesqItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.baseflowMenu.setEnabled(true);
	}
}
