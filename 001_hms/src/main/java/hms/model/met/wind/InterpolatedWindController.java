/*
 * Wind speed controller that interpolates from gages and passes the actual work to an inner
 * controller chosen at initialize. That inner controller is an InterpolatedGridWindController
 * reading this controller's own output grid when the records use interpolation, and a
 * GageWindController otherwise. initialize builds it, rebuilds every element's delegate to match,
 * and prepares the GageController, after which values, batch values and element updates are
 * forwarded to it. The ready flag from that preparation gates canCompute and makes updateElements
 * refresh the gage interpolator first.
 */
package hms.model.met.wind;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.BasinElement4;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.SeriesKind;
import hms.model.met.MetElement;
import hms.model.met.MetKind;
import hms.model.met.MetRecord;
import hms.model.met.MetModel;
import hms.model.met.gage.GageController;
import hms.model.met.gage.GageInterpolation;
import hms.model.met.gage.GageInterpolator;
import hms.model.met.gage.PrecipGageSet;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

public class InterpolatedWindController extends WindController implements GageInterpolator {

    /**
     * Gage interpolation engine for wind-speed gages, disposed by reset.
     */
    private final GageController interpolator;
    /**
     * Output grid that the interpolated inner controller reads through getSeries. It is configured
     * against the model's basin at construction.
     */
    private final GridRecord series;
    /**
     * Inner controller, null until initialize runs. Value queries, updateElements and getGridInfo
     * therefore expect initialize to have run first.
     */
    private WindController controller;
    /**
     * True only when prepare succeeded in initialize. When it is false, updateElements calls
     * interpolator.update before forwarding.
     */
    private boolean ready = false;

    public InterpolatedWindController(MetModel model) {
        super( model );
        interpolator = new GageController( GageType.WINDSPEED );

        series = new GridRecord( "INTERPOLATED_WindSpeed", GridType.WIND_SPEED, null);
        series.configure( getModel().getBasin(), true, getName() );
    }

    InterpolatedWindController(GageController gc, WindController wc, MetModel model) {
        super( wc, model );
        // The gage controller is copied, but the inner controller and the ready flag are rebuilt
        // at the next initialize.
        interpolator = new GageController( gc );

        series = new GridRecord( "INTERPOLATED_WindSpeed", GridType.WIND_SPEED, null);
        series.configure( getModel().getBasin(), true, getName() );
    }

    @Override
    public void setIndex(int index) {
        // Before initialize there is no inner controller, and the index is not kept anywhere.
        if ( controller != null ) {
            controller.setIndex( index );
        }
    }

    @Override
    public void registerWith(DataSet ds) {
        attachSeries(ds);
    }

    @Override
    public void attach(DataSet data) {
        // The series is attached before the base attach runs.
        attachSeries(data);
        super.attach(data);
    }

    @Override
    public int countErrors(List<? extends MetRecord> activeRecords) {
        // The model-level error count for the active records is added to the base count.
        return super.countErrors( activeRecords ) + countModelErrors( getModel(), activeRecords );
    }

    @Override
    public boolean isGageBased() {
        return false;
    }

    @Override
    public GageController getInterpolator() {
        return interpolator;
    }

    @Override
    public GageType getValueType() {
        return GageType.WINDSPEED;
    }

    @Override
    public SeriesKind getWindType() {
        return SeriesKind.WIND_SPEED;
    }

    @Override
    public WindType getType() {
        return WindType.INTERPOLATED_WIND;
    }

    @Override
    public WindElement createElement(MetRecord mr) {

        WindElement elem = new InterpolatedWindSpeed( mr, getElementIndex() );


        elem.setDataSet(getData());

        return elem;
    }

    @Override
    public WindElement copyElement(WindElement elem, MetRecord mr) {
        // Copies carry the source's delegate, and unlike GageWindSpeed.copyElement the index is
        // not reassigned here.
        return new InterpolatedWindSpeed( elem, mr );
    }

    @Override
    public void updateElements(List<? extends MetRecord> records, String reason, Set<MetKind> elements) {
        final HecTime runEndTime = getProject().getRunEndTime();
        if ( runEndTime.isDefined() && runEndTime.greaterThan( latestTime( records ) ) ) {
            return;
        }

        // While preparation has not succeeded, the interpolator is updated from the project on
        // every call.
        if ( !ready ) {
            interpolator.update( getProject() );
        }

        // create interpolated values
        if ( !getProject().isLoading() ) {
            // While the project is loading no values are computed, although the end-time check
            // above still applies.
            controller.updateElements( records, reason, elements );

            // reset the output series, if necessary
            if ( controller instanceof InterpolatedGridWindController ) {
                // Only the grid path reads from the output series, so only then is its index
                // rewound.
                getSeries().resetIndex();
            }
        }
    }

    @Override
    public double getValue(Locatable loc, TimeStep step) {
        return controller.getValue( loc, step );
    }

    @Override
    public double[] getValues(Locatable[] locations, TimeStep step) {
        return controller.getValues( locations, step );
    }
    @Override
    public void readFrom(List<PropertyEntry> entries) {
        loadEntries( entries );

        // set up interpolator
        PrecipGageSet gageSet = PrecipGageSet.fromProperties( entries );
        // The gage set is built from all entries and bound to this controller's data before any
        // End: entry is processed.
        setGageSet( gageSet );
        gageSet.setData( getData() );

        // mark every End: entry as used
        for ( PropertyEntry entry : entries ) {
            // Unlike the other wind controllers, this loop does not stop at the first End:, so
            // every unused End entry in the list is marked used.
            if ( entry.used ) {
                continue;
            }
            if ( entry.key.equalsIgnoreCase( "End" ) ) {
                entry.used = true;
            }
        }
    }

    @Override
    public int writeTo(PrintWriter fp) {
        super.writeTo( fp );
        // The gage set's return value becomes this method's error count.
        int errors = getGageSet().writeDetails( fp );

        fp.println( "End:" );
        return errors;
    }

    @Override
    public boolean canCompute(Project2 project, List<MetElement> elements) {
        // Also requires ready, so a controller whose preparation failed never computes.
        return super.canCompute( project, elements ) && ready;
    }

    @Override
    public int countItems(List<BasinElement4> basinElements) {
        // only count gages here
        int count = interpolator.countGages( getProject() );
        // and any elements in our children
        if ( controller != null ) {
            // Items are the gage count plus the inner controller's items, so before initialize
            // only gages are counted.
            count += controller.countItems( basinElements );
        }
        return count;
    }

    @Override
    public void initialize(List<? extends MetRecord> records) {
        // decide whether the elements use interpolation
        boolean interpolated = GageInterpolator.isInterpolated( records );

        // build appropriate internal controller
        createController( interpolated );

        // fix our child elements
        setInterpolationFlags( records, interpolated );

        // set up interpolation computation stuff as necc.
        ready = interpolator.prepare( records, getModel(), getName(), getProject(),
                collectInterpolations( records, r -> (GageInterpolation) r.getElement() ) );
        // When preparation fails, the controller's time is set from the gage set's last-modified
        // time.
        if ( !ready ) {
            setTime( new HecTime( getGageSet().getLastModified() ) );
        }

        // The base initialize runs last, after the inner controller and the element delegates are
        // in place.
        super.initialize( records );
    }

    private void setInterpolationFlags(List<? extends MetRecord> records, boolean interpolated) {
        // fix elements
        for ( MetRecord r : records ) {
            WindElement element = r.getElement();
            if ( element instanceof InterpolatedWindSpeed ) {
                InterpolatedWindSpeed interpolatedElement = (InterpolatedWindSpeed) element;
                // The delegate kind follows the controller choice: grid delegates when
                // interpolated, container delegates otherwise.
                interpolatedElement.rebuildDelegate( interpolated );
            } else {
                // Every record must hold an InterpolatedWindSpeed, and any other element type
                // stops initialization.
                throw new IllegalStateException( "ElementWindSpeed in InterpolatedWindSpeedController type " + element.getClass()
                        .getName() + " is not InterpolatedWindSpeed" );
            }
        }
    }

    @Override
    public GridInfo getGridInfo() {
        GridInfo result = interpolator.getGridInfo();
        // The gage interpolator's grid info is used when present, and the inner controller's only
        // when it is null.
        if ( result == null ) {
            result = controller.getGridInfo();
        }
        return result;
    }

    private void createController(boolean interpolated) {
        if ( interpolated ) {
            controller = new InterpolatedGridWindController( this, getModel() );
        } else {
            controller = new GageWindSpeed( getModel() );
        }
    }

    public GridRecord getSeries() {
        return series;
    }

    @Override
    public void reset() {
        // Reset disposes the gage interpolator, while the inner controller is kept until the next
        // initialize replaces it.
        if(interpolator != null) {
            interpolator.dispose();
        }
    }
}
