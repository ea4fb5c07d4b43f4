package hms.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A missing or unopenable file just ends the run, with no result and no exception; an I/O error
 * mid-copy is thrown as an UncheckedIOException.
 */
public class FileCopyTask implements Runnable {

    private File source;
    private File destination;
    
    /**
     * Both files stay null, so run() returns at once.
     */
    public FileCopyTask() {
        source = null;
        destination = null;
    }
    
    public FileCopyTask(File sourceFile, File destFile) {
        source = sourceFile;
        destination = destFile;
    }
    
    @Override
    public void run() {
        // Check that source file exists.
        if (source == null || destination == null || !source.exists()) {
            return;
        }

        // Check that source is not a directory.
        if (source.isDirectory() || destination.isDirectory()) {
            return;
        }
        
        // Check that destination directory exists.
        if (destination.getParentFile() != null && !destination.getParentFile().exists()) {
            // The mkdirs result is ignored. If it fails, opening the destination in copyFile fails
            // and the copy is skipped.
            destination.getParentFile().mkdirs();
        }
        
        
        copyFile(source, destination);
    }

    /*
     * This method copies the specified file to the destination.
     */
    @SuppressWarnings("unused")
    protected void copyFile(File src, File dest) {

        FileInputStream fin = null;
        FileOutputStream fout = null;

        try {
            fin = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            // An existing destination is truncated here, before any byte is copied.
            fout = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            try {
                fin.close();
            } catch (IOException e1) {
                Logger.getAnonymousLogger().log(Level.WARNING, e1, e1::getMessage); // This exception can be ignored.
            }
            return;
        }

        FileChannel fci = fin.getChannel();
        FileChannel fco = fout.getChannel();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        try {
            while (fci.read(buffer) != -1) {
                // flip exposes the bytes just read for writing, and clear readies the buffer for
                // the next read of up to 1024 bytes.
                buffer.flip();
                fco.write(buffer);
                buffer.clear();
            }
        } catch (IOException ex) {
            // Read or write failed if we get here; the destination is partial.
            throw new UncheckedIOException(ex);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                }
                catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                }
                catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
                }
            }         
        }
    }

    /*
     * This determines the file extension of the file specified.
     */
    protected String getFileExtension(File file) {
        
        if (file != null) {
            String name = file.getName();
            int index = name.lastIndexOf('.');
            // "Data.DSS" gives "dss" and "a.b.txt" gives "txt". ".profile" (dot at index 0) and
            // "name." (dot last) give null.
            if (0 < index && index < name.length() - 1) {
                return name.substring(index + 1).toLowerCase();
            }
        }
        return null;
    }
}
