/*
 * Switches every routing item off, then turns items back on from the current basin's reaches: each
 * reach's route method enables its matching item and the menu, and the change item follows whether
 * project files can be saved.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Routing: an item is enabled when a reach of the current basin uses that
 * routing method (the selected reaches, or all of them without a selection); the change item is
 * enabled with project files that can be saved. The items stay off without an open map.
 */
class RoutingItemsTask implements Runnable {
	final MainFrame mainFrame;

	RoutingItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		// Starting from all off means items from a previous basin or selection never stay on, and
		// the early return leaves everything off.
		mainFrame.routingMenu.setEnabled(false);
		mainFrame.waveRouteItem.setEnabled(false);
		mainFrame.lagItem.setEnabled(false);
		mainFrame.lagAndKItem.setEnabled(false);
		mainFrame.modifiedPulsItem.setEnabled(false);
		mainFrame.muskingumItem.setEnabled(false);
		mainFrame.muskCungeItem.setEnabled(false);
		mainFrame.straddleStaggerItem.setEnabled(false);
		mainFrame.normalDepthItem.setEnabled(false);
		mainFrame.changeReachRouteItem.setEnabled(false);
		if (mainFrame.getProjectOrNull() == null || ModelRegistry.getBasinProxy() == null || !MainFrameSupport.isMapOpen()) {
			return;
		}
		// With no selected names every reach counts; otherwise only selected reaches do, so
		// selecting one Lag reach enables just the lag item.
		List<String> selected = Arrays.asList(ModelRegistry.getSelectedNames());
		BasinModel proxy = ModelRegistry.getBasinProxy();
		try {
			Basin basin = proxy.getModel();
			List<BasinElement4> elements = selected.isEmpty() ? basin.getElements(ElementType.REACH)
					: basin.getSelectedElements(selected, ElementType.REACH);
			for (BasinElement4 element : elements) {
				if (element instanceof Reach e && e.getRouteMethod() != null) {
					enable(e.getRouteMethod());
				}
			}
			// The menu can already be on from a method item even when files can't be saved; only
			// the change item waits on saving.
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.routingMenu.setEnabled(true);
				mainFrame.changeReachRouteItem.setEnabled(true);
			}
		} finally {
			// The finally block releases the proxy whether reading the basin returns or throws.
			proxy.release();
		}
	}

	private void enable(RouteMethod method) {
		switch (method) {
			case KINEMATIC_WAVE_ROUTE -> mainFrame.waveRouteItem.setEnabled(true);
			case LAG -> mainFrame.lagItem.setEnabled(true);
			case LAG_AND_K -> mainFrame.lagAndKItem.setEnabled(true);
			case MODIFIED_PULS -> mainFrame.modifiedPulsItem.setEnabled(true);
			case MUSKINGUM -> mainFrame.muskingumItem.setEnabled(true);
			case MUSKINGUM_CUNGE -> mainFrame.muskCungeItem.setEnabled(true);
			case STRADDLE_STAGGER -> mainFrame.straddleStaggerItem.setEnabled(true);
			case NORMAL_DEPTH -> mainFrame.normalDepthItem.setEnabled(true);
			// A method outside these eight cases returns early and enables neither an item nor the
			// menu.
			default -> {
				return;
			}
		}
		mainFrame.routingMenu.setEnabled(true);
	}
}
