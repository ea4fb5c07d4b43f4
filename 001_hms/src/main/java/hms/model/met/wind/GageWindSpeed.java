/*
 * Supplies wind speed for gage-based elements. Each location's value comes from the
 * GageWindElement held by the met record whose name matches the location's shape name.
 * updateElements refreshes each record's element against the project, but skips any record whose
 * latest time falls before a defined run end time. getValue and getValues look the element up
 * through the model's records on every call. Saving writes the base properties and then an End:
 * terminator, and reading consumes entries up to the first unused End.
 */
package hms.model.met.wind;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.met.MetKind;
import hms.model.met.MetRecord;
import hms.model.met.WindMetComponent;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * GageWindSpeed is the wind speed controller whose elements take their values from gage records.
 * A value requested for a location without an element is reported as an error. Has a datatype of
 * WINDSPEED.
 */
public class GageWindSpeed extends WindController implements WindMetComponent {

    GageWindSpeed(MetModel model) {
        super( model );
    }

    GageWindSpeed(WindController wc, MetModel model) {
        super( wc, model );
    }

    @Override
    public WindType getType() {
        return WindType.GAGE_WIND;
    }

    @Override
    public boolean isGageBased() {
        return true;
    }

    @Override
    public WindElement createElement(MetRecord mr) {
        // New elements take the controller's current element index, while copyElement gives a copy
        // the index of the record it is copied onto.
        return new GageWindElement( mr, getElementIndex() );
    }

    @Override
    public WindElement copyElement(WindElement elem, MetRecord mr) {
        // The cast requires elem to be a GageWindElement, so any other element type raises
        // ClassCastException.
        final WindElement copy = new GageWindElement( (GageWindElement) elem, mr );
        copy.setIndex( mr.getIndex() );
        return copy;
    }

    @Override
    public void updateElements(List<? extends MetRecord> records, String reason, Set<MetKind> elements) {
        final Project2 p = getProject();
        final HecTime runEndTime = p.getRunEndTime();
        // This checks the whole batch first. If the run end is defined and later than the latest
        // time over all records, no single record can pass the per-record check, so the loop is
        // skipped.
        if ( runEndTime.isDefined() && runEndTime.greaterThan( latestTime( records ) ) ) {
            return;
        }

        // One reusable one-element list lets latestTime, which takes a list, be applied to each
        // record on its own without a new list per record.
        List<MetRecord> sublist = new ArrayList<>();

        for ( MetRecord record : records ) {
            sublist.clear();
            sublist.add( record );
            if ( runEndTime.isDefined() && runEndTime.greaterThan( latestTime( sublist ) ) ) {
                continue;
            }

            // refresh the element's data for the project
            ((GageWindElement) record.getElement()).refresh( p );
            // yield on every record
            Thread.yield();
        }
    }

    @Override
    public double getValue(Locatable l, TimeStep step) {
        final String name = l.getShape().getName();
        final WindElement elem = findElement( name );
        // A name with no matching record is reported to the display list with the name as its
        // argument, and the computation stops with ModelException2 instead of returning a default.
        if ( elem == null ) {
            reportError( 24400, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            throw new ModelException();
        }
        return elem.getValue( step );
    }

    @Override
    public double[] getValues(Locatable[] locations, TimeStep step) {
        final double[] result = new double[locations.length];
        Arrays.fill(result, Double.NaN);

        for (int i = 0; i < locations.length; i++) {
            // Values are computed one location at a time through getValue, so a single unmatched
            // location aborts the whole batch.
            result[i] = getValue(locations[i], step);
        }

        return result;
    }

    @Override
    public double getCurrentValue(Locatable l) {
        // This returns the matched element's height rather than a value for a time step. A name
        // with no matching record is reported and stops the computation, as in getValue.
        final String name = l.getShape().getName();
        final WindElement elem = findElement( name );
        if ( elem == null ) {
            reportError( 24400, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            throw new ModelException();
        }
        return elem.getHeight();
    }

    @Override
    WindElement findElement(String name) {
        // The lookup is by record name in the model, so the result is whatever element that record
        // holds now, or null when no record has the name.
        final MetRecord record = getModel().findRecord( name );
        return record != null ? record.getElement() : null;
    }

    @Override
    public void setIndex(int index) {
        // nothing to do
    }

    @Override
    public void registerWith(DataSet data) {
        // nothing to do
    }

    @Override
    public void readFrom(List<PropertyEntry> lines) {
        // The controller stays disabled while entries load and is only re-enabled once the block
        // up to End: has been consumed.
        setEnabled( false );
        loadEntries( lines );

        // read to End:
        for ( PropertyEntry entry : lines ) {
            if ( entry.used ) {
                continue;
            }
            // Only the first unused End entry is consumed, and the entries after it are left for
            // the next reader.
            if ( entry.key.equalsIgnoreCase( "End" ) ) {
                entry.used = true;
                break;
            }
        }

        setEnabled( true );
    }

    @Override
    public synchronized int writeTo(PrintWriter fp) {
        super.writeTo( fp );

        // This End: line closes the block that readFrom scans for.
        fp.println( "End:" );
        return 0;
    }

    @Override
    public GageType getDataType() {
        return GageType.WINDSPEED;
    }
}
