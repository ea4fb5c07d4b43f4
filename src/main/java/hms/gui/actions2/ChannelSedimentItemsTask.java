package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Channel Sediment: an item is enabled when a reach of the current basin uses
 * that sediment routing method (the selected reaches, or all of them without a selection); the
 * change item is enabled with project files that can be saved. The items stay off without an open
 * map.
 */
class ChannelSedimentItemsTask implements Runnable {
	final MainFrame mainFrame;

	ChannelSedimentItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.channelSedimentMenu.setEnabled(false);
		mainFrame.fischersItem.setEnabled(false);
		mainFrame.linearReservoirItem.setEnabled(false);
		mainFrame.noneItem.setEnabled(false);
		mainFrame.swatItem.setEnabled(false);
		mainFrame.changeReachSedimentItem.setEnabled(false);
		if (mainFrame.getProjectOrNull() == null || ModelRegistry.getBasinProxy() == null || !MainFrameSupport.isMapOpen()) {
			return;
		}
		List<String> selected = Arrays.asList(ModelRegistry.getSelectedNames());
		BasinModel proxy = ModelRegistry.getBasinProxy();
		try {
			Basin basin = proxy.getModel();
			List<BasinElement4> elements = selected.isEmpty() ? basin.getElements(ElementType.REACH)
					: basin.getSelectedElements(selected, ElementType.REACH);
			for (BasinElement4 element : elements) {
				if (element instanceof Reach e && e.getSedimentRouteMethod() != null) {
					enable(e.getSedimentRouteMethod());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.channelSedimentMenu.setEnabled(true);
				mainFrame.changeReachSedimentItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(SedimentRouteMethod method) {
		switch (method) {
			case FISCHER -> mainFrame.fischersItem.setEnabled(true);
			case LINEAR_RESERVOIR -> mainFrame.linearReservoirItem.setEnabled(true);
			case NONE -> mainFrame.noneItem.setEnabled(true);
			case SWAT -> mainFrame.swatItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.channelSedimentMenu.setEnabled(true);
	}
}
