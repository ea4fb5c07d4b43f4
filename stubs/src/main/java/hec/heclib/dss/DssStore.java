/*
 * Part of a small replacement of an outside library (hec.heclib.dss), written from the project's
 * own calls: the record store that the library's classes share.
 *
 * One store is one plain file under the name the program gives it ("x.dss"). Records are keyed by
 * /A/B/C/D/E/F/ pathnames, compared with each part trimmed and in upper case. The file is a log:
 * an 8-byte header "HECSTORE", then entries appended one after another, each either a record
 * written (its pathname, kind, write time and bytes) or a record removed. The latest entry for a
 * pathname wins. Appending keeps a write cheap however large the file is; when the dead entries
 * outweigh the live ones the file is rewritten with the live records only, on close.
 *
 * Entry: byte op (1 put, 2 remove), int pathname length, pathname bytes (UTF-8), int kind,
 * long write time (ms since 1970), int payload length, payload.
 *
 * The payload of each kind of record is written by the class that handles it (HecTimeSeries,
 * HecPairedData, GriddedData). All handles on one file share one DssStore; it notices when the
 * file was changed, replaced or deleted outside it and reads its index again.
 */
package hec.heclib.dss;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DssStore {

    /** Kinds of record. */
    public static final int TIME_SERIES = 100;
    public static final int PAIRED_DATA = 200;
    public static final int GRID = 400;

    private static final byte[] MAGIC = "HECSTORE".getBytes(StandardCharsets.US_ASCII);
    private static final byte PUT = 1;
    private static final byte REMOVE = 2;

    private static final Map<String, DssStore> OPEN = new HashMap<>();

    /** Where a record's bytes lie in the file. */
    private record Ref(String pathname, int kind, long written, long offset, int length) {
    }

    private final File file;
    private final Map<String, Ref> index = new LinkedHashMap<>();
    private RandomAccessFile raf;
    /** File length and modification time when the index was last brought up to date. */
    private long knownLength = -1;
    private long knownModified;
    private long deadBytes;
    private boolean valid = true;

    private DssStore(File file) {
        this.file = file;
    }

    /** The one store of a file name; names that denote the same file share it. */
    public static DssStore of(String fileName) {
        File f = new File(fileName).getAbsoluteFile();
        String key;
        try {
            key = f.getCanonicalPath();
        } catch (IOException e) {
            key = f.getPath();
        }
        synchronized (OPEN) {
            return OPEN.computeIfAbsent(key, k -> new DssStore(new File(k)));
        }
    }

    /** Closes the files of all stores; each reopens on its next use. */
    public static void closeAll() {
        List<DssStore> stores;
        synchronized (OPEN) {
            stores = new ArrayList<>(OPEN.values());
        }
        for (DssStore s : stores) {
            s.close();
        }
    }

    public String fileName() {
        return file.getPath();
    }

    public boolean fileExists() {
        return file.isFile();
    }

    /** Creates the file with an empty store when it does not exist. */
    public synchronized void create() throws IOException {
        if (file.isFile()) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            Files.createDirectories(dir.toPath());
        }
        Files.write(file.toPath(), MAGIC);
        drop();
    }

    /** True when the file exists and is not a store of this form. */
    public synchronized boolean isDamaged() {
        refresh();
        return file.isFile() && !valid;
    }

    // ------------------------------------------------------------------ index

    /** Releases the file; the index is read again on the next use. Compacts a mostly dead file. */
    public synchronized void close() {
        if (raf != null && valid && deadBytes > 0 && deadBytes > liveBytes()) {
            try {
                compact();
            } catch (IOException e) {
                // the log stays as it is; it is still complete
            }
        }
        drop();
    }

    private void drop() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
        raf = null;
        index.clear();
        knownLength = -1;
        deadBytes = 0;
        valid = true;
    }

    private long liveBytes() {
        long n = 0;
        for (Ref r : index.values()) {
            n += r.length() + r.pathname().length() + 25;
        }
        return n;
    }

    /** Brings the index up to date with the file on disk. */
    private void refresh() {
        if (!file.isFile()) {
            drop();
            return;
        }
        long length = file.length();
        long modified = file.lastModified();
        if (raf != null && length == knownLength && modified == knownModified) {
            return;
        }
        drop();
        try {
            raf = new RandomAccessFile(file, file.canWrite() ? "rw" : "r");
            load();
        } catch (IOException e) {
            valid = false;
        }
        knownLength = length;
        knownModified = modified;
    }

    private void load() throws IOException {
        byte[] head = new byte[MAGIC.length];
        if (raf.length() < MAGIC.length) {
            valid = false;
            return;
        }
        raf.seek(0);
        raf.readFully(head);
        if (!Arrays.equals(head, MAGIC)) {
            valid = false;
            return;
        }
        long end = raf.length();
        long pos = MAGIC.length;
        while (pos < end) {
            raf.seek(pos);
            byte op;
            String pathname;
            int kind;
            long written;
            int length;
            try {
                op = raf.readByte();
                byte[] name = new byte[raf.readInt()];
                raf.readFully(name);
                pathname = new String(name, StandardCharsets.UTF_8);
                kind = raf.readInt();
                written = raf.readLong();
                length = raf.readInt();
            } catch (IOException e) {
                break; // a torn last entry: the records before it stand
            }
            long offset = raf.getFilePointer();
            if (offset + length > end) {
                break;
            }
            String key = DSSPathname.normalize(pathname);
            Ref old = index.remove(key);
            if (old != null) {
                deadBytes += old.length() + old.pathname().length() + 25;
            }
            if (op == PUT) {
                index.put(key, new Ref(pathname, kind, written, offset, length));
            } else {
                deadBytes += pathname.length() + 25;
            }
            pos = offset + length;
        }
    }

    private void append(byte op, String pathname, int kind, byte[] payload) throws IOException {
        if (!file.isFile()) {
            create();
        }
        refresh();
        if (!valid) {
            throw new IOException("Not a record store: " + file);
        }
        if (raf == null) {
            throw new IOException("Cannot open " + file);
        }
        byte[] name = pathname.getBytes(StandardCharsets.UTF_8);
        long written = System.currentTimeMillis();
        int length = payload == null ? 0 : payload.length;
        long start = raf.length();
        raf.seek(start);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(length + name.length + 25);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(op);
        out.writeInt(name.length);
        out.write(name);
        out.writeInt(kind);
        out.writeLong(written);
        out.writeInt(length);
        if (payload != null) {
            out.write(payload);
        }
        out.flush();
        raf.write(bytes.toByteArray());
        long offset = start + 1 + 4 + name.length + 4 + 8 + 4;
        String key = DSSPathname.normalize(pathname);
        Ref old = index.remove(key);
        if (old != null) {
            deadBytes += old.length() + old.pathname().length() + 25;
        }
        if (op == PUT) {
            index.put(key, new Ref(pathname, kind, written, offset, length));
        } else {
            deadBytes += name.length + 25;
        }
        knownLength = raf.length();
        knownModified = file.lastModified();
    }

    /** Rewrites the file with the live records only, through a temporary file. */
    private void compact() throws IOException {
        Path tmp = file.toPath().resolveSibling(file.getName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            out.write(MAGIC);
            for (Ref r : index.values()) {
                byte[] name = r.pathname().getBytes(StandardCharsets.UTF_8);
                byte[] payload = new byte[r.length()];
                raf.seek(r.offset());
                raf.readFully(payload);
                out.writeByte(PUT);
                out.writeInt(name.length);
                out.write(name);
                out.writeInt(r.kind());
                out.writeLong(r.written());
                out.writeInt(payload.length);
                out.write(payload);
            }
        }
        raf.close();
        raf = null;
        Files.move(tmp, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ------------------------------------------------------------------ records

    /** The stored pathnames, in the order they were first written. */
    public synchronized List<String> pathnames() {
        refresh();
        List<String> result = new ArrayList<>(index.size());
        for (Ref r : index.values()) {
            result.add(r.pathname());
        }
        return result;
    }

    public synchronized int size() {
        refresh();
        return index.size();
    }

    public synchronized boolean exists(String pathname) {
        refresh();
        String key = DSSPathname.normalize(pathname);
        return key != null && index.containsKey(key);
    }

    /** The kind of the record, or 0 when there is none. */
    public synchronized int kind(String pathname) {
        refresh();
        String key = DSSPathname.normalize(pathname);
        Ref r = key == null ? null : index.get(key);
        return r == null ? 0 : r.kind();
    }

    /** When the record was last written (ms since 1970), or 0 when there is none. */
    public synchronized long lastWritten(String pathname) {
        refresh();
        String key = DSSPathname.normalize(pathname);
        Ref r = key == null ? null : index.get(key);
        return r == null ? 0 : r.written();
    }

    /** The record's bytes, or null when there is none. */
    public synchronized byte[] read(String pathname) throws IOException {
        refresh();
        String key = DSSPathname.normalize(pathname);
        Ref r = key == null ? null : index.get(key);
        if (r == null) {
            return null;
        }
        byte[] payload = new byte[r.length()];
        raf.seek(r.offset());
        raf.readFully(payload);
        return payload;
    }

    /** Writes (or replaces) a record; the pathname is stored with its parts trimmed and in upper case. */
    public synchronized void write(String pathname, int kind, byte[] payload) throws IOException {
        String key = DSSPathname.normalize(pathname);
        if (key == null) {
            throw new IOException("Not a pathname: " + pathname);
        }
        append(PUT, key, kind, payload);
    }

    /** Removes a record; false when there was none. */
    public synchronized boolean delete(String pathname) throws IOException {
        refresh();
        String key = DSSPathname.normalize(pathname);
        if (key == null || !index.containsKey(key)) {
            return false;
        }
        append(REMOVE, key, 0, null);
        return true;
    }
}
