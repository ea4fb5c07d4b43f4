/*
 * Resets all fourteen Loss controls to off. Then, only for an open project with a current basin
 * and an open map, it scans the chosen subbasins and turns on the item of each loss method in use,
 * along with the submenu. The basin model is borrowed from the proxy and released at the end.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Loss: an item is enabled when a subbasin of the current basin uses that
 * loss rate method (the selected subbasins, or all of them without a selection); the change item
 * is enabled with project files that can be saved. The items stay off without an open map.
 */
class LossItemsTask implements Runnable {
	final MainFrame mainFrame;

	LossItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		// Everything starts off and the code below only enables, so a method no longer used since
		// the last refresh loses its item.
		mainFrame.lossMenu.setEnabled(false);
		mainFrame.defConstItem.setEnabled(false);
		mainFrame.exponentialItem.setEnabled(false);
		mainFrame.greenAmptItem.setEnabled(false);
		mainFrame.gridDefConstItem.setEnabled(false);
		mainFrame.gridGreenAmptItem.setEnabled(false);
		mainFrame.gridScsItem.setEnabled(false);
		mainFrame.gridSmaItem.setEnabled(false);
		mainFrame.initConstItem.setEnabled(false);
		mainFrame.scsItem.setEnabled(false);
		mainFrame.layeredGreenAmptItem.setEnabled(false);
		mainFrame.smithParlangeItem.setEnabled(false);
		mainFrame.smaItem.setEnabled(false);
		mainFrame.changeSubbasinLossItem.setEnabled(false);
		if (mainFrame.getProjectOrNull() == null || ModelRegistry.getBasinProxy() == null || !MainFrameSupport.isMapOpen()) {
			return;
		}
		// An empty selection means every subbasin counts. For example, with nothing selected and
		// two subbasins using SCS_LOSS and GREEN_AMPT, those two items and the menu come on.
		List<String> selected = Arrays.asList(ModelRegistry.getSelectedNames());
		BasinModel proxy = ModelRegistry.getBasinProxy();
		try {
			Basin basin = proxy.getModel();
			List<BasinElement4> elements = selected.isEmpty() ? basin.getElements(ElementType.SUBBASIN)
					: basin.getSelectedElements(selected, ElementType.SUBBASIN);
			for (BasinElement4 element : elements) {
				// Elements that are not Subbasin2, or that have no loss method set, are passed
				// over.
				if (element instanceof Subbasin2 e && e.getLossRateMethod() != null) {
					enable(e.getLossRateMethod());
				}
			}
			// Writable files turn the submenu on even when no subbasin matched, so the change item
			// can still be reached.
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.lossMenu.setEnabled(true);
				mainFrame.changeSubbasinLossItem.setEnabled(true);
			}
		} finally {
			// Releasing in finally returns the borrowed model even if reading the elements throws.
			proxy.release();
		}
	}

	private void enable(LossMethodType method) {
		switch (method) {
			case DEFICIT_CONSTANT -> mainFrame.defConstItem.setEnabled(true);
			case EXPONENTIAL -> mainFrame.exponentialItem.setEnabled(true);
			case GREEN_AMPT -> mainFrame.greenAmptItem.setEnabled(true);
			case GRIDDED_DEFICIT_CONSTANT -> mainFrame.gridDefConstItem.setEnabled(true);
			case GRIDDED_GREEN_AMPT -> mainFrame.gridGreenAmptItem.setEnabled(true);
			case GRIDDED_SCS_LOSS -> mainFrame.gridScsItem.setEnabled(true);
			case GRIDDED_SOIL_MOISTURE_ACCOUNT -> mainFrame.gridSmaItem.setEnabled(true);
			case INITIAL_CONSTANT -> mainFrame.initConstItem.setEnabled(true);
			case SCS_LOSS -> mainFrame.scsItem.setEnabled(true);
			case LAYERED_GREEN_AMPT -> mainFrame.layeredGreenAmptItem.setEnabled(true);
			case SMITH_PARLANGE -> mainFrame.smithParlangeItem.setEnabled(true);
			case SOIL_MOISTURE_ACCOUNT -> mainFrame.smaItem.setEnabled(true);
			// A method with no item here returns before touching the submenu, so only a matched
			// method enables it.
			default -> {
				return;
			}
		}
		mainFrame.lossMenu.setEnabled(true);
	}
}
