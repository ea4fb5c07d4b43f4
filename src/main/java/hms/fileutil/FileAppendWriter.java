package hms.fileutil;

import java.io.FileWriter;
import java.io.IOException;

/** Writes to a file by path, after what it holds when append is set. */
class FileAppendWriter extends FileWriter {

    /**
     * @param owner the file the writer belongs to
     * @param path the path written
     * @param append keep the file's content and write after it
     */
    FileAppendWriter(HecLocalFile owner, String path, boolean append) throws IOException {
        super(path, append);
    }
}
