package hms.model;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.GagePrecip;
import hms.model.met.frequency.GagePrecipMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.project.ControlHandle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an input file of the older text format (cards of ten fields: the card's two letters and
 * field 1 in columns 1-8, fields 2 to 10 eight columns each; or fields parted by commas) into a
 * project (Project.importHEC1): a basin model of its stations and a met model and control
 * specification of its precipitation and time cards.
 * <p>
 * Cards read: IT (minutes per step, start date and time, number of steps), IM (metric input),
 * KK (a station: its name), BA (subbasin area), PB (total precipitation), PI and PC (incremental
 * and cumulative precipitation pattern), LS (SCS loss: initial abstraction, curve number, percent
 * impervious), LU (initial and constant loss, percent impervious), UD (SCS unit hydrograph lag,
 * hours), UC (Clark time of concentration and storage coefficient, hours), RM (Muskingum steps,
 * K and x), HC (the number of hydrographs combined), ZZ (end). The stations form the network as
 * the format's hydrograph stack does: a station with an area makes runoff, a routing routes the
 * last hydrograph, a combine joins the last ones. Each precipitation given becomes a gage that the
 * subbasins from that station on take with weight one, until another is given.
 */
class Hec1Import {

    /** One station (KK) and the cards that follow it. */
    private static final class Station {
        final String name;
        final Map<String, double[]> cards = new LinkedHashMap<>();
        String gage;
        String downstream;

        Station(String name) {
            this.name = name;
        }

        double field(String card, int index) {
            double[] values = cards.get(card);
            return values == null || index >= values.length ? 0.0 : values[index];
        }
    }

    private final Project project;

    Hec1Import(Project project) {
        this.project = project;
    }

    /**
     * Imports the file.
     *
     * @param sourcePath The file.
     * @param basinName The name of the basin model, met model and control specification made.
     * @param startTime The start of the control specification ("ddMMMyyyy HHmm"), when not the IT card's.
     * @param endTime The end of the control specification, when not the IT card's steps after the start.
     * @param units "SI" or "METRIC" when the file's values are metric without an IM card.
     * @return 0, or -1 when the file can't be read or a model of the name exists.
     */
    int importFile(String sourcePath, String basinName, String startTime, String endTime, String units)
            throws IOException {
        List<Station> stations = new ArrayList<>();
        Deque<Station> stack = new ArrayDeque<>();
        Map<String, double[]> precip = new LinkedHashMap<>();
        String precipGage = null;
        int minutes = 60;
        int steps = 0;
        HecTime start = null;
        boolean metric = units != null && (units.equalsIgnoreCase("SI") || units.equalsIgnoreCase("METRIC"));
        Station station = null;
        for (String line : Files.readAllLines(Path.of(sourcePath))) {
            if (line.length() < 2 || line.startsWith("*")) {
                continue;
            }
            String card = line.substring(0, 2).toUpperCase();
            String[] fields = fields(line);
            switch (card) {
                case "IT" -> {
                    minutes = (int) number(fields, 1, 60);
                    if (fields.length > 3 && !fields[2].isEmpty()) {
                        start = new HecTime(fields[2], fields[3].isEmpty() ? "0000" : fields[3]);
                    }
                    steps = (int) number(fields, 4, 0);
                }
                case "IM" -> metric = true;
                case "KK" -> {
                    station = new Station(fields.length > 1 && !fields[1].isEmpty() ? fields[1] : "Station " + (stations.size() + 1));
                    stations.add(station);
                }
                case "PB", "PI", "PC" -> {
                    String at = station == null ? basinName : station.name;
                    if (!at.equals(precipGage)) {
                        // precipitation given at another station replaces the one before
                        precip.clear();
                    }
                    double[] values = numbers(fields);
                    precip.merge(card, values, (a, b) -> card.equals("PB") ? b : concat(a, b));
                    // a new precipitation: its gage is named after the station it is given at
                    precipGage = at;
                }
                case "BA", "LS", "LU", "UD", "UC", "RM", "HC" -> {
                    if (station != null) {
                        double[] values = numbers(fields);
                        if (card.equals("LS") && fields[1].isEmpty()) {
                            // a blank initial abstraction is left to be computed from the curve number
                            values[0] = Double.NaN;
                        }
                        station.cards.put(card, values);
                    }
                }
                case "ZZ" -> {
                }
                default -> {
                }
            }
            if (card.equals("KK") || card.equals("ZZ")) {
                // the station before this card is complete: it takes the precipitation given so far
                Station done = stations.size() > (card.equals("KK") ? 1 : 0)
                        ? stations.get(stations.size() - (card.equals("KK") ? 2 : 1)) : null;
                if (done != null && done.cards.containsKey("BA") && done.gage == null && precipGage != null) {
                    done.gage = precipGage;
                    writeGage(precipGage, precip, minutes, steps, start, metric);
                }
            }
            if (card.equals("ZZ")) {
                break;
            }
        }
        for (Station s : stations) {
            if (s.cards.containsKey("HC")) {
                int count = (int) s.field("HC", 0);
                for (int i = 0; i < count && !stack.isEmpty(); i++) {
                    stack.pop().downstream = s.name;
                }
            } else if (s.cards.containsKey("RM") && !stack.isEmpty()) {
                stack.pop().downstream = s.name;
            }
            stack.push(s);
        }

        Path basinFile = Files.createTempFile("hec1", ".basin");
        try {
            Files.writeString(basinFile, basinText(basinName, stations, metric ? 2 : 1));
            if (project.importBasin(basinFile.toString(), basinName) == null) {
                return -1;
            }
        } finally {
            Files.deleteIfExists(basinFile);
        }

        MetModel met = project.createNewMet(basinName, "", false).getModel();
        met.setUnitSystem(metric ? 2 : 1);
        met.addBasin(basinName);
        met.setPrecipMethod(PrecipMethod.WEIGHTED_GAGES);
        for (Station s : stations) {
            if (s.gage != null) {
                MetDataset dataset = new MetDataset(met, s.name);
                GagePrecip weights = (GagePrecip) ((GagePrecipMethod) met.getPrecipitation()).createComputationFor(dataset);
                weights.setWeight(s.gage, 1.0, 1.0);
                met.addRecord(dataset);
            }
        }
        project.saveMet(met);

        HecTime first = startTime != null && !startTime.isBlank() ? time(startTime) : start;
        if (first != null) {
            HecTime last = endTime != null && !endTime.isBlank() ? time(endTime) : null;
            if (last == null) {
                last = new HecTime();
                last.set(first);
                last.addMinutes(minutes * Math.max(steps - 1, 1));
            }
            ControlHandle control = project.createNewControl(basinName, "", false);
            control.setStartTime(first);
            control.setEndTime(last);
            control.setTimeInterval(minutes);
            project.saveControl();
        }
        return 0;
    }

    /** The basin file text of the stations: subbasins, reaches and junctions, each with its downstream. */
    private static String basinText(String basinName, List<Station> stations, int unitSystem) {
        StringBuilder text = new StringBuilder("Basin: " + basinName + "\n     Unit System: " + unitSystem + "\nEnd:\n\n");
        for (Station s : stations) {
            if (s.cards.containsKey("BA")) {
                text.append("Subbasin: ").append(s.name).append('\n');
                line(text, "Area", s.field("BA", 0));
                downstream(text, s);
                if (s.cards.containsKey("LS")) {
                    text.append("     LossRate: SCS\n");
                    if (!Double.isNaN(s.field("LS", 0))) {
                        line(text, "Initial Abstraction", s.field("LS", 0));
                    }
                    line(text, "Curve Number", s.field("LS", 1));
                    line(text, "Percent Impervious Area", s.field("LS", 2));
                } else if (s.cards.containsKey("LU")) {
                    text.append("     LossRate: Initial+Constant\n");
                    line(text, "Initial Loss", s.field("LU", 0));
                    line(text, "Constant Rate", s.field("LU", 1));
                    line(text, "Percent Impervious Area", s.field("LU", 2));
                }
                if (s.cards.containsKey("UC")) {
                    text.append("     Transform: Clark\n");
                    line(text, "Time of Concentration", s.field("UC", 0));
                    line(text, "Storage Coefficient", s.field("UC", 1));
                } else if (s.cards.containsKey("UD")) {
                    // the card gives the lag in hours, the basin file in minutes
                    text.append("     Transform: SCS\n");
                    line(text, "Lag", s.field("UD", 0) * 60.0);
                }
            } else if (s.cards.containsKey("RM")) {
                text.append("Reach: ").append(s.name).append('\n');
                downstream(text, s);
                text.append("     Route: Muskingum\n");
                line(text, "Muskingum K", s.field("RM", 1));
                line(text, "Muskingum x", s.field("RM", 2));
                line(text, "Muskingum Steps", Math.max(1, s.field("RM", 0)));
                text.append("     Channel Loss: None\n");
            } else {
                text.append("Junction: ").append(s.name).append('\n');
                downstream(text, s);
            }
            text.append("End:\n\n");
        }
        return text.toString();
    }

    private static void downstream(StringBuilder text, Station s) {
        if (s.downstream != null) {
            text.append("     Downstream: ").append(s.downstream).append('\n');
        }
    }

    private static void line(StringBuilder text, String key, double value) {
        text.append("     ").append(key).append(": ").append(value).append('\n');
    }

    /**
     * A gage of the precipitation given: the pattern's depths per step (PC's cumulative values
     * taken apart), scaled to the total PB gives; without a pattern the total falls in the first
     * step. The steps of the IT card after the pattern have none.
     */
    private static void writeGage(String name, Map<String, double[]> precip, int minutes, int steps, HecTime start, boolean metric) {
        if (ModelRegistry.findSeries(name, GageType.PRECIP_GAGE) != null) {
            return;
        }
        double[] depths = precip.get("PI");
        if (depths == null && precip.containsKey("PC")) {
            double[] cumulative = precip.get("PC");
            depths = new double[cumulative.length];
            for (int i = 0; i < cumulative.length; i++) {
                depths[i] = cumulative[i] - (i == 0 ? 0.0 : cumulative[i - 1]);
            }
        }
        double total = precip.containsKey("PB") ? precip.get("PB")[0] : 0.0;
        if (depths == null) {
            depths = new double[] {total};
        } else if (total > 0.0) {
            double sum = 0.0;
            for (double d : depths) {
                sum += d;
            }
            for (int i = 0; i < depths.length && sum > 0.0; i++) {
                depths[i] = depths[i] / sum * total;
            }
        }
        if (depths.length < steps) {
            depths = Arrays.copyOf(depths, steps);
        }
        DataGage gage = ModelRegistry.getGageManager().addGage(name, "", GageType.PRECIP_GAGE);
        gage.setIntervalValue(minutes, false);
        HecTime first = new HecTime();
        first.set(start == null ? new HecTime("01Jan2000", "0000") : start);
        first.addMinutes(minutes);
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.values = depths;
        series.numberValues = depths.length;
        series.startTime = first.value();
        series.interval = minutes;
        series.units = metric ? "MM" : "IN";
        series.type = "PER-CUM";
        gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
    }

    /** The fields of a card: by commas when it has them, else field 1 in columns 3-8 and eight columns each after. */
    private static String[] fields(String line) {
        if (line.indexOf(',') >= 0) {
            String rest = line.substring(2).startsWith(",") ? line.substring(3) : line.substring(2);
            String[] parts = rest.split(",", -1);
            String[] fields = new String[parts.length + 1];
            fields[0] = line.substring(0, 2);
            for (int i = 0; i < parts.length; i++) {
                fields[i + 1] = parts[i].trim();
            }
            return fields;
        }
        List<String> fields = new ArrayList<>();
        fields.add(line.substring(0, 2));
        fields.add(line.substring(2, Math.min(8, line.length())).trim());
        for (int col = 8; col < Math.min(80, line.length()); col += 8) {
            fields.add(line.substring(col, Math.min(col + 8, line.length())).trim());
        }
        return fields.toArray(new String[0]);
    }

    /** The numbers of fields 1 on (a blank or unreadable field is zero). */
    private static double[] numbers(String[] fields) {
        double[] values = new double[Math.max(0, fields.length - 1)];
        for (int i = 1; i < fields.length; i++) {
            values[i - 1] = number(fields, i, 0.0);
        }
        return values;
    }

    private static double number(String[] fields, int index, double otherwise) {
        if (index >= fields.length || fields[index].isEmpty()) {
            return otherwise;
        }
        try {
            return Double.parseDouble(fields[index]);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double[] concat(double[] a, double[] b) {
        double[] all = new double[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static HecTime time(String text) {
        String[] parts = text.trim().split("[ ,]+");
        return new HecTime(parts[0], parts.length > 1 ? parts[1] : "0000");
    }
}
