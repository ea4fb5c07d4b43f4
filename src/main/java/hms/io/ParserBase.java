package hms.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import hms.model.basin.BasinElement4;
import hms.model.basin.Basin;
import hms.util.PropertyEntry;

/**
 * The common part of the readers of project text files: the entries of the block being read, the
 * entry at hand, the count of errors, and the note of entries that no reader took.
 */
public class ParserBase {

    private static final Logger LOG = Logger.getLogger(ParserBase.class.getName());

    /** The entries of the block being read (see hms.util.DataTimeUtil#readBlock). */
    protected List records = new ArrayList();
    /** The entry being read. */
    protected PropertyEntry currentRecord;
    /** Errors met while reading. */
    protected int errorCount;

    private Basin model;
    private BasinElement4 element;

    /** The file opened for reading, or null (with a log line) when it cannot be opened. */
    protected BufferedReader openFile(String path) {
        try {
            return new BufferedReader(new FileReader(path));
        } catch (FileNotFoundException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            return null;
        }
    }

    /** The model whose file is read; named when unused entries are noted. */
    protected void attachModel(Basin model) {
        this.model = model;
        this.element = null;
    }

    /** The element whose block is read; named when unused entries are noted. */
    protected void attachElement(BasinElement4 element) {
        this.element = element;
    }

    /**
     * Notes in the log each entry of the current block with a keyword that no reader has taken
     * (under any of the flag names the readers use), so an unknown keyword is not lost silently.
     */
    protected void checkUnusedRecords(Basin model) {
        for (Object o : records) {
            PropertyEntry r = (PropertyEntry) o;
            boolean taken = r.processed || r.handled || r.used || r.consumed || r.loaded || r.done;
            if (!taken && r.key != null && !r.key.isEmpty()) {
                LOG.log(Level.INFO, "{0}: {1}: keyword not read: {2}",
                        new Object[] {model.getName(), element == null ? null : element.getName(), r});
            }
        }
    }
}
