/*
 * Part of the replacement of the forecast web services (see ForecastService): a gridded dataset
 * as the service holds and answers it, read from and written to a NetCDF classic (CDF-1) file
 * with the dimensions time, lat and lon, their coordinate variables (time in hours since
 * 1970-01-01 00:00:00 UTC) and float variables over (time, lat, lon), each with its units.
 */
package forecast.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GridFile {

    private static final int NC_DIMENSION = 10;
    private static final int NC_VARIABLE = 11;
    private static final int NC_ATTRIBUTE = 12;
    private static final int NC_CHAR = 2;
    private static final int NC_FLOAT = 5;
    private static final int NC_DOUBLE = 6;

    /** Hours since 1970-01-01 00:00:00 UTC. */
    public double[] time;
    public double[] lat;
    public double[] lon;
    /** Per variable, values [time][lat][lon]. */
    public final Map<String, float[][][]> variables = new LinkedHashMap<>();
    public final Map<String, String> units = new LinkedHashMap<>();

    /** The part of this dataset within the box, the times and the variables given. */
    public GridFile subset(double north, double south, double west, double east, double firstHour,
            double lastHour, List<String> names) {
        int[] t = indexes(time, firstHour, lastHour);
        int[] y = indexes(lat, Math.min(south, north), Math.max(south, north));
        int[] x = indexes(lon, Math.min(west, east), Math.max(west, east));
        GridFile cut = new GridFile();
        cut.time = pick(time, t);
        cut.lat = pick(lat, y);
        cut.lon = pick(lon, x);
        for (String name : names) {
            float[][][] all = variables.get(name);
            if (all == null) {
                continue;
            }
            float[][][] part = new float[t.length][y.length][x.length];
            for (int i = 0; i < t.length; i++) {
                for (int j = 0; j < y.length; j++) {
                    for (int k = 0; k < x.length; k++) {
                        part[i][j][k] = all[t[i]][y[j]][x[k]];
                    }
                }
            }
            cut.variables.put(name, part);
            cut.units.put(name, units.getOrDefault(name, ""));
        }
        return cut;
    }

    private static int[] indexes(double[] axis, double low, double high) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < axis.length; i++) {
            if (axis[i] >= low - 1e-9 && axis[i] <= high + 1e-9) {
                list.add(i);
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    private static double[] pick(double[] axis, int[] index) {
        double[] out = new double[index.length];
        for (int i = 0; i < index.length; i++) {
            out[i] = axis[index[i]];
        }
        return out;
    }

    // ---------------------------------------------------------------- writing

    public byte[] toBytes() throws IOException {
        List<String> names = new ArrayList<>(List.of("time", "lat", "lon"));
        names.addAll(variables.keySet());
        int nt = time.length, ny = lat.length, nx = lon.length;
        // the header, written twice: once to learn its size, then with the data offsets
        byte[] header = header(names, 0);
        int offset = header.length;
        header = header(names, offset);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(header);
        for (double v : time) {
            out.writeDouble(v);
        }
        for (double v : lat) {
            out.writeDouble(v);
        }
        for (double v : lon) {
            out.writeDouble(v);
        }
        for (float[][][] values : variables.values()) {
            for (int i = 0; i < nt; i++) {
                for (int j = 0; j < ny; j++) {
                    for (int k = 0; k < nx; k++) {
                        out.writeFloat(values[i][j][k]);
                    }
                }
            }
            pad(out, 4 * nt * ny * nx);
        }
        return bytes.toByteArray();
    }

    public void write(Path path) throws IOException {
        Files.write(path, toBytes());
    }

    private byte[] header(List<String> names, int dataStart) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { 'C', 'D', 'F', 1 });
        out.writeInt(0);
        out.writeInt(NC_DIMENSION);
        out.writeInt(3);
        int[] sizes = { time.length, lat.length, lon.length };
        for (int d = 0; d < 3; d++) {
            name(out, names.get(d));
            out.writeInt(sizes[d]);
        }
        out.writeInt(NC_ATTRIBUTE);
        out.writeInt(1);
        textAttribute(out, "Conventions", "CF-1.6");
        out.writeInt(NC_VARIABLE);
        out.writeInt(names.size());
        int begin = dataStart;
        for (int v = 0; v < names.size(); v++) {
            String name = names.get(v);
            name(out, name);
            int[] dims = v < 3 ? new int[] { v } : new int[] { 0, 1, 2 };
            out.writeInt(dims.length);
            for (int d : dims) {
                out.writeInt(d);
            }
            out.writeInt(NC_ATTRIBUTE);
            out.writeInt(1);
            String unit = switch (name) {
                case "time" -> "hours since 1970-01-01 00:00:00";
                case "lat" -> "degrees_north";
                case "lon" -> "degrees_east";
                default -> units.getOrDefault(name, "");
            };
            textAttribute(out, "units", unit);
            int size;
            if (v < 3) {
                out.writeInt(NC_DOUBLE);
                size = 8 * sizes[v];
            } else {
                out.writeInt(NC_FLOAT);
                size = 4 * sizes[0] * sizes[1] * sizes[2];
                size += (4 - size % 4) % 4;
            }
            out.writeInt(size);
            out.writeInt(begin);
            begin += size;
        }
        return bytes.toByteArray();
    }

    private static void name(DataOutputStream out, String name) throws IOException {
        byte[] b = name.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
        pad(out, b.length);
    }

    private static void textAttribute(DataOutputStream out, String name, String text) throws IOException {
        name(out, name);
        out.writeInt(NC_CHAR);
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
        pad(out, b.length);
    }

    private static void pad(DataOutputStream out, int length) throws IOException {
        for (int i = length; i % 4 != 0; i++) {
            out.write(0);
        }
    }

    // ---------------------------------------------------------------- reading

    /** Reads a file of this layout (as written by {@link #write}). */
    public static GridFile read(Path path) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(path));
        if (in.get() != 'C' || in.get() != 'D' || in.get() != 'F' || in.get() != 1) {
            throw new IOException("not a NetCDF classic file: " + path);
        }
        // The record count is skipped, so a record dimension (stored with length zero in the
        // classic format) and record variables are not read as that format lays them out.
        in.getInt();
        List<Integer> dimSizes = new ArrayList<>();
        int tag = in.getInt();
        int count = in.getInt();
        for (int i = 0; i < count && tag == NC_DIMENSION; i++) {
            name(in);
            dimSizes.add(in.getInt());
        }
        skipAttributes(in, null);
        GridFile file = new GridFile();
        tag = in.getInt();
        count = in.getInt();
        int nt = dimSizes.get(0), ny = dimSizes.get(1), nx = dimSizes.get(2);
        for (int v = 0; v < count && tag == NC_VARIABLE; v++) {
            String name = name(in);
            int rank = in.getInt();
            // The dimension ids stored for each variable are read and dropped, unlike in the
            // netCDF classic format, where they say which dimensions a variable spans. Here a
            // rank-1 variable takes the length of the dimension at its own position in the
            // variable list, and any other variable is read as time by lat by lon.
            for (int d = 0; d < rank; d++) {
                in.getInt();
            }
            Map<String, String> attributes = new LinkedHashMap<>();
            skipAttributes(in, attributes);
            int type = in.getInt();
            in.getInt();
            int begin = in.getInt();
            ByteBuffer data = in.duplicate().position(begin);
            if (rank == 1) {
                double[] axis = new double[dimSizes.get(v)];
                for (int i = 0; i < axis.length; i++) {
                    axis[i] = type == NC_DOUBLE ? data.getDouble() : data.getFloat();
                }
                switch (name) {
                    case "time" -> file.time = axis;
                    case "lat" -> file.lat = axis;
                    default -> file.lon = axis;
                }
            } else {
                float[][][] values = new float[nt][ny][nx];
                for (int i = 0; i < nt; i++) {
                    for (int j = 0; j < ny; j++) {
                        for (int k = 0; k < nx; k++) {
                            values[i][j][k] = type == NC_DOUBLE ? (float) data.getDouble() : data.getFloat();
                        }
                    }
                }
                file.variables.put(name, values);
                file.units.put(name, attributes.getOrDefault("units", ""));
            }
        }
        return file;
    }

    private static String name(ByteBuffer in) {
        int length = in.getInt();
        byte[] b = new byte[length];
        in.get(b);
        in.position(in.position() + (4 - length % 4) % 4);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void skipAttributes(ByteBuffer in, Map<String, String> into) {
        int tag = in.getInt();
        int count = in.getInt();
        for (int a = 0; a < count && tag == NC_ATTRIBUTE; a++) {
            String name = name(in);
            int type = in.getInt();
            int n = in.getInt();
            int width = switch (type) {
                case 1, NC_CHAR -> 1;
                case 3 -> 2;
                case NC_DOUBLE -> 8;
                default -> 4;
            };
            byte[] b = new byte[n * width];
            in.get(b);
            in.position(in.position() + (4 - b.length % 4) % 4);
            if (into != null && type == NC_CHAR) {
                into.put(name, new String(b, StandardCharsets.UTF_8).trim());
            }
        }
    }
}
