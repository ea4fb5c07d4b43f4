package hms.model.met.wind;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.model.TimeStep;
import hms.model.data.DataElement;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.project.Project2;
import hms.model.met.MetRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The wind speed of one subbasin taken from a wind speed gage: the record names the gage in the
 * met file ("Gage: name"), refresh reads the gage's speeds over the run window into the element's
 * series (in the record's unit system, KPH or MPH, interpolated at the run interval), and the speed
 * at a step is the series value at the step's end in M/S. The gage comes from createSource, which a subclass
 * replaces to read speeds held in memory (ContainerWindSpeed).
 */
public class GageWindElement extends WindElement {

    /** Height of a gage without a reference height, in metres. */
    private static final double DEFAULT_HEIGHT = 10.0;

    /** The name of the wind speed gage the element reads. */
    private String gageName = "";

    /** The gage the last refresh read. */
    private DataGage gage;

    public GageWindElement(MetRecord mr, int index) {
        super( mr, index );
    }

    public GageWindElement(GageWindElement other, MetRecord mr) {
        super( other, mr );
        this.gageName = other.gageName;
    }

    @Override
    public WindType getType() {
        return WindType.GAGE_WIND;
    }

    public String getGageName() {
        return gageName;
    }

    public void setGageName(String name) {
        this.gageName = name == null ? "" : name;
    }

    /** The gage the speeds are read from: the project's wind speed gage of that name. */
    DataGage createSource(String tableName) {
        return ModelRegistry.findGage( tableName, GageType.WINDSPEED );
    }

    /**
     * Reads the gage's speeds over the project's run window into the element's series; without
     * the gage the series stays missing and the element holds no speeds.
     */
    public void refresh(Project2 p) {
        getData().setTimeWindow( p.getStartTime(), p.getEndTime(), p.getIntervalMinutes() );
        gage = createSource( gageName );
        if ( gage == null ) {
            setEnabled( false );
            return;
        }
        doubleArrayContainer values = new doubleArrayContainer();
        gage.getIntervalValues( p.getStartTime(), p.getEndTime(), p.getIntervalMinutes(),
                getRecord().getUnitSystem(), 0, values );
        double[] read = new double[values.length];
        System.arraycopy( values.array, 0, read, 0, read.length );
        getData().setValues( read );
        setEnabled( true );
    }

    /** The gage's reference height in metres; 10 m before a gage is read or when it has none. */
    @Override
    public double getHeight() {
        if ( gage == null || gage.getReferenceHeightCopy() == null ) {
            return DEFAULT_HEIGHT;
        }
        HecDouble height = gage.getReferenceHeightCopy().getMetricValue();
        return height != null && height.isDefined() ? height.value() : DEFAULT_HEIGHT;
    }

    /** The speed at the step's end in M/S, as the snow methods take it (the series holds KPH or MPH). */
    @Override
    public double getValue(TimeStep step) {
        return getData().getValue( step ) * HecDataConversion.conversionFactor( getRecord().getUnitSystem() == 1 ? 290 : 190, 191 );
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

    @Override
    public void readFrom(List<PropertyEntry> entries) {
        for ( PropertyEntry entry : entries ) {
            if ( entry.used || entry.key == null ) {
                continue;
            }
            if ( entry.key.equalsIgnoreCase( "Gage" ) ) {
                setGageName( entry.value );
                entry.used = true;
            } else if ( entry.key.equalsIgnoreCase( "End" ) ) {
                break;
            }
        }
    }

    @Override
    public int writeTo(PrintWriter out) {
        out.println( "     Gage: " + gageName );
        return 0;
    }
}
