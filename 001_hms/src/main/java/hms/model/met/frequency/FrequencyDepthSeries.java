/*
 * Holds precipitation depths keyed by storm duration in minutes for a frequency hypothetical storm
 * and turns them into the depth arrays the computation uses. Depths arrive through parseRecords
 * when loading and through setDepth or setDepths when edited; each edit that changes the map
 * notifies listeners, including any DepthObserver. The TreeMap keeps entries in ascending duration
 * order, so every array built from depths.values() starts with the shortest duration. The selected
 * duration, set by setDuration, caps how many depths computeDepthArray returns and how far
 * validate checks them.
 */
package hms.model.met.frequency;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.ComputeException;
import hms.model.met.MetDataset;
import hms.model.met.MetMethodCategory;

import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FrequencyDepthSeries extends Computation implements DepthSink {
    /**
     * Sorted by duration, so values() yields depths from shortest to longest; both constructors
     * prefill one entry per standard duration.
     */
    private final Map<Integer, HecDouble> depths = new TreeMap<>();
    /**
     * Selected storm duration in minutes; computeDepthArray throws ComputeException unless it is
     * one of the durations in its switch, and Integer.MIN_VALUE makes validate skip its checks.
     */
    protected int duration;

    public FrequencyDepthSeries(int dataType, MetDataset plugin) {
        super(dataType, plugin);
        for (int duration : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
            depths.put(duration, new HecDouble());
        }
    }

    public FrequencyDepthSeries(FrequencyDepthSeries copy, MetDataset plugin) {
        super(copy, plugin);
        for (int duration : FrequencyHypotheticalMethod.DURATIONS_MINUTES) {
            // Each entry is a new HecDouble built from the source's value, or from an empty
            // HecDouble where the source lacks that duration, so the two maps never share entry
            // objects.
            depths.put(duration, new HecDouble(copy.depths.getOrDefault(duration, new HecDouble())));
        }
    }

    @Override
    public PrecipMethod getType() {
        return PrecipMethod.FREQ_HYPOTHETICAL;
    }

    @Override
    public MetMethodCategory getCategory() {
        return MetMethodCategory.HYPOTHETICAL;
    }

    public HecDoubleArray getDepthArray() {
        // Returns every stored depth in ascending duration order, with none of the trimming, unit
        // conversion or scaling that computeDepthArray applies.
        double[] data = depths.values().stream().mapToDouble(HecDouble::value).toArray();

        return new HecDoubleArray(data);
    }

    /**
     * Set the duration for the depthseries being computed
     * @param duration The duration in minutes
     */
    protected void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Set the depth for a particular duration
     * @param duration duration of depth
     * @param depth depth of precipitation
     */
    @Override
    public synchronized void setDepth(int duration, HecDouble depth) {
        // An unchanged value returns early so listeners hear only about real edits; a duration not
        // in the map is compared against an empty HecDouble.
        if (Objects.equals(depths.getOrDefault(duration, new HecDouble()), depth)) {
            return;
        }

        depths.put(duration, depth);
        fireDepthsChanged();
    }

    synchronized void setDepths (Map<Integer, HecDouble> depths) {
        // Replaces the whole map at once and fires a single notification instead of one per entry.
        if (this.depths.equals(depths)) {
            return;
        }

        this.depths.clear();
        this.depths.putAll(depths);
        fireDepthsChanged();
    }

    /**
     * Parse a set of records and store values as appropriate
     * <p>
     * Depths can be given as a sequence of "Depth" records, which fill the standard
     * durations in order, or as "depthN" records, where N is the duration they belong to.
     * @param records the record list containing the records to process
     */
    public void parseRecords(List<PropertyEntry> records) {
        // Notifications are off while records load, and the map is filled with direct puts, so
        // parsing never fires depth change events.
        setNotificationsEnabled(false);
        List<HecDouble> scanValues = new ArrayList<>();
        ParamRange range = new ParamRange();
        range.setUnitSystem(2);
        for (PropertyEntry record : records) {
            // if we have already processed the entry, then just skip it
            if (record.processed) {
                continue;
            }

            // The match ignores case, so depth, DEPTH and Depth all land here and are queued for
            // positional assignment below.
            if (record.name.compareToIgnoreCase("Depth") == 0) {
                range.parse(record.value);
                scanValues.add(new HecDouble(range.getValue()));
                record.processed = true;
            } else if (record.name.matches("(?i)depth\\d*")) {
                // matches regex for case of 'depth7, depth2, ...'
                record.processed = true;
                // Strips the five-character prefix, so depth60 stores its value under key 60; an
                // empty value marks the record processed but keeps the existing depth.
                int depthIndex = Integer.parseInt(record.getName().substring(5));
                if  (!record.getValue().isEmpty()) {
                    double depth = Double.parseDouble(record.getValue());
                    depths.put(depthIndex, new HecDouble(depth));
                }
            } else if (record.name.compareToIgnoreCase("End") == 0) {
                record.processed = true;
                break;
            } else if(record.name.compareToIgnoreCase("BeginPrecip") == 0) {
                record.processed = true;
            } else if (record.name.compareToIgnoreCase("EndPrecip") == 0) {
                record.processed = true;
                break;
            }
        } // end processing records

        // If we have any unnamed depths, assign them to the standard durations in order
        if (!scanValues.isEmpty()) {
            // The i-th Depth record goes to the i-th duration here, so at most twelve such records
            // may appear; three records fill 5, 15 and 60 minutes.
            final Integer[] durations = {5, 15, 60, 120, 180, 360, 720, 1440, 2880, 5760, 10080, 14400};
            for (int i = 0; i < scanValues.size(); i++) {
                depths.put(durations[i], scanValues.get(i));
            }
            //Populate interpolated values at 10, 30 and 4320 mins
            HecDouble lowDepth = new HecDouble(FrequencyHypotheticalMethod.interpolateLowDepth(depths.get(5), depths.get(15)));
            HecDouble highDepth = new HecDouble(FrequencyHypotheticalMethod.interpolateHighDepth(depths.get(15), depths.get(60)));
            HecDouble logDepth = new HecDouble(FrequencyHypotheticalMethod.interpolateLogDepth(depths.get(2880), depths.get(5760)));
            depths.put(10, lowDepth);
            depths.put(30, highDepth);
            depths.put(4320, logDepth);
        }
        setNotificationsEnabled(true);
    }

    public int shiftValues(double[] values, int count) {
        // Resets, loads the output with values shifted left by one so values[0] is dropped, and
        // runs the base compute. For count 5 and an output of size 10, data[0..3] get values[1..4]
        // and data[4..9] are zero; an output shorter than count - 1 takes only size values.
        reset();
        int size = getOutput().getSize();

        double[] data = new double[size];

        int last = count - 1;
        if (size < last) last = size;

        for (int i = 0; i < last; i++) {
            data[i] = values[i + 1];
        }
        if (size > last) {
            for (int i = last; i < size; i++) {
                data[i] = 0.0;
            }
        }

        getOutput().setValues(data);
        // the storm's depths are computed in MM; compute converts them to the dataset's units
        getOutput().setDataType(2);
        return super.compute();
    }

    /**
     * Compute the depths for a depth array.
     * @param applyAdjustment {@code true} if the depths should be adjusted
     * @param percent the distribution percentage
     * @return the depth array
     */
    protected HecDoubleArray computeDepthArray(boolean applyAdjustment, double percent) {
        // Set data
        HecDoubleArray depthArray = new HecDoubleArray();

        double[] data = depths.values().stream().mapToDouble(HecDouble::value).toArray();

        // fix depth size by removing trailing zeroes
        int size = data.length;
        // Scanning from the end, size becomes one past the last positive depth; if no depth is
        // positive the loop never breaks and size stays at the full length.
        for (int i = size - 1; i >= 0; i--) {
            if (data[i] > 0.0) {
                size = (i+1);
                break;
            }
        }

        // now fix depth size to end at the selected max run
        switch(duration) {
            // The cap is the one-based position of the selected duration among the fifteen
            // durations listed: 60 minutes keeps at most five values, which are the 5, 10, 15, 30
            // and 60 minute depths when the map holds exactly those keys.
            case 5:
                size = Math.min(size, 1);
                break;
            case 10:
                size = Math.min(size, 2);
                break;
            case 15:
                size = Math.min(size, 3);
                break;
            case 30:
                size = Math.min(size, 4);
                break;
            case 60:
                size = Math.min(size, 5);
                break;
            case 120:
                size = Math.min(size, 6);
                break;
            case 180:
                size = Math.min(size, 7);
                break;
            case 360:
                size = Math.min(size, 8);
                break;
            case 720:
                size = Math.min(size, 9);
                break;
            case 1440:
                size = Math.min(size, 10);
                break;
            case 2880:
                size = Math.min(size, 11);
                break;
            case 4320:
                size = Math.min(size, 12);
                break;
            case 5760:
                size = Math.min(size, 13);
                break;
            case 10080:
                size = Math.min(size, 14);
                break;
            case 14400:
                size = Math.min(size, 15);
                break;
            default:
                throw new ComputeException();
        }

        // convert depth units for unit systems other than 2
        if (getUnitSystem() != 2) {
            // Only the first size values are converted; anything after them is dropped by the
            // resize below.
            HecDataConversion.convertDoubleUnits(data, size, 201, 101);
        }

        // if requested, scale the depths by a factor for the given percent
        if (applyAdjustment) {
            double adjustment = 1.0;
            // Exact comparisons pick 0.88, 0.96 or 0.99 for 50, 20 or 10 percent, and any other
            // percent keeps 1.0; at 50 percent a depth of 2.0 becomes 1.76.
            if (percent == 50.0) {
                adjustment = 0.88;
            } else if (percent == 20.0) {
                adjustment = 0.96;
            } else if (percent == 10.0) {
                adjustment = 0.99;
            }

            for (int i = 0; i < data.length; i++) {
                data[i] *= adjustment;
            }
        }

        // save the final depth
        depthArray.set(data);
        // Trimming after set makes the result end at the selected duration or at the last positive
        // depth, whichever comes first.
        depthArray.resize(size);
        return depthArray;
    }

    /**
     * Validate the Frequency Model Settings
     **/
    @Override
    public int validate() {
        int errors = 0;

        // No selected duration means nothing is checked; the empty-depths branch below sets this
        // marker itself.
        if (duration == Integer.MIN_VALUE) {
            return 0;
        }

        // If there are no depths, we reset the duration and return a note
        if (depths.size() == 0) {
            duration = Integer.MIN_VALUE;
            report(22700, new Object[]{getName()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        } else if (depths.size() > 1) {
            int last = 0;
            // last is how many leading standard durations must not decrease: for 360 minutes it is
            // 8, so each of the first eight depths is compared with the one before it. Durations
            // under 60 leave last at 0 and skip the check.
            if (this.duration == 60) {
                last = 5;
            } else if (this.duration == 120) {
                last = 6;
            } else if (this.duration == 180) {
                last = 7;
            } else if (this.duration == 360) {
                last = 8;
            } else if (this.duration == 720) {
                last = 9;
            } else if (this.duration == 1440) {
                last = 10;
            } else if (this.duration == 2880) {
                last = 11;
            } else if (this.duration == 4320) {
                last = 12;
            } else if (this.duration == 5760) {
                last = 13;
            } else if (this.duration == 10080) {
                last = 14;
            } else if (this.duration == 14400) {
                last = 15;
            }

            // Ensure we don't have decreasing depths
            for (int i = 1; i < last; i++) {
                // Each decreasing pair adds one error and reports the later, smaller depth, so
                // several drops give several messages.
                if (depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i - 1]).greaterThan(depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]))) {
                    Object[] args = new Object[]{getName(), depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).toString()};
                    report(22701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                }
            }
        }

        // Now check the Depth value of the selected duration -- ensure it is larger than zero
        for (int i = 0; i < depths.size(); i++) {
            // Looks for the selected duration among the standard durations, checking only as many
            // positions as there are stored depths.
            if (this.duration != FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]){
                continue;
            }
            // We have found our depth -- ensure it is defined and larger than zero
            if (!depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).isDefined() || depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).value() < 1.0E-6) {
                Object[] args = new Object[]{getName()};
                report(22702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
            break;
        }

        return errors;
    }

    @Override
    public synchronized void advance(int steps) {
        int size = depths.size();
        if (size > 0) {
            // Each depth goes through a DEPTH ParamRange in the current unit system and is
            // overwritten in place with its valueFor(steps) result.
            ParamRange range = new ParamRange(hms.Parameters.DEPTH, getUnitSystem());
            for (int i = 0; i < size; i++) {
                range.setValue(depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]));
                depths.get(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i]).set(range.valueFor(steps).value());
            }
        }

        // then call the base class
        super.advance(steps);
    }

    /**
     * Write the method parameters out to a writer
     * This function can be overridden by other classes.
     *
     * @param out The writer to write the output to
     * @return error status
     */
    @Override
    public synchronized int printParameters(PrintWriter out)
    {
        int status = super.printParameters(out);
        if (status != 0) {
            return status;
        }


        // US symbols keep the decimal separator fixed whatever the default locale; lines follow
        // ascending duration order, each reading Depth, the duration, a colon and the value.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        depths.forEach((duration, depth) -> out.println(String.format("     Depth %s: %s", duration, depth.string(false, symbols))));
        return 0;
    }

    private void fireDepthsChanged() {
        // Base listeners are told first; the listener list is copied under its lock so observers
        // run without holding it, and listeners that aren't DepthObserver are skipped through the
        // caught ClassCastException.
        notifyListeners();

        List<Object> local;
        synchronized(listeners) {
            local = new ArrayList<>(listeners);
        }

        HecDoubleArray deptharray = getDepthArray();

        for (Object listener : local) {
            try {
                DepthObserver observer = (DepthObserver) listener;
                observer.onDepthsChanged(deptharray);
            } catch (ClassCastException ignore) {
            }
        }
    }

    /**
     * Not supported by this method.
     *
     * @param x the value of X
     * @return never returns normally
     */
    @Override
    public int evaluate(double x) {
        throw new UnsupportedOperationException();
    }
}
