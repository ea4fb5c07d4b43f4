package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManager;
import hms.model.forecast.ForecastManagerObserver;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's forecast alternatives: a new forecast gets its
 * listener and is listed in the current compute box, a removed one loses it and its result sheets,
 * stops being the current compute when it was and leaves the current compute box, and the forecast
 * items of the Compute menu are refreshed.
 */
class ForecastManagerListener extends ForecastManagerObserver {
	final MainFrame mainFrame;

	ForecastManagerListener(MainFrame mainFrame, ForecastManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void forecastAdded(Forecast forecast) {
		mainFrame.ensureForecastFrame(forecast.getName());
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.enableForecastItems();
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void forecastRemoved(Forecast forecast) {
		mainFrame.removeForecastFrame(forecast.getName());
		Hms.hmsDialogManager().closeResultSheets(ComponentType.FORECAST, forecast.getName());
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.FORECAST.equals(current.getType())
				&& forecast.getName().equals(current.getName())) {
			ModelRegistry.setComputeSpecification(null, MainFrame.class);
		}
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.enableForecastItems();
		mainFrame.refreshComputeMenus();
	}
}
