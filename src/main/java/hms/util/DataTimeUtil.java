package hms.util;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.model.basin.Basin;
import hms.model.data.DataListener;
import hms.model.data.ModelRegistry;
import hms.model.met.MetElement;
import hms.model.met.MetProxy;
import hms.model.project.Project2;
import javax.swing.JOptionPane;

/**
 * Static helpers for the project files: building and taking apart file names and paths, and
 * reading the blocks of a project text file into {@link PropertyEntry} lists.
 * <p>
 * A project text file is a series of blocks. A block opens with a "Keyword: value" line that names
 * it (for example "Subbasin: Sub-1"), continues with indented "Keyword: value" lines (nested parts
 * close with their own "End Keyword:" line) and closes with a line "End:". Blank lines separate the
 * blocks. The keyword is read with its blanks removed, so "Parameter Set: 2" gives the key
 * "ParameterSet"; the value is the text after the first colon, trimmed.
 * <p>
 * The parts of the program call the same helpers under several names (joinPath, combine, join,
 * buildPath; readBlock, readEntries, readRecords, readRecord; ...); each name is kept.
 */
public final class DataTimeUtil {

    private static final Logger LOG = Logger.getLogger(DataTimeUtil.class.getName());

    /** The key of the line that closes a block. */
    private static final String BLOCK_END = "End";

    private DataTimeUtil() {
    }

    // ------------------------------------------------------------------ project-file blocks

    /**
     * Reads the next block of a project file into {@code list}, which is emptied first.
     *
     * @param reader the open file
     * @param list receives one entry per line of the block
     * @param keepBlanks keep the blanks inside the keywords (normally they are removed)
     * @param includeEnd add the closing "End:" line to the list as an entry too
     * @return the number of entries read; 0 at the end of the file
     */
    public static int readBlock(BufferedReader reader, List<? super PropertyEntry> list,
            boolean keepBlanks, boolean includeEnd) {
        list.clear();
        int count = 0;
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                PropertyEntry entry = parseLine(line, keepBlanks);
                if (removeBlanks(entry.key).equalsIgnoreCase(BLOCK_END)) {
                    if (includeEnd) {
                        list.add(entry);
                        count++;
                    }
                    if (count > 0) {
                        break;
                    }
                    continue;
                }
                list.add(entry);
                count++;
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
        }
        return count;
    }

    public static int readEntries(BufferedReader reader, List<? super PropertyEntry> list,
            boolean keepBlanks, boolean includeEnd) {
        return readBlock(reader, list, keepBlanks, includeEnd);
    }

    public static int readRecords(BufferedReader reader, List<? super PropertyEntry> list,
            boolean keepBlanks, boolean includeEnd) {
        return readBlock(reader, list, keepBlanks, includeEnd);
    }

    public static int readRecord(BufferedReader reader, List<? super PropertyEntry> list,
            boolean keepBlanks, boolean includeEnd) {
        return readBlock(reader, list, keepBlanks, includeEnd);
    }

    /** One line "Keyword: value"; a line without a colon is all keyword and an empty value. */
    private static PropertyEntry parseLine(String line, boolean keepBlanks) {
        int colon = line.indexOf(':');
        String key = colon < 0 ? line : line.substring(0, colon);
        String value = colon < 0 ? "" : line.substring(colon + 1).trim();
        key = keepBlanks ? key.trim() : removeBlanks(key);
        return new PropertyEntry(key, value);
    }

    // ------------------------------------------------------------------ names

    /** The text with every blank (any white space) taken out. */
    public static String removeBlanks(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A name made fit for a file or folder name: white space and the characters that file systems
     * refuse become underscores ("Upper Creek" gives "Upper_Creek").
     */
    public static String toFileName(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || "\\/:*?\"<>|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** {@link #toFileName(String)} of the name, then the extension added. */
    public static String toFileName(String name, String extension) {
        return addExtension(toFileName(name), extension);
    }

    public static String deriveFileName(String name, String extension) {
        return toFileName(name, extension);
    }

    public static String toFolderName(String name) {
        return toFileName(name);
    }

    /** A whole file name (which may hold blanks) with the characters file systems refuse replaced. */
    public static String sanitize(String fileName) {
        StringBuilder sb = new StringBuilder(fileName.length());
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            sb.append(Character.isISOControl(c) || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString();
    }

    public static String format(String fileName) {
        return sanitize(fileName);
    }

    /**
     * The name with the extension added; the extension may be given with or without its dot
     * ("basin" and ".basin" both give "name.basin"). An empty extension leaves the name as it is.
     */
    public static String addExtension(String name, String extension) {
        if (extension == null || extension.isEmpty()) {
            return name;
        }
        // a name that has the extension already keeps it once
        String dotted = extension.startsWith(".") ? extension : "." + extension;
        if (name.toLowerCase().endsWith(dotted.toLowerCase())) {
            return name;
        }
        if (extension.startsWith(".") || name.endsWith(".")) {
            return name + extension;
        }
        return name + "." + extension;
    }

    public static String withExtension(String name, String extension) {
        return addExtension(name, extension);
    }

    public static String appendExtension(String name, String extension) {
        return addExtension(name, extension);
    }

    public static String buildFileName(String name, String extension) {
        return addExtension(name, extension);
    }

    public static String buildFilename(String name, String extension) {
        return addExtension(name, extension);
    }

    public static String makeFileName(String name, String extension) {
        return addExtension(name, extension);
    }

    public static String joinName(String name, String extension) {
        return addExtension(name, extension);
    }

    public static String withSuffix(String name, String extension) {
        return addExtension(name, extension);
    }

    /** The name with the text put at its end as it is ("run" + "_2D.log"). */
    public static String addSuffix(String name, String suffix) {
        return name + suffix;
    }

    /** The prefix put before the name as it is. */
    public static String withPrefix(String prefix, String name) {
        return prefix + name;
    }

    /**
     * The part of a project file name after its prefix, the project name: from the last dot of the
     * file name on (".run" for "Upper_Creek.run"); a name without a dot is returned whole.
     */
    public static String stripPrefix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > sep ? fileName.substring(dot) : fileName;
    }

    /** The file name of a path, without its directory. */
    public static String getFileName(String path) {
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(sep + 1);
    }

    /** The file name of a path without directory and extension ("/d/dem.asc" gives "dem"). */
    public static String getBaseName(String path) {
        String file = getFileName(path);
        int dot = file.lastIndexOf('.');
        return dot > 0 ? file.substring(0, dot) : file;
    }

    public static String baseName(String path) {
        return getBaseName(path);
    }

    public static String baseNameOf(String path) {
        return getBaseName(path);
    }

    /** The extension of a path without its dot; empty when the file name has none. */
    public static String getExtension(String path) {
        String file = getFileName(path);
        int dot = file.lastIndexOf('.');
        return dot > 0 ? file.substring(dot + 1) : "";
    }

    /** The path without the extension of its file name (the directory stays). */
    public static String removeExtension(String path) {
        String file = getFileName(path);
        int dot = file.lastIndexOf('.');
        return dot > 0 ? path.substring(0, path.length() - file.length() + dot) : path;
    }

    /** The directory part of a path; empty when the path has none. */
    public static String getDirectory(String path) {
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return sep < 0 ? "" : path.substring(0, sep);
    }

    // ------------------------------------------------------------------ paths

    /** The directory and the name joined with the file separator; an empty directory gives the name. */
    public static String joinPath(String directory, String name) {
        // an absolute name is a whole path already
        if (directory == null || directory.isEmpty() || (name != null && new File(name).isAbsolute())) {
            return name;
        }
        if (name == null || name.isEmpty()) {
            return directory;
        }
        return new File(directory, name).getPath();
    }

    public static String combine(String directory, String name) {
        return joinPath(directory, name);
    }

    public static String join(String directory, String name) {
        return joinPath(directory, name);
    }

    public static String buildPath(String directory, String name) {
        return joinPath(directory, name);
    }

    /** A path read from a file: an absolute one as it is, a relative one under the directory. */
    public static String resolvePath(String directory, String path) {
        if (path == null || path.isEmpty() || new File(path).isAbsolute()) {
            return path;
        }
        return joinPath(directory, path);
    }

    public static String resolve(String directory, String path) {
        return resolvePath(directory, path);
    }

    public static String getAbsolutePath(String directory, String path) {
        return resolvePath(directory, path);
    }

    /** The path relative to the directory when it lies under it; otherwise the path as it is. */
    public static String relativize(String directory, String path) {
        Path base = Path.of(directory).toAbsolutePath().normalize();
        Path target = Path.of(path).toAbsolutePath().normalize();
        return target.startsWith(base) ? base.relativize(target).toString() : path;
    }

    /** A path written with another system's separator, rewritten with this system's one. */
    public static String convertSeparators(String path, String savedSeparator) {
        if (path == null || savedSeparator == null || savedSeparator.isEmpty()
                || savedSeparator.equals(File.separator)) {
            return path;
        }
        return path.replace(savedSeparator, File.separator);
    }

    /** The path as written to a project file, with this system's separators. */
    public static String formatPath(String path) {
        return path == null ? "" : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** True when both names lead to the same file (compared as absolute, normalized paths). */
    public static boolean sameDssFile(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Path a = Path.of(first).toAbsolutePath().normalize();
        Path b = Path.of(second).toAbsolutePath().normalize();
        return a.equals(b);
    }

    // ------------------------------------------------------------------ files

    /** Copies the file, replacing the target. */
    public static void copy(File source, File target) {
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
        }
    }

    /** Copies the file over the target; an IOException when it can't. */
    public static void copyFile(String source, String target) throws IOException {
        Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Unpacks the zip archive into the directory. */
    public static void unzip(File archive, File directory) {
        Path root = directory.toPath().normalize();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
        }
    }

    // ------------------------------------------------------------------ times

    /*
     * A stamp such as a "Last Modified" time is kept in data time, where midnight is 00:00 of the
     * new day, and shown and written in display time, where it is 24:00 of the day before. Both
     * name the same instant; only midnight is written differently.
     */

    /** A copy of the time in display form: 00:00 becomes 24:00 of the day before. */
    public static HecTime toDisplayTime(HecTime time) {
        HecTime result = new HecTime(time);
        if (result.isDefined() && result.minutesSinceMidnight() == 0) {
            result.set(result.value());
        }
        return result;
    }

    public static HecTime toLocalTime(HecTime time) {
        return toDisplayTime(time);
    }

    /** A copy of a time read in display form, in data form: 24:00 becomes 00:00 of the next day. */
    public static HecTime toDataTime(HecTime time) {
        HecTime result = new HecTime(time);
        if (result.isDefined() && result.minutesSinceMidnight() == 1440) {
            result.addDays(1);
            result.setTime("00:00");
        }
        return result;
    }

    public static HecTime toStoredTime(HecTime time) {
        return toDataTime(time);
    }

    public static HecTime fromDisplayTime(HecTime time) {
        return toDataTime(time);
    }

    public static HecTime normalizeTime(HecTime time) {
        return toDataTime(time);
    }

    /** A copy the caller may change without moving the original. */
    public static HecTime copyTime(HecTime time) {
        return new HecTime(time);
    }

    // ------------------------------------------------------------------ values

    /** True for a number that holds a value: not the missing marker, not NaN or infinite. */
    public static boolean isValid(double value) {
        return Double.isFinite(value) && value != HecDouble.UNDEFINED;
    }

    public static boolean isDefined(double value) {
        return isValid(value);
    }

    public static boolean isValidValue(double value) {
        return isValid(value);
    }

    /** The number of values that hold none ({@link #isValid(double)} false). */
    public static int countMissing(double[] values) {
        int count = 0;
        for (double v : values) {
            if (!isValid(v)) {
                count++;
            }
        }
        return count;
    }

    /** The number of values a read put into the container. */
    public static int countValues(TimeSeriesContainer container) {
        return container.numberValues;
    }

    /** True when both are undefined, or both defined with the same value. */
    public static boolean isEqual(HecDouble first, HecDouble second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (!first.isDefined() || !second.isDefined()) {
            return first.isDefined() == second.isDefined();
        }
        return first.value() == second.value();
    }

    /** True when the parameter already holds the value (so setting it would change nothing). */
    public static boolean sameValue(ParamRange parameter, HecDouble value) {
        return isEqual(parameter.toHecDouble(), value);
    }

    public static boolean valuesEqual(ParamRange parameter, HecDouble value) {
        return sameValue(parameter, value);
    }

    public static boolean isEqual(ParamRange parameter, HecDouble value) {
        return sameValue(parameter, value);
    }

    public static boolean isSameValue(ParamRange parameter, HecDouble value) {
        return sameValue(parameter, value);
    }

    public static boolean isSameValue(HecDouble first, HecDouble second) {
        return isEqual(first, second);
    }

    /**
     * Converts a value between two unit codes. The hundreds digit of a code is its unit system
     * (1 metric, 2 English), the rest the kind of quantity; kind 30 is temperature, in degrees
     * Celsius or Fahrenheit. A value between codes of the same system is returned as it is.
     */
    public static double convertUnits(double value, int fromCode, int toCode) {
        int fromSystem = fromCode / 100;
        int toSystem = toCode / 100;
        if (fromSystem == toSystem || fromCode % 100 != 30 || toCode % 100 != 30) {
            return value;
        }
        return fromSystem == 1 ? value * 9.0 / 5.0 + 32.0 : (value - 32.0) * 5.0 / 9.0;
    }

    /** The name a new layer of a vector file gets: the file's base name. */
    public static String layerNameFor(String baseName) {
        return baseName;
    }

    // ------------------------------------------------------------------ data store

    /** True when any of the pathnames is a record of the named store file. */
    public static boolean containsName(List<?> pathnames, String dssFileName) {
        HecDSSUtilities store = new HecDSSUtilities();
        store.setDSSFileName(dssFileName);
        try {
            for (Object pathname : pathnames) {
                if (store.recordExists(pathname.toString())) {
                    return true;
                }
            }
            return false;
        } finally {
            store.done();
        }
    }

    public static boolean recordsExist(List<?> pathnames, String dssFileName) {
        return containsName(pathnames, dssFileName);
    }

    /**
     * True when a grid record's times fit those of the series' first record: it has a start time,
     * it has an end time when the first one has (a period grid, not an instant one), and its end
     * is not before its start.
     */
    public static boolean isTimeRangeValid(GridInfo reference, GridInfo record) {
        HecTime start = new HecTime(record.getStartTime());
        if (!start.isDefined()) {
            return false;
        }
        boolean referenceHasEnd = !reference.getEndTime().isEmpty();
        if (record.getEndTime().isEmpty()) {
            return !referenceHasEnd;
        }
        HecTime end = new HecTime(record.getEndTime());
        return referenceHasEnd && end.isDefined() && end.value() >= start.value();
    }

    /**
     * True when the record spans some minutes where the reference (the window asked for, or the
     * series' first record) does, and none where it does not: the aggregators weight a record by
     * its share of the window (a record 0 to 60 in a window 30 to 60 counts half), so its length
     * may differ from the window's, but a record of no length has no share.
     */
    public static boolean isTimeIntervalValid(GridInfo reference, GridInfo record) {
        return (span(reference) > 0) == (span(record) > 0);
    }

    /** Minutes from start to end of a grid record; 0 for an instant one. */
    private static int span(GridInfo info) {
        if (info.getEndTime().isEmpty()) {
            return 0;
        }
        return new HecTime(info.getEndTime()).value() - new HecTime(info.getStartTime()).value();
    }

    /**
     * True when a grid's times cover a run's time window: a grid without times holds at every
     * time; a grid with a start must start no later than the window, and with an end too must
     * end no earlier than the window.
     */
    public static boolean covers(GridInfo grid, Project2 window) {
        if (grid.getStartTime().isEmpty()) {
            return true;
        }
        HecTime start = new HecTime(grid.getStartTime());
        if (start.greaterThan(window.getStartTime())) {
            return false;
        }
        if (grid.getEndTime().isEmpty()) {
            return true;
        }
        return !new HecTime(grid.getEndTime()).lessThan(window.getEndTime());
    }

    public static HecTime toHecTime(LocalDateTime time) {
        return TimeConverter.toHecTime(time);
    }

    /** The HecTime as a LocalDateTime (24:00 as 00:00 of the next day); null when undefined. */
    public static LocalDateTime fromHecTime(HecTime time) {
        return time == null ? null : time.getLocalDateTime();
    }

    /**
     * Exports a basin model: its file text, as saved, written to the file. A file already there
     * is replaced only when overwriting or when the user agrees.
     *
     * @return 0, or -1 when the file is kept or can't be written.
     */
    public static int export(Basin basin, File file, DataListener dataSet, boolean overwrite) {
        return replaceable(file, overwrite) ? basin.write(file.getPath()) : -1;
    }

    /**
     * Exports the met model of a project entry: its file text, as saved, written to the file. A
     * file already there is replaced only when overwriting or when the user agrees.
     *
     * @return 0, or -1 when the project has no such met model, or the file is kept or can't be written.
     */
    public static int export(MetElement entry, File file, DataListener dataSet, boolean overwrite) {
        MetProxy met = ModelRegistry.getProject().getMetProxy(entry.getName());
        if (met == null || !replaceable(file, overwrite)) {
            return -1;
        }
        return met.getModel().write(file.getPath());
    }

    /** Whether the file may be written: it is not there, overwriting is on, or the user agrees. */
    private static boolean replaceable(File file, boolean overwrite) {
        if (!file.exists() || overwrite) {
            return true;
        }
        return !GraphicsEnvironment.isHeadless() && JOptionPane.showConfirmDialog(
                Hms.hmsFrame(), file.getPath(), Messages.get("Export_Overwrite"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
