/*
 * A plain stand-in for an outside library class (hec.io.EndianOutputStream), written from the
 * project's own calls: the data output stream HecLocalFile opens over a file.
 */
package hec.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class EndianOutputStream extends DataOutputStream {

    public EndianOutputStream(OutputStream out) {
        super(out);
    }
}
