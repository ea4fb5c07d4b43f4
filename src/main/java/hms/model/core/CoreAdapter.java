package hms.model.core;

import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastEntry;
import hms.model.forecast.ForecastManagerObserver;

/**
 * Listens to the project's forecast alternatives ({@link CoreModel}): a forecast added or removed
 * is handed on as an entry added or removed. Made on the model, it registers with it; close lets it
 * go. The handlers do nothing here; a subclass overrides the ones it needs.
 */
public class CoreAdapter extends ForecastManagerObserver {

    private CoreModel core;

    public CoreAdapter(CoreModel core) {
        super(null);
        this.core = core;
        core.addObserver(this);
    }

    /** Stops listening; a second call does nothing. */
    public void close() {
        if (core != null) {
            core.removeObserver(this);
            core = null;
        }
    }

    @Override
    public void forecastAdded(Forecast forecast) {
        entryAdded(forecast);
    }

    @Override
    public void forecastRemoved(Forecast forecast) {
        entryRemoved(forecast);
    }

    /** An entry was added. */
    public void entryAdded(ForecastEntry entry) {
    }

    /** An entry was removed. */
    public void entryRemoved(ForecastEntry entry) {
    }

    /** An element was added to an entry. */
    public void elementAdded(ForecastEntry entry, String name) {
    }

    /** An element was removed from an entry. */
    public void elementRemoved(ForecastEntry entry, String name) {
    }
}
