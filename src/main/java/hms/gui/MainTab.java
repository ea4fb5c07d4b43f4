package hms.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

import hms.model.data.ModelRegistry;
import hms.model.forecast.DataRecord;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManagerObserver;

/**
 * Keeps the forecast editor in step with its forecast: when the forecast is removed from the
 * project's forecasts, the editor closes without saving. close stops listening.
 */
class MainTab extends ForecastManagerObserver
{
    private final Component owner;
    private final ForecastEditorDialog editor;
    private final DataRecord forecast;

    MainTab( Component owner, ForecastEditorDialog editor, DataRecord forecast )
    {
	super( ModelRegistry.dataStore() );
	this.owner = owner;
	this.editor = editor;
	this.forecast = forecast;
    }

    @Override
    public void forecastRemoved( Forecast removed )
    {
	if ( removed != forecast )
	    return;
	SwingUtilities.invokeLater( () -> {
	    if ( owner.isDisplayable() )
		editor.closeWindow( false );
	} );
    }

    void close()
    {
	detach();
    }
}
