package hms.model.met.gage;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.DataGage;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.TimeSeriesRecord;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/**
 * A gage whose values are held in memory instead of the store: a computation (interpolated
 * precipitation, interpolated wind speed) writes its values into the container and reads them back
 * through the gage like any other gage's. With a time series record the values are stamped as the
 * record's are (value i at the record's start plus i intervals); without one, value 0 is the first
 * time asked for. Made with a data set, the gage registers itself there as data the component
 * depends on. (Callers name it GageDataSet and GageSeries.)
 */
public class GageDataSet extends DataGage {

    private static final double MISSING = -3.4028234663852886E38;

    /** The values, filled by the computation that owns the gage. */
    private final doubleArrayContainer values;

    /** What stamps the values, or null when value 0 is the first time asked for. */
    private final TimeSeriesRecord timeBase;

    public GageDataSet(doubleArrayContainer values, GageType type, DataSet data) {
        super( "", "", type, null );
        this.values = values;
        this.timeBase = null;
        if ( data != null ) {
            data.add( new DataReference( data, getName(), type, this ) );
        }
    }

    public GageDataSet(doubleArrayContainer values, GageType type, TimeSeriesRecord timeBase) {
        super( "", "", type, null );
        this.values = values;
        this.timeBase = timeBase;
    }

    /**
     * The values at each interval from start to end (both included) taken from the container:
     * a time with no value in it is missing. The unit system and mode are those of the values
     * written, which the owner keeps in the run's units.
     */
    @Override
    public int getIntervalValues(HecTime startTime, HecTime endTime, int interval, int units, int mode,
            doubleArrayContainer result) {
        int count = new HecTime( startTime ).computeNumberIntervals( endTime, interval ) + 1;
        result.resize( Math.max( count, 0 ) );
        Arrays.fill( result.array, MISSING );
        LocalDateTime start = startTime.getLocalDateTime();
        for ( int i = 0; i < count; i++ ) {
            int index = indexOf( start.plusMinutes( (long) i * interval ), i );
            if ( index >= 0 && index < values.length ) {
                result.array[i] = values.array[index];
            }
        }
        return count;
    }

    /** The container index of the value stamped at the time (the i-th asked for without a base). */
    private int indexOf(LocalDateTime time, int i) {
        if ( timeBase == null ) {
            return i;
        }
        LocalDateTime base = timeBase.getStartTime();
        int step = timeBase.getIntervalMinutes();
        if ( base == null || step <= 0 ) {
            return -1;
        }
        long minutes = ChronoUnit.MINUTES.between( base, time );
        return minutes < 0 || minutes % step != 0 ? -1 : (int) ( minutes / step );
    }
}
