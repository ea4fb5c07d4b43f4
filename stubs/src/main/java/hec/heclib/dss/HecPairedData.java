/*
 * A small replacement of an outside library class (hec.heclib.dss.HecPairedData), written from the
 * project's own calls; only the members the project uses.
 *
 * Paired-data records in a store file (see DssStore): x ordinates with one or more curves of y
 * values, and the units of each axis. The record is named by the pathname set on this object
 * (whole or part by part), or by the container's name when none is set; a write goes under the
 * container's name, or this object's pathname when the container has none.
 *
 * Status: read(container) and write give 0, or -1 when there is no such record (or no file or
 * pathname) and -2 when the store cannot be read or written; read(x, y) gives the number of
 * ordinates read, or the same negative status.
 */
package hec.heclib.dss;

import hec.heclib.util.HecDoubleArray;
import hec.io.PairedDataContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HecPairedData extends HecDataManager {

    private final DSSPathname path = new DSSPathname();
    private String unitsX = "";
    private String unitsY = "";

    public HecPairedData() {
    }

    public void setPathname(String pathname) {
        if (pathname == null || path.setPathname(pathname) < 0) {
            path.setPathname("///////");
        }
    }

    public void setAPart(String part) {
        path.setAPart(part);
    }

    public void setBPart(String part) {
        path.setBPart(part);
    }

    public void setCPart(String part) {
        path.setCPart(part);
    }

    public void setDPart(String part) {
        path.setDPart(part);
    }

    public void setEPart(String part) {
        path.setEPart(part);
    }

    public void setFPart(String part) {
        path.setFPart(part);
    }

    /** Units of the x ordinates of the last record read. */
    public String unitsX() {
        return unitsX;
    }

    /** Units of the y ordinates of the last record read. */
    public String unitsY() {
        return unitsY;
    }

    private boolean named() {
        return !path.pathname().replace("/", "").isBlank();
    }

    public int read(PairedDataContainer container) {
        String name = named() || container.fullName == null ? path.pathname() : container.fullName;
        if (!hasFile() || store().kind(name) != DssStore.PAIRED_DATA) {
            return -1;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(store().read(name)))) {
            unitsX = in.readUTF();
            unitsY = in.readUTF();
            int ordinates = in.readInt();
            int curves = in.readInt();
            double[] x = new double[ordinates];
            double[][] y = new double[curves][ordinates];
            for (int i = 0; i < ordinates; i++) {
                x[i] = in.readDouble();
            }
            for (int c = 0; c < curves; c++) {
                for (int i = 0; i < ordinates; i++) {
                    y[c][i] = in.readDouble();
                }
            }
            container.fullName = new DSSPathname(name).pathname();
            container.xOrdinates = x;
            container.yOrdinates = y;
            container.numberOrdinates = ordinates;
            container.numberCurves = curves;
            container.xunits = unitsX;
            container.yunits = unitsY;
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    /** Reads the x ordinates and the first curve; gives the number of ordinates read. */
    public int read(HecDoubleArray x, HecDoubleArray y) {
        PairedDataContainer container = new PairedDataContainer();
        int status = read(container);
        if (status < 0) {
            return status;
        }
        x.set(container.xOrdinates);
        y.set(container.numberCurves > 0 ? container.yOrdinates[0] : new double[0]);
        return container.numberOrdinates;
    }

    public int write(PairedDataContainer container) {
        String name = container.fullName;
        if (name == null || new DSSPathname(name).pathname().replace("/", "").isBlank()) {
            name = path.pathname();
        }
        if (DSSFileName().isEmpty() || name.replace("/", "").isBlank()) {
            return -1;
        }
        int ordinates = Math.min(container.numberOrdinates,
                container.xOrdinates == null ? 0 : container.xOrdinates.length);
        int curves = container.yOrdinates == null ? 0 : Math.min(container.numberCurves, container.yOrdinates.length);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(container.xunits == null ? "" : container.xunits);
            out.writeUTF(container.yunits == null ? "" : container.yunits);
            out.writeInt(ordinates);
            out.writeInt(curves);
            for (int i = 0; i < ordinates; i++) {
                out.writeDouble(container.xOrdinates[i]);
            }
            for (int c = 0; c < curves; c++) {
                for (int i = 0; i < ordinates; i++) {
                    out.writeDouble(container.yOrdinates[c][i]);
                }
            }
            out.flush();
            store().write(name, DssStore.PAIRED_DATA, bytes.toByteArray());
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }
}
