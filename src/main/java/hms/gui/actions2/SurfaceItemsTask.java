package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Surface: an item is enabled when a subbasin of the current basin uses that
 * surface method (the selected subbasins, or all of them without a selection); the change item is
 * enabled with project files that can be saved. The items stay off without an open map.
 */
class SurfaceItemsTask implements Runnable {
	final MainFrame mainFrame;

	SurfaceItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.surfaceMenu.setEnabled(false);
		mainFrame.simpleSurfaceItem.setEnabled(false);
		mainFrame.simpleGriddedSurfaceItem.setEnabled(false);
		mainFrame.changeSubbasinSurfaceItem.setEnabled(false);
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
				if (element instanceof Subbasin2 e && e.getSurfaceMethod() != null) {
					enable(e.getSurfaceMethod());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.surfaceMenu.setEnabled(true);
				mainFrame.changeSubbasinSurfaceItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(SurfaceMethod method) {
		switch (method) {
			case SIMPLE -> mainFrame.simpleSurfaceItem.setEnabled(true);
			case GRIDDED_SIMPLE -> mainFrame.simpleGriddedSurfaceItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.surfaceMenu.setEnabled(true);
	}
}
