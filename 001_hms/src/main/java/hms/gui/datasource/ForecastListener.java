/*
 * Appends rows to the table model when the forecast manager reports a new forecast, one
 * ForecastEntry per forecast variable, which matches how the model builds forecast rows at load
 * time.
 */
package hms.gui.datasource;

import hms.model.forecast.ForecastManager;
import hms.model.forecast.ForecastManagerObserver;
import hms.model.forecast.Forecast;

class ForecastListener extends ForecastManagerObserver {

    final DataSourceTableModel tableModel;
    
    ForecastListener(DataSourceTableModel tableModel, ForecastManager jm) {
        super(jm);
        this.tableModel = tableModel;
    }
    
    @Override
    public void forecastAdded(Forecast forecast) {
        forecast.getVariables().forEach( var -> {
            tableModel.rows.add(new ForecastEntry(forecast, var));
        });
    }
    
}
