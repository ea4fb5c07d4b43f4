/*
 * Checks one DSS grid record against the rules for a grid category: its C-part parameter, its
 * stored data type, how the D and E parts fit that data type, and its units. validate reads the
 * pathname and GridInfo of a single record and looks each value up in three static tables,
 * allowedParameters, allowedDataTypes and allowedUnits, which map every supported GridType to its
 * accepted values. Each failed rule is sent as an "error" property change carrying a formatted
 * message, so callers register with addListener before calling validate. The tables throw
 * UnsupportedOperationException for a category they do not list, and validate lets that exception
 * escape.
 */
package hms.model.data.gridcheck;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.GridType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridDataValidator {

    /**
     * The grid category fixed at construction; every validate call is judged against the table
     * entries for this one type.
     */
    private final GridType category;
    /**
     * Sends "error" events to listeners, with this validator as the event source.
     */
    private final PropertyChangeSupport support;
    
    /**
     * Only stores the category; no table lookup happens here, so an unsupported category is not
     * detected until validate runs.
     */
    public GridDataValidator(GridType category) {
        this.category = category;
        this.support = new PropertyChangeSupport(this);
    }

    /**
     * Runs every check in turn rather than stopping at the first failure, so one bad path can fire
     * several error events; returns false if any of them failed. An unsupported category throws
     * from the first table lookup, before any event is fired for this path.
     */
    public boolean validate(DSSPathname pathname, GridInfo info) {
        
        boolean isValid = true;
        
        // check parameter
        String parameter = pathname.cPart().trim().toUpperCase();
        // The C part is trimmed and upper-cased before the lookup, so "precip " matches "PRECIP"
        // for PRECIPITATION; the tables hold only upper-case entries.
        if (!allowedParameters(category).contains(parameter)) {
            // The message receives the whole allowed set and the offending path as its arguments.
            Object[] args = {allowedParameters(category), pathname};
            String message = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR, 19911, args);
            
            // An old value of null makes PropertyChangeSupport fire even when the same message was
            // sent before, so repeated failures are each reported.
            support.firePropertyChange("error", null, message);
            isValid = false;
        }
        
        // check data type
        DssDataType dataType = DssDataType.fromInt(info.getDataType());
        // The int code from GridInfo becomes a DssDataType and is matched against the category's
        // set; for example, a PRECIPITATION grid stored as INST_VAL fails because only PER_CUM is
        // allowed. Failing here does not skip the D and E part rules below, which test the same
        // data type on their own.
        if (!allowedDataTypes(category).contains(dataType)) {
            Object[] args = {dataType, pathname};
            String message = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR, 19912, args);
            
            support.firePropertyChange("error", null, message);
            isValid = false;
        }
        
        // instantaneous: E part should be blank
        if (dataType.equals(DssDataType.INST_VAL) && !pathname.ePart().isEmpty()) {
            Object[] args = {dataType, pathname};
            String message = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR, 19909, args);
            
            support.firePropertyChange("error", null, message);
            isValid = false;
        }
        
        // period-average and period-cumulative: D and E part should not be blank
        if (dataType.equals(DssDataType.PER_AVER) || dataType.equals(DssDataType.PER_CUM)) {
            // The D and E part tests are independent, so a period record missing both parts gets
            // two separate errors.
            if (pathname.dPart().isEmpty()) {
                Object[] args = {pathname};
                String message = ErrorProcessor.getFormattedMessage(
                        ErrorLevel.ERROR, 19908, args);
                
                support.firePropertyChange("error", null, message);
                isValid = false;
            }
            if (pathname.ePart().isEmpty()) {
                Object[] args = {dataType, pathname};
                String message = ErrorProcessor.getFormattedMessage(
                        ErrorLevel.ERROR, 19910, args);
                
                support.firePropertyChange("error", null, message);
                isValid = false;
            }
        }
        
        // check units
        String units = info.getDataUnits().trim().toUpperCase();
        // Units are trimmed and upper-cased the same way, so "mm" matches "MM". This check runs
        // even when earlier checks have already failed.
        if (!allowedUnits(category).contains(units)) {
            Object[] args = {units, pathname};
            String message = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR, 19913, args);
            
            support.firePropertyChange("error", null, message);
            isValid = false;
        }        
        
        // True only when every rule above passed for this path.
        return isValid;
    }
    
    /**
     * Maps a grid category to the C-part names accepted for it. Every call builds a new HashSet,
     * so a caller may change the returned set without affecting later calls. Some names are shared
     * between categories, such as "WATER CONTENT" for both LIQUID_WATER_CONTENT and WATER_CONTENT,
     * so a parameter alone does not identify the category.
     */
    public static Set<String> allowedParameters(GridType gridType) {
        
        switch (gridType) {
            
            case PRECIPITATION -> {
                return new HashSet<>(List.of("PRECIPITATION", "PRECIP", "PRECIP-INC"));
            }
            
            case TEMPERATURE -> {
                return new HashSet<>(List.of("TEMPERATURE", "TEMP", "TEMP-AIR", "AIRTEMP"));
            }
            
            case AIR_PRESSURE -> {
                return new HashSet<>(List.of("PRESSURE", "AIR PRESSURE"));
            }
            
            case ALBEDO -> {
                return new HashSet<>(List.of("ALBEDO"));
            }
            
            case ASPECT -> {
                return new HashSet<>(List.of("ASPECT"));
            }
            
            case COLD_CONTENT -> {
                return new HashSet<>(List.of("COLD CONTENT"));
            }
            
            case COLD_CONTENT_ATI -> {
                return new HashSet<>(List.of("COLD CONTENT ATI"));
            }
            
            case CROP_COEFFICIENT -> {
                return new HashSet<>(List.of("CROP COEFFICIENT"));
            }
            
            case ELEVATION -> {
                return new HashSet<>(List.of("ELEV", "ELEVATION"));
            }
            
            case ENERGY -> {
                return new HashSet<>(List.of("ENERGY"));
            }
            
            case FLOW_LENGTH -> {
                return new HashSet<>(List.of("FLOW LENGTH", "LENGTH"));
            }            
            
            case HUMIDITY -> {
                return new HashSet<>(List.of("HUMIDITY"));
            }
            
            case IMPERVIOUS_AREA -> {
                return new HashSet<>(List.of("IMPERVIOUS", "IMPERVIOUS AREA"));
            }
            
            case LIQUID_WATER_CONTENT -> {
                return new HashSet<>(List.of("LIQUID WATER CONTENT", "LIQUID WATER", "WATER CONTENT"));
            }
            
            case MELT_RATE_ATI -> {
                return new HashSet<>(List.of("MELTRATE ATI", "MELT RATE ATI"));
            }
            
            case MOISTURE_DEFICIT -> {
                return new HashSet<>(List.of("MOISTURE DEFICIT"));
            }
            
            case PERCOLATION_RATE -> {
                return new HashSet<>(List.of("PERCOLATION", "PERCOLATION RATE"));
            }
            
            case POROSITY -> {
                return new HashSet<>(List.of("POROSITY"));
            }

            case PRECIPITATION_FREQUENCY -> {
                return new HashSet<>(List.of("PRECIPITATION-FREQUENCY", "PRECIPITATION-FREQ", "PRECIP-FREQUENCY", "PRECIP-FREQ"));
            }
            
            case PRECIPITATION_STORM_DURATION -> {
                return new HashSet<>(List.of("PRECIPITATION STORM DURATION", "PRECIP STORM DURATION", "STORM DURATION", "DURATION"));
            }
            
            case PRECIPITATION_STORM_TIME_TO_PEAK -> {
                return new HashSet<>(List.of("PRECIPITATION STORM TIME TO PEAK", "PRECIP STORM TIME TO PEAK", "STORM TIME TO PEAK", "TIME TO PEAK"));
            }
            
            case SATURATION -> {
                return new HashSet<>(List.of("SATURATION"));
            }
            
            case SCS_CURVE_NUMBER -> {
                return new HashSet<>(List.of("CURVE NUMBER"));
            }
            
            case SLOPE -> {
                return new HashSet<>(List.of("SLOPE"));
            }
            
            case SNOW_DEPTH -> {
                return new HashSet<>(List.of("SNOW DEPTH", "DEPTH"));
            }
            
            case SNOW_WATER_EQUIVALENT -> {
                return new HashSet<>(List.of("SNOW WATER EQUIVALENT", "SWE"));
            }
            
            case RADIATION -> {
                return new HashSet<>(List.of("RADIATION"));
            }
            
            case ROUGHNESS -> {
                return new HashSet<>(List.of("ROUGHNESS"));
            }
            
            case STORAGE_CAPACITY -> {
                return new HashSet<>(List.of("STORAGE CAPACITY"));
            }
            
            case STORAGE_COEFFICIENT -> {
                return new HashSet<>(List.of("STORAGE COEFFICIENT"));
            }
            
            case WATER_CONTENT -> {
                return new HashSet<>(List.of("WATER CONTENT"));
            }
            
            case WATER_POTENTIAL -> {
                return new HashSet<>(List.of("WATER POTENTIAL"));
            }
            
            case WIND_SPEED -> {
                return new HashSet<>(List.of("WINDSPEED"));
            }
            // Any GridType not listed above ends here with an UnsupportedOperationException whose
            // text is a WARNING-level formatted message. DssGridChecker catches it and passes the
            // text on as an event.
            default -> {
                Object[] args = {gridType};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 19914, args);
                throw new UnsupportedOperationException(msg);
            }
        }
    }
    
    /**
     * Maps a grid category to the DSS data types its records may be stored as. Cases are grouped
     * so that one set serves many categories. A new GridType has to be added here and in the other
     * two tables, or validate will throw for it.
     */
    public static Set<DssDataType> allowedDataTypes(GridType gridType) {

        switch (gridType) {
            
            // Precipitation must be period-cumulative, so every precipitation path also needs
            // non-blank D and E parts.
            case PRECIPITATION -> {
                return new HashSet<>(List.of(DssDataType.PER_CUM));
            }
            
            // Categories that may be stored either as instantaneous values or as period averages.
            case TEMPERATURE, AIR_PRESSURE, CROP_COEFFICIENT, HUMIDITY,
                PRECIPITATION_STORM_DURATION, PRECIPITATION_STORM_TIME_TO_PEAK, RADIATION, 
                WIND_SPEED -> {
                return new HashSet<>(List.of(DssDataType.INST_VAL, DssDataType.PER_AVER));
            }
            
            case ALBEDO -> {
                return new HashSet<>(List.of(DssDataType.PER_AVER));
            }
            
            // Categories accepted only as instantaneous values, which validate then requires to
            // have a blank E part.
            case ASPECT, ELEVATION, ENERGY, FLOW_LENGTH, IMPERVIOUS_AREA,
                MOISTURE_DEFICIT, PERCOLATION_RATE, POROSITY, PRECIPITATION_FREQUENCY,
                SATURATION, SCS_CURVE_NUMBER, SLOPE, ROUGHNESS, STORAGE_CAPACITY, STORAGE_COEFFICIENT, 
                WATER_CONTENT, WATER_POTENTIAL -> {
                return new HashSet<>(List.of(DssDataType.INST_VAL));
            }
            
            // Categories accepted as instantaneous or period-cumulative values; a PER_CUM record
            // must then carry both D and E parts.
            case COLD_CONTENT, COLD_CONTENT_ATI, LIQUID_WATER_CONTENT, MELT_RATE_ATI, SNOW_DEPTH,
                SNOW_WATER_EQUIVALENT -> {
                return new HashSet<>(List.of(DssDataType.INST_VAL, DssDataType.PER_CUM));
            }
            
            default -> {
                Object[] args = {gridType};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 20664, args);
                throw new UnsupportedOperationException(msg);
            }
        }
    }
    
    /**
     * Maps a grid category to its accepted unit strings. All entries are upper case to match the
     * trimmed, upper-cased units from GridInfo, and both short and spelled-out forms are listed,
     * such as "IN" and "INCHES".
     */
    public static Set<String> allowedUnits(GridType gridType) {

        switch (gridType) {
            
            case PRECIPITATION, COLD_CONTENT, LIQUID_WATER_CONTENT, MOISTURE_DEFICIT, 
                PRECIPITATION_FREQUENCY, SNOW_WATER_EQUIVALENT, STORAGE_CAPACITY, 
                WATER_POTENTIAL -> {
                return new HashSet<>(List.of("IN", "INCHES", "MM"));
            }
            
            case TEMPERATURE, COLD_CONTENT_ATI -> {
                return new HashSet<>(List.of("DEG C", "DEGC", "DEG F", "DEGF"));
            }
            
            case AIR_PRESSURE -> {
                return new HashSet<>(List.of("KPA", "IN HG", "INHG"));
            }
            
            // Categories that take no physical unit.
            case ALBEDO, ASPECT, CROP_COEFFICIENT, POROSITY, SATURATION, SCS_CURVE_NUMBER, 
                ROUGHNESS, WATER_CONTENT -> {
                return new HashSet<>(List.of("UNDEF", ""));
            }
            
            case ELEVATION, FLOW_LENGTH, SNOW_DEPTH -> {
                return new HashSet<>(List.of("FT", "FEET", "M", "METERS"));
            }
            
            case ENERGY -> {
                return new HashSet<>(List.of("J/M2", "JOULE/M2", "BTU/FT2"));
            }
            
            case HUMIDITY, IMPERVIOUS_AREA -> {
                return new HashSet<>(List.of("%"));
            }
            
            case MELT_RATE_ATI -> {
                return new HashSet<>(List.of("DEG C-D", "DEGC-D", "DEGC-DAY", "DEG C-DAY", "DEG F-DAY", "DEG F-D", "DEGF-D", "DEGF-DAY"));
            }
            
            case PERCOLATION_RATE -> {
                return new HashSet<>(List.of("MM/HR", "IN/HR"));
            }
            
            case PRECIPITATION_STORM_DURATION, PRECIPITATION_STORM_TIME_TO_PEAK -> {
                return new HashSet<>(List.of("HR", "HOUR", "MIN", "MINUTES", "SEC", "SECONDS"));
            }
            
            case SLOPE -> {
                return new HashSet<>(List.of("%", "M/M", "FT/FT"));
            }
            
            case RADIATION -> {
                return new HashSet<>(List.of("WATT/M2", "W/M2", "LANG/MIN"));
            }
            
            case STORAGE_COEFFICIENT -> {
                return new HashSet<>(List.of("HR", "HOUR"));
            }
            
            case WIND_SPEED -> {
                return new HashSet<>(List.of("KPH", "MPH"));
            }

            // Unlisted categories throw here as well.
            default -> {
                Object[] args = {gridType};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 20664, args);
                throw new UnsupportedOperationException(msg);
            }
        }
    }
    
    /**
     * Listeners must be added before validate, since events are delivered synchronously during the
     * call and are not kept for later listeners.
     */
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }
}
