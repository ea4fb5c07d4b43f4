package hms.gui.actions2;

import hms.gui.UserPreferences;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.RegistryListener;
import hms.model.element.ComputeResult;
import hms.model.met.MetProxy;
import hms.terrain.TerrainData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Follows the current selections of the registry (ModelRegistry) for the main window: the current
 * basin and met model get their listeners and items, the current compute its menus, tools and
 * box entry, and a change of the selected elements refreshes the items that depend on them. It
 * also follows the user's toolbar choices (View > Toolbars), adding or removing the toolbar. It
 * registers itself when made; detach() withdraws it.
 */
class MainFrameListener implements RegistryListener, PropertyChangeListener {
	final MainFrame mainFrame;

	MainFrameListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		ModelRegistry.addListener(this);
		UserPreferences.getInstance().addPropertyChangeListener(this);
	}

	void detach() {
		ModelRegistry.removeListener(this);
		UserPreferences.getInstance().removePropertyChangeListener(this);
	}

	/** A toolbar was chosen or cleared under View > Toolbars. */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		boolean shown = Boolean.TRUE.equals(e.getNewValue());
		switch (e.getPropertyName()) {
			case UserPreferences.FILE_TOOLBAR -> mainFrame.setToolbarFileVisible(shown);
			case UserPreferences.COMPONENT_TOOLBAR -> mainFrame.setToolbarComponentVisible(shown);
			case UserPreferences.COMPUTE_TOOLBAR -> mainFrame.setToolbarComputeVisible(shown);
			case UserPreferences.TWO_D_TOOLBAR -> mainFrame.setToolbarTwoDVisible(shown);
			case UserPreferences.SPATIAL_RESULTS_TOOLBAR -> mainFrame.setToolbarSpatialResultsVisible(shown);
			default -> {
			}
		}
	}

	@Override
	public void onComputeSpecificationChanged(ComputeResult compute, Class<?> from) {
		mainFrame.setDataSelection(compute);
		mainFrame.refreshComputeMenus();
		mainFrame.refreshComputeViews();
		mainFrame.refreshResultsMenu();
		mainFrame.refreshCalibrationItems();
		mainFrame.refreshAnalysisItems();
		SwingUtilities.invokeLater(mainFrame::updateComputeMenuVisibility);
		if (compute != null) {
			mainFrame.selectCompute(compute.getName());
		} else {
			SwingUtilities.invokeLater(mainFrame::resetComputeCombo);
			// its node too (a basin chosen clears the run), so that choosing it again makes it current
			SwingUtilities.invokeLater(() -> mainFrame.getExplorer().getComputeTree().clearSelection());
		}
	}

	@Override
	public void onDataSourceChanged(TerrainData dataSource, Class<?> from) {
		mainFrame.refreshCharacteristicsItems();
	}

	@Override
	public void onSelectionChanged(Object selection, Class<?> from) {
		mainFrame.refreshSelectionState();
	}

	/** The basin listeners move to the new basin on the event thread, then its items refresh. */
	@Override
	public void onBasinChanged(BasinModel basin, Class<?> from) {
		SwingUtilities.invokeLater(() -> {
			mainFrame.setBasinProxy(basin);
			mainFrame.updateZoneConfigCombo(false);
			mainFrame.refreshSelectionState();
			mainFrame.refreshCharacteristicsItems();
			mainFrame.refreshMethodItems();
			mainFrame.refreshReportItems();
			mainFrame.refreshComponentTools();
			mainFrame.refreshViewItems();
		});
	}

	@Override
	public void onMeteorologyChanged(Object meteorology) {
		SwingUtilities.invokeLater(() -> mainFrame.setMetProxy((MetProxy) meteorology));
	}

	@Override
	public void onBasinIdChanged(String basinId, Class<?> from) {
		mainFrame.refreshViewItems();
	}

	@Override
	public void onMetNameChanged(String metName, Class<?> from) {
		mainFrame.refreshSnowmeltItems();
		mainFrame.refreshEvapotranspirationItems();
	}

	@Override
	public void onSelectedItemsChanged(Set<BasinElement> items, Class<?> from) {
		// the forecast Results items (graph, summary, time-series table) show the selected elements
		ModelRegistry.setFieldNames(items.stream().map(BasinElement::getName).toArray(String[]::new));
		mainFrame.refreshSelectionState();
		mainFrame.refreshCharacteristicsItems();
		mainFrame.refreshDiscretizationItems();
		mainFrame.refreshMethodItems();
	}
}
