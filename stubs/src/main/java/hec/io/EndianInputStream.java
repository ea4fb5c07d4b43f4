/*
 * A plain stand-in for an outside library class (hec.io.EndianInputStream), written from the
 * project's own calls: the data input stream HecLocalFile opens over a file.
 */
package hec.io;

import java.io.DataInputStream;
import java.io.InputStream;

public class EndianInputStream extends DataInputStream {

    public EndianInputStream(InputStream in) {
        super(in);
    }
}
