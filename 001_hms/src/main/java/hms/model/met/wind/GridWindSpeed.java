/*
 * Wind speed element for grid-driven wind. Its data record is bound to the model's default series
 * at the element's own index. Each step's value is read from that record, except for locations
 * with neither a valid shape nor stored values, where it is pulled from the controller's source
 * and written back. Height is fixed at 10, and the element has no properties of its own to read or
 * write.
 */
package hms.model.met.wind;

import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesKind;
import hms.model.met.MetElement;
import hms.model.met.MetRecord;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class GridWindSpeed extends WindElement {

    public GridWindSpeed(MetRecord mr, int index) {
        super( mr, index );
    }

    public GridWindSpeed(MetElement elem, MetRecord mr) {
        super( elem, mr );
    }

    @Override
    public WindType getType() {
        return WindType.GRID_WIND;
    }

    @Override
    public void initialize() {
        // The data index and series link this element's record to its slot in the model's default
        // series.
        getData().setIndex( getIndex() );
        getData().setSeries( getRecord().getModel().getData().getDefaultSeries() );
    }

    @Override
    public double getHeight() {
        return 10;
    }

    @Override
    public double getValue(TimeStep step) {
        final MetRecord metRecord = getRecord();
        final Locatable loc = metRecord.getLocatable();
        final TimeSeriesRecord record = getData();
        double value;
        // Stored data is used when the location has a valid shape or the element already holds
        // values. Only otherwise is the controller's source queried.
        if ( loc.hasValidShape() || hasValue() ) {
            value = record.getValueAt( step.getTime() );
        } else {
            // compute from the controller's source and store the value scaled by 3.6
            value = metRecord.getController().getSource().getValue( loc, step );
            // The caller gets the unscaled source value, while the record keeps it multiplied by
            // 3.6, the inverse of the 1000/3600 factor GridWindController applies to grid values.
            // For example, a source value of 5.0 is returned as 5.0 and stored as 18.0.
            record.setValue( step.getTime(), value *3.6 );
        }
        return value;
    }

    @Override
    public void readFrom(List<PropertyEntry> propertyEntries) {
        //Nothing to do
    }

    @Override
    public synchronized int writeTo(PrintWriter fp) {
        //Nothing to do
        return 0;
    }

    @Override
    public void setGridNames(String gridName, String dataPath, String gridType) {
        getData().setPaths( gridName, dataPath, DataComparators.defaultComparator(), gridType );
    }

    @Override
    public void setWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        getData().setTimeWindow( startTime, endTime, interval );
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String tableName) {
        List<HmsTimeSeries> seriesList = new ArrayList<>();
        HmsTimeSeries series = getData().getSeries();
        if ( series != null ) {
            seriesList.add( series );
        }
        return seriesList;
    }

    @Override
    public List<DataElement> getDataTypes() {
        List<DataElement> elementTypes = new ArrayList<>();
        elementTypes.add( DataElement.of( SeriesKind.WIND_SPEED ) );
        return elementTypes;
    }
}
