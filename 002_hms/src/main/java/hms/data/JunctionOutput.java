/*
 * Paired data output type for junctions, adding nothing to PairedData.
 */
package hms.data;

public class JunctionOutput
        extends PairedData {

    public JunctionOutput() {
    }
}
