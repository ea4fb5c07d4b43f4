package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Channel Loss: an item is enabled when a reach of the current basin uses that
 * loss/gain method (the selected reaches, or all of them without a selection); the change item is
 * enabled with project files that can be saved. The items stay off without an open map.
 */
class ChannelLossItemsTask implements Runnable {
	final MainFrame mainFrame;

	ChannelLossItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.channelLossMenu.setEnabled(false);
		mainFrame.constantItem.setEnabled(false);
		mainFrame.percolationItem.setEnabled(false);
		mainFrame.changeReachLossItem.setEnabled(false);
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
				if (element instanceof Reach e && e.getLossType() != null) {
					enable(e.getLossType());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.channelLossMenu.setEnabled(true);
				mainFrame.changeReachLossItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(ChannelLossGainComponent method) {
		switch (method) {
			case CONSTANT -> mainFrame.constantItem.setEnabled(true);
			case PERCOLATION -> mainFrame.percolationItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.channelLossMenu.setEnabled(true);
	}
}
