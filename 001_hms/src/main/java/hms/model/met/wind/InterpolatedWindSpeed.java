/*
 * Wind speed element whose behaviour is fixed at initialize. rebuildDelegate installs either a
 * GridWindSpeed or a ContainerWindSpeed, and values, height, data and the enabled state are
 * forwarded to that delegate. Grid names and a time window given before a delegate exists are
 * stored and replayed onto each new delegate, so their order relative to rebuildDelegate does not
 * matter. Copying duplicates the source's delegate onto the new record.
 */
package hms.model.met.wind;

import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesKind;
import hms.model.met.MetElement;
import hms.model.met.MetRecord;
import hms.model.met.gage.GageInterpolation;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class InterpolatedWindSpeed extends WindElement implements GageInterpolation {


    /**
     * Null until rebuildDelegate runs or a copy inherits one. setEnabled, getHeight and getValue
     * need it to be set.
     */
    private WindElement delegate;
    private String gridName = null;
    private String dataPath = null;
    private String gridType = null;
    /**
     * A null start time means no window has been set yet, and rebuildDelegate then skips replaying
     * one.
     */
    private LocalDateTime startTime = null;
    private LocalDateTime endTime = null;
    private int interval = 0;

    public InterpolatedWindSpeed(MetRecord mr, int index) {
        super( mr, index );
    }

    public InterpolatedWindSpeed(MetElement elem, MetRecord mr) {
        super( elem, mr );
        if (elem instanceof InterpolatedWindSpeed) {
            InterpolatedWindSpeed other = (InterpolatedWindSpeed) elem;
            gridName = other.gridName;
            dataPath = other.dataPath;
            gridType = other.gridType;
            startTime = other.startTime;
            endTime = other.endTime;
            interval = other.interval;

            WindElement o = other.getDelegate();
            if(o != null) {
                // The copied delegate keeps the source's kind: container delegates are copied as
                // containers, and anything else becomes a GridWindSpeed.
                if(o instanceof ContainerWindSpeed) {
                    delegate = new ContainerWindSpeed( (ContainerWindSpeed) o, mr);
                } else {
                    delegate = new GridWindSpeed(o, mr);
                }
            }

        }
    }

    public WindElement getDelegate()
    {
        return delegate;
    }

    @Override
    public WindType getType() {
        return WindType.INTERPOLATED_WIND;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        delegate.setEnabled(enabled);
    }

    @Override
    public boolean hasValue() {
        // With no delegate there is no value, so callers take their non-stored paths.
        return delegate != null && delegate.hasValue();
    }

    @Override
    public double getHeight() {
        return delegate.getHeight();
    }

    @Override
    public double getValue(TimeStep step) {
        return delegate.getValue( step );
    }

    @Override
    public void readFrom(List<PropertyEntry> properties) {
        //Nothing to read
    }

    @Override
    public int writeTo(PrintWriter fp) {
        //Nothing to write
        return 0;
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

    public void rebuildDelegate(boolean hasGrid)
    {

        if(hasGrid) {
            delegate = new GridWindSpeed(getRecord(), getIndex());
            delegate.setDataSet(getSeries());
        } else {
            delegate = new ContainerWindSpeed(getRecord(), getIndex());
        }

        delegate.setDataSet(getSeries());
        // The stored grid names and window are replayed, so a delegate rebuilt after setGridNames
        // or setWindow still receives them.
        if (gridName != null) {
            delegate.setGridNames(gridName, dataPath, gridType);
        }
        if (startTime != null) {
            delegate.setWindow(startTime, endTime, interval);
        }
    }

    @Override
    public void setValue(int index, float value) {
        // Writes reach only a container delegate's array. With a grid delegate, or no delegate,
        // the value is not stored.
        if(delegate instanceof ContainerWindSpeed) {
            ((ContainerWindSpeed) delegate).values.set(index, value);
        }
    }

    @Override
    public void resize(int size) {
        // Resizing likewise applies only to a container delegate.
        if(delegate instanceof ContainerWindSpeed) {
            ((ContainerWindSpeed) delegate).values.setSize(size);
        }
    }

    @Override
    public void setGridNames(String gridName, String dataPath, String gridType) {
        this.gridName = gridName;
        this.dataPath = dataPath;
        this.gridType = gridType;
        if(delegate!= null) {
            delegate.setGridNames(gridName, dataPath, gridType);
        }
    }

    @Override
    public void setWindow(LocalDateTime startTime, LocalDateTime endTime, int interval)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.interval = interval;

        if(delegate!= null) {
            delegate.setWindow(startTime, endTime, interval);
        }
    }

    @Override
    public TimeSeriesRecord getData() {
        // Before a delegate exists the element's own record is used, and afterwards the delegate's
        // record is. getTimeSeries therefore reports the delegate's series.
        if(delegate != null) {
            return delegate.getData();
        } else {
            return super.getData();
        }
    }
}
