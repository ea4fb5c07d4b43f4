package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.interception.GriddingMode;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Canopy: an item is enabled when a subbasin of the current basin uses that
 * canopy method (the selected subbasins, or all of them without a selection); the change item is
 * enabled with project files that can be saved. The items stay off without an open map.
 */
class CanopyItemsTask implements Runnable {
	final MainFrame mainFrame;

	CanopyItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.canopyMenu.setEnabled(false);
		mainFrame.simpleCanopyItem.setEnabled(false);
		mainFrame.simpleGriddedCanopyItem.setEnabled(false);
		mainFrame.dynamicCanopyItem.setEnabled(false);
		mainFrame.changeSubbasinCanopyItem.setEnabled(false);
		if (mainFrame.getProjectOrNull() == null || ModelRegistry.getBasinProxy() == null || !MainFrameSupport.isMapOpen()) {
			return;
		}
		List<String> selected = Arrays.asList(ModelRegistry.getSelectedNames());
		BasinModel proxy = ModelRegistry.getBasinProxy();
		try {
			Basin basin = proxy.getModel();
			List<BasinElement4> elements = selected.isEmpty() ? basin.getElements(ElementType.SUBBASIN)
					: basin.getSelectedElements(selected, ElementType.SUBBASIN);
			for (BasinElement4 element : elements) {
				if (element instanceof Subbasin2 e && e.getCanopyMethod() != null) {
					enable(e.getCanopyMethod());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.canopyMenu.setEnabled(true);
				mainFrame.changeSubbasinCanopyItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(GriddingMode method) {
		switch (method) {
			case SIMPLE -> mainFrame.simpleCanopyItem.setEnabled(true);
			case GRIDDED_SIMPLE -> mainFrame.simpleGriddedCanopyItem.setEnabled(true);
			case DYNAMIC -> mainFrame.dynamicCanopyItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.canopyMenu.setEnabled(true);
	}
}
