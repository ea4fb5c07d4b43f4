// Part of the replacement of the HDF object layer (hdf.object), written from the project's own
// calls: the reading and writing of values shared by datasets and attributes, over Debian's
// libhdf5-java (hdf.hdf5lib.H5). Not a class of the original layer.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Datatype;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves Java arrays in and out of HDF5 datasets and attributes. Integers come back as int[]
 * (up to 4 bytes) or long[], floats as float[] (4 bytes) or double[], strings as String[], and
 * compound data as a List with one such array per member.
 */
public final class H5Util {

    private H5Util() {
    }

    /** Joins a parent path and a name into a normalised absolute path ("/a/b"). */
    public static String join(String parent, String name) {
        return normalize((parent == null ? "/" : parent) + "/" + name);
    }

    /** Removes doubled and trailing slashes: "//a/b/" gives "/a/b", "" gives "/". */
    public static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                sb.append('/').append(part);
            }
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** Turns int[][], float[][] ... (any depth) into one row-major array; 1-D arrays pass through. */
    public static Object flatten(Object data) {
        Class<?> component = data.getClass().getComponentType();
        if (component == null || !component.isArray()) {
            return data;
        }
        int rows = Array.getLength(data);
        Object[] flatRows = new Object[rows];
        int total = 0;
        Class<?> leaf = null;
        for (int i = 0; i < rows; i++) {
            flatRows[i] = flatten(Array.get(data, i));
            total += Array.getLength(flatRows[i]);
            leaf = flatRows[i].getClass().getComponentType();
        }
        if (leaf == null) {
            Class<?> c = component;
            while (c.getComponentType() != null) {
                c = c.getComponentType();
            }
            leaf = c;
        }
        Object result = Array.newInstance(leaf, total);
        int pos = 0;
        for (Object row : flatRows) {
            int n = Array.getLength(row);
            System.arraycopy(row, 0, result, pos, n);
            pos += n;
        }
        return result;
    }

    /** One more than the longest UTF-8 value, the size of a fixed string type to hold them all. */
    public static int stringSize(Object values) {
        int max = 0;
        if (values instanceof String[] strings) {
            for (String s : strings) {
                if (s != null) {
                    max = Math.max(max, s.getBytes(StandardCharsets.UTF_8).length);
                }
            }
        }
        return max + 1;
    }

    static byte[] packStrings(String[] values, int size) {
        byte[] bytes = new byte[values.length * size];
        for (int i = 0; i < values.length; i++) {
            putString(bytes, i * size, size, values[i]);
        }
        return bytes;
    }

    private static void putString(byte[] bytes, int offset, int size, String value) {
        if (value == null) {
            return;
        }
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        // Leaves room for the terminating zero.
        System.arraycopy(b, 0, bytes, offset, Math.min(b.length, size - 1));
    }

    private static String getString(byte[] bytes, int offset, int size) {
        int end = offset;
        while (end < offset + size && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }

    static String[] unpackStrings(byte[] bytes, int count, int size) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = getString(bytes, i * size, size);
        }
        return values;
    }

    // --- datasets ----------------------------------------------------------------------------

    /** Reads count elements of the selection fspace into mspace. */
    public static Object readDataset(long did, long mspace, long fspace, int count) {
        long ftid = H5.H5Dget_type(did);
        try {
            int cls = H5.H5Tget_class(ftid);
            int size = (int) H5.H5Tget_size(ftid);
            long plist = HDF5Constants.H5P_DEFAULT;
            if (cls == HDF5Constants.H5T_INTEGER) {
                if (size <= 4) {
                    int[] a = new int[count];
                    H5.H5Dread_int(did, HDF5Constants.H5T_NATIVE_INT, mspace, fspace, plist, a);
                    return a;
                }
                long[] a = new long[count];
                H5.H5Dread_long(did, HDF5Constants.H5T_NATIVE_LLONG, mspace, fspace, plist, a);
                return a;
            }
            if (cls == HDF5Constants.H5T_FLOAT) {
                if (size <= 4) {
                    float[] a = new float[count];
                    H5.H5Dread_float(did, HDF5Constants.H5T_NATIVE_FLOAT, mspace, fspace, plist, a);
                    return a;
                }
                double[] a = new double[count];
                H5.H5Dread_double(did, HDF5Constants.H5T_NATIVE_DOUBLE, mspace, fspace, plist, a);
                return a;
            }
            if (cls == HDF5Constants.H5T_STRING) {
                if (H5.H5Tis_variable_str(ftid)) {
                    String[] a = new String[count];
                    H5.H5Dread_VLStrings(did, ftid, mspace, fspace, plist, a);
                    return a;
                }
                byte[] bytes = new byte[count * size];
                H5.H5Dread(did, ftid, mspace, fspace, plist, bytes);
                return unpackStrings(bytes, count, size);
            }
            if (cls == HDF5Constants.H5T_COMPOUND) {
                return readCompound(did, ftid, mspace, fspace, count);
            }
            throw new UnsupportedOperationException("Unsupported dataset type: " + H5.H5Tget_class_name(cls));
        }
        finally {
            H5.H5Tclose(ftid);
        }
    }

    /** Writes the flat array into the selection fspace. */
    public static void writeDataset(long did, long mspace, long fspace, Object flat) {
        long plist = HDF5Constants.H5P_DEFAULT;
        if (flat instanceof int[] a) {
            H5.H5Dwrite_int(did, HDF5Constants.H5T_NATIVE_INT, mspace, fspace, plist, a);
        }
        else if (flat instanceof float[] a) {
            H5.H5Dwrite_float(did, HDF5Constants.H5T_NATIVE_FLOAT, mspace, fspace, plist, a);
        }
        else if (flat instanceof double[] a) {
            H5.H5Dwrite_double(did, HDF5Constants.H5T_NATIVE_DOUBLE, mspace, fspace, plist, a);
        }
        else if (flat instanceof long[] a) {
            H5.H5Dwrite_long(did, HDF5Constants.H5T_NATIVE_LLONG, mspace, fspace, plist, a);
        }
        else if (flat instanceof String[] a) {
            long ftid = H5.H5Dget_type(did);
            try {
                int size = (int) H5.H5Tget_size(ftid);
                H5.H5Dwrite(did, ftid, mspace, fspace, plist, packStrings(a, size));
            }
            finally {
                H5.H5Tclose(ftid);
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported data: " + flat.getClass().getSimpleName());
        }
    }

    // Member kinds of a compound in memory: 'i' int, 'l' long, 'f' float, 'd' double, 's' string
    private static char kind(long mtid) {
        int cls = H5.H5Tget_class(mtid);
        int size = (int) H5.H5Tget_size(mtid);
        if (cls == HDF5Constants.H5T_INTEGER) {
            return size <= 4 ? 'i' : 'l';
        }
        if (cls == HDF5Constants.H5T_FLOAT) {
            return size <= 4 ? 'f' : 'd';
        }
        if (cls == HDF5Constants.H5T_STRING && !H5.H5Tis_variable_str(mtid)) {
            return 's';
        }
        throw new UnsupportedOperationException("Unsupported compound member type: " + H5.H5Tget_class_name(cls));
    }

    private static List<Object> readCompound(long did, long ftid, long mspace, long fspace, int count) {
        int members = H5.H5Tget_nmembers(ftid);
        char[] kinds = new char[members];
        int[] sizes = new int[members];
        int[] offsets = new int[members];
        String[] names = new String[members];
        int total = 0;
        for (int i = 0; i < members; i++) {
            long mtid = H5.H5Tget_member_type(ftid, i);
            try {
                names[i] = H5.H5Tget_member_name(ftid, i);
                kinds[i] = kind(mtid);
                sizes[i] = switch (kinds[i]) {
                    case 'i', 'f' -> 4;
                    case 'l', 'd' -> 8;
                    default -> (int) H5.H5Tget_size(mtid);
                };
                offsets[i] = total;
                total += sizes[i];
            }
            finally {
                H5.H5Tclose(mtid);
            }
        }
        long memtid = H5.H5Tcreate(HDF5Constants.H5T_COMPOUND, Math.max(total, 1));
        List<Long> stringTypes = new ArrayList<>();
        try {
            for (int i = 0; i < members; i++) {
                long t;
                switch (kinds[i]) {
                    case 'i': t = HDF5Constants.H5T_NATIVE_INT; break;
                    case 'l': t = HDF5Constants.H5T_NATIVE_LLONG; break;
                    case 'f': t = HDF5Constants.H5T_NATIVE_FLOAT; break;
                    case 'd': t = HDF5Constants.H5T_NATIVE_DOUBLE; break;
                    default:
                        t = H5.H5Tcopy(HDF5Constants.H5T_C_S1);
                        H5.H5Tset_size(t, sizes[i]);
                        stringTypes.add(t);
                }
                H5.H5Tinsert(memtid, names[i], offsets[i], t);
            }
            byte[] bytes = new byte[count * total];
            H5.H5Dread(did, memtid, mspace, fspace, HDF5Constants.H5P_DEFAULT, bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
            List<Object> columns = new ArrayList<>();
            for (int i = 0; i < members; i++) {
                Object column = switch (kinds[i]) {
                    case 'i' -> new int[count];
                    case 'l' -> new long[count];
                    case 'f' -> new float[count];
                    case 'd' -> new double[count];
                    default -> new String[count];
                };
                for (int r = 0; r < count; r++) {
                    int at = r * total + offsets[i];
                    switch (kinds[i]) {
                        case 'i' -> ((int[]) column)[r] = buffer.getInt(at);
                        case 'l' -> ((long[]) column)[r] = buffer.getLong(at);
                        case 'f' -> ((float[]) column)[r] = buffer.getFloat(at);
                        case 'd' -> ((double[]) column)[r] = buffer.getDouble(at);
                        default -> ((String[]) column)[r] = getString(bytes, at, sizes[i]);
                    }
                }
                columns.add(column);
            }
            return columns;
        }
        finally {
            for (long t : stringTypes) {
                H5.H5Tclose(t);
            }
            H5.H5Tclose(memtid);
        }
    }

    /** The member names of a compound type. */
    public static String[] memberNames(long tid) {
        int members = H5.H5Tget_nmembers(tid);
        String[] names = new String[members];
        for (int i = 0; i < members; i++) {
            names[i] = H5.H5Tget_member_name(tid, i);
        }
        return names;
    }

    /**
     * Packs rows of member values (one array per member, element r for row r; boxed numbers
     * allowed) into the byte layout of the file compound type made from the same member types.
     */
    static byte[] packCompound(List<Object> values, Datatype[] types, int[] sizes, int rows) {
        int total = 0;
        for (int s : sizes) {
            total += s;
        }
        byte[] bytes = new byte[rows * total];
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        for (int r = 0; r < rows; r++) {
            int at = r * total;
            for (int m = 0; m < types.length; m++) {
                Object column = values.get(m);
                Object v = column != null && r < Array.getLength(column) ? Array.get(column, r) : null;
                switch (types[m].getDatatypeClass()) {
                    case Datatype.CLASS_STRING -> putString(bytes, at, sizes[m], v == null ? null : v.toString());
                    case Datatype.CLASS_FLOAT -> {
                        double d = v == null ? 0 : ((Number) v).doubleValue();
                        if (sizes[m] == 8) buffer.putDouble(at, d); else buffer.putFloat(at, (float) d);
                    }
                    default -> {
                        long l = v == null ? 0 : ((Number) v).longValue();
                        switch (sizes[m]) {
                            case 1 -> buffer.put(at, (byte) l);
                            case 2 -> buffer.putShort(at, (short) l);
                            case 8 -> buffer.putLong(at, l);
                            default -> buffer.putInt(at, (int) l);
                        }
                    }
                }
                at += sizes[m];
            }
        }
        return bytes;
    }

    // --- attributes --------------------------------------------------------------------------

    /** Reads an open attribute into an Attribute (name, type, dims, value). */
    public static Attribute readAttribute(long aid) {
        String name = H5.H5Aget_name(aid);
        long tid = H5.H5Aget_type(aid);
        long sid = H5.H5Aget_space(aid);
        try {
            int rank = H5.H5Sget_simple_extent_ndims(sid);
            long[] dims = new long[rank];
            if (rank > 0) {
                H5.H5Sget_simple_extent_dims(sid, dims, null);
            }
            int count = (int) H5.H5Sget_simple_extent_npoints(sid);
            int cls = H5.H5Tget_class(tid);
            int size = (int) H5.H5Tget_size(tid);
            Object value = null;
            if (cls == HDF5Constants.H5T_INTEGER) {
                if (size <= 4) {
                    int[] a = new int[count];
                    if (count > 0) H5.H5Aread_int(aid, HDF5Constants.H5T_NATIVE_INT, a);
                    value = a;
                }
                else {
                    long[] a = new long[count];
                    if (count > 0) H5.H5Aread_long(aid, HDF5Constants.H5T_NATIVE_LLONG, a);
                    value = a;
                }
            }
            else if (cls == HDF5Constants.H5T_FLOAT) {
                if (size <= 4) {
                    float[] a = new float[count];
                    if (count > 0) H5.H5Aread_float(aid, HDF5Constants.H5T_NATIVE_FLOAT, a);
                    value = a;
                }
                else {
                    double[] a = new double[count];
                    if (count > 0) H5.H5Aread_double(aid, HDF5Constants.H5T_NATIVE_DOUBLE, a);
                    value = a;
                }
            }
            else if (cls == HDF5Constants.H5T_STRING) {
                if (H5.H5Tis_variable_str(tid)) {
                    String[] a = new String[count];
                    if (count > 0) H5.H5AreadVL(aid, tid, a);
                    value = a;
                }
                else {
                    byte[] bytes = new byte[count * size];
                    if (count > 0) H5.H5Aread(aid, tid, bytes);
                    value = unpackStrings(bytes, count, size);
                }
            }
            H5Datatype type = cls == HDF5Constants.H5T_INTEGER || cls == HDF5Constants.H5T_FLOAT || cls == HDF5Constants.H5T_STRING
                    ? H5Datatype.describe(tid) : new H5Datatype(-1, size, -1, -1);
            return new Attribute(name, type, dims, value);
        }
        finally {
            H5.H5Sclose(sid);
            H5.H5Tclose(tid);
        }
    }

    /** Writes the attribute onto the object at objPath, replacing one of the same name. */
    public static void writeAttribute(long fid, String objPath, Attribute attribute) {
        Object value = flatten(attribute.getValue());
        int count = Array.getLength(value);
        long[] dims = attribute.getDims();
        if (dims == null) {
            dims = new long[] {count};
        }
        Datatype type = attribute.getDatatype();
        if (value instanceof String[] && type.getDatatypeSize() > 0 && type.getDatatypeSize() < stringSize(value)) {
            // A size counted in characters can be short of the UTF-8 bytes; the text is kept whole.
            type = new H5Datatype(Datatype.CLASS_STRING, stringSize(value), Datatype.NATIVE, Datatype.NATIVE);
        }
        long ftid = type.createNative(stringSize(value));
        long sid = dims.length == 0 ? H5.H5Screate(HDF5Constants.H5S_SCALAR) : H5.H5Screate_simple(dims.length, dims, null);
        long aid = -1;
        try {
            if (H5.H5Aexists_by_name(fid, objPath, attribute.getName(), HDF5Constants.H5P_DEFAULT)) {
                H5.H5Adelete_by_name(fid, objPath, attribute.getName(), HDF5Constants.H5P_DEFAULT);
            }
            aid = H5.H5Acreate_by_name(fid, objPath, attribute.getName(), ftid, sid,
                    HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
            if (count > 0) {
                if (value instanceof int[] a) {
                    H5.H5Awrite_int(aid, HDF5Constants.H5T_NATIVE_INT, a);
                }
                else if (value instanceof float[] a) {
                    H5.H5Awrite_float(aid, HDF5Constants.H5T_NATIVE_FLOAT, a);
                }
                else if (value instanceof double[] a) {
                    H5.H5Awrite_double(aid, HDF5Constants.H5T_NATIVE_DOUBLE, a);
                }
                else if (value instanceof long[] a) {
                    H5.H5Awrite_long(aid, HDF5Constants.H5T_NATIVE_LLONG, a);
                }
                else if (value instanceof String[] a) {
                    H5.H5Awrite(aid, ftid, packStrings(a, (int) H5.H5Tget_size(ftid)));
                }
                else {
                    throw new IllegalArgumentException("Unsupported attribute value: " + value.getClass().getSimpleName());
                }
            }
        }
        finally {
            if (aid >= 0) {
                H5.H5Aclose(aid);
            }
            H5.H5Sclose(sid);
            H5.H5Tclose(ftid);
        }
    }
}
