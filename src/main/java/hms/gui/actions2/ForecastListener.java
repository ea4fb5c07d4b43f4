package hms.gui.actions2;

import hms.model.forecast.Forecast;

/**
 * The main window's hold on one forecast alternative of the project (one per forecast, kept while
 * the project is open): it answers for the forecast by its current name until it is detached.
 */
class ForecastListener {
	final MainFrame mainFrame;
	private Forecast forecast;
	private final String name;

	ForecastListener(MainFrame mainFrame, Forecast forecast) {
		this.mainFrame = mainFrame;
		this.forecast = forecast;
		this.name = forecast.getName();
	}

	/** The forecast's name; the name it had when detached once it is let go. */
	String getName() {
		Forecast f = forecast;
		return f != null ? f.getName() : name;
	}

	/** Lets go of the forecast. */
	void detach() {
		forecast = null;
	}
}
