package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Erosion: an item is enabled when a subbasin of the current basin uses that
 * erosion method (the selected subbasins, or all of them without a selection); the change item is
 * enabled with project files that can be saved. The items stay off without an open map.
 */
class ErosionItemsTask implements Runnable {
	final MainFrame mainFrame;

	ErosionItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.erosionMenu.setEnabled(false);
		mainFrame.buildWashItem.setEnabled(false);
		mainFrame.musleItem.setEnabled(false);
		mainFrame.laDebrisItem.setEnabled(false);
		mainFrame.msdpmItem.setEnabled(false);
		mainFrame.usgsLongTermItem.setEnabled(false);
		mainFrame.changeSubbasinErosionItem.setEnabled(false);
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
				if (element instanceof Subbasin2 e && e.getErosionMethod() != null) {
					enable(e.getErosionMethod());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.erosionMenu.setEnabled(true);
				mainFrame.changeSubbasinErosionItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(ErosionMethod method) {
		switch (method) {
			case BUILD_UP_WASH_OFF -> mainFrame.buildWashItem.setEnabled(true);
			case MUSLE -> mainFrame.musleItem.setEnabled(true);
			case LA_DEBRIS_FLOW -> mainFrame.laDebrisItem.setEnabled(true);
			case MSDPM -> mainFrame.msdpmItem.setEnabled(true);
			case USGS_LONG_TERM -> mainFrame.usgsLongTermItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.erosionMenu.setEnabled(true);
	}
}
