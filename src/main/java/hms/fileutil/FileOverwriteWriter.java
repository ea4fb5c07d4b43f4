package hms.fileutil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Writes a file from its start, replacing what it held. */
class FileOverwriteWriter extends FileWriter {

    /**
     * @param owner the file the writer belongs to
     * @param target the file written
     */
    FileOverwriteWriter(HecLocalFile owner, File target) throws IOException {
        super(target, false);
    }
}
