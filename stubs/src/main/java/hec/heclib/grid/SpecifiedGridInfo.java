/*
 * A small replacement of an outside library class (hec.heclib.grid.SpecifiedGridInfo), written
 * from the project's own calls; only the members the project uses, plus the setter and stored
 * form that grid writers and GriddedData need.
 *
 * The header of a grid in a coordinate system given as well-known text; cell indices times the
 * cell size are coordinates in that system.
 */
package hec.heclib.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SpecifiedGridInfo extends GridInfo {

    private String spatialReferenceSystem = "";

    public SpecifiedGridInfo() {
    }

    public SpecifiedGridInfo(SpecifiedGridInfo other) {
        super(other);
        this.spatialReferenceSystem = other.spatialReferenceSystem;
    }

    /** Sets the coordinate system, as well-known text. */
    public void setSpatialReferenceSystem(String wkt) {
        this.spatialReferenceSystem = wkt == null ? "" : wkt;
    }

    @Override
    public String getSpatialReferenceSystem() {
        return spatialReferenceSystem;
    }

    @Override
    int kind() {
        return SPECIFIED;
    }

    @Override
    void writeExtra(DataOutputStream out) throws IOException {
        byte[] wkt = spatialReferenceSystem.getBytes(StandardCharsets.UTF_8);
        out.writeInt(wkt.length);
        out.write(wkt);
    }

    @Override
    void readExtra(DataInputStream in) throws IOException {
        byte[] wkt = new byte[in.readInt()];
        in.readFully(wkt);
        spatialReferenceSystem = new String(wkt, StandardCharsets.UTF_8);
    }
}
