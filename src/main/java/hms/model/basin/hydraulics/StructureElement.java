package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;

/**
 * A general outlet: its capacity is given by tables, not by its geometry. At a pool elevation it
 * releases the maximum discharge of its maximum table (stage-flow paired data, interpolated), and
 * never less than the minimum of its minimum table. In a basin file it is the block
 * "Outlet: General Outlet" with its "Minimum Discharge Table" and "Maximum Discharge Table"
 * records.
 */
public class StructureElement extends HydraulicStructure {

    private final StructureData data = new StructureData(this);

    public StructureElement(BasinElement2 element) {
        super(StructureType.GENERAL_OUTLET, element);
    }

    public StructureData getData() {
        return data;
    }

    private static TableData table(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        return ModelRegistry.findPairedData(name, PairedDataType.STAGE_FLOW_TABLE);
    }

    @Override
    public double getFlowAt(double elevation) {
        TableData max = table(data.getMaxTitle());
        TableData min = table(data.getMinTitle());
        double q = max == null ? 0.0 : max.interpolate(elevation, getUnitSystem());
        if (min != null) {
            q = Math.max(q, min.interpolate(elevation, getUnitSystem()));
        }
        return Math.max(q, 0.0);
    }

    @Override
    public int validate() {
        return table(data.getMaxTitle()) == null ? 1 : 0;
    }

    @Override
    public int renameTable(String oldName, String newName, PairedDataType type) {
        int count = 0;
        if (type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataComparators.nameComparator().equals(oldName, data.getMinTitle())) {
                data.setMinTitle(newName);
                ++count;
            }
            if (DataComparators.nameComparator().equals(oldName, data.getMaxTitle())) {
                data.setMaxTitle(newName);
                ++count;
            }
        }
        return count;
    }

    @Override
    protected boolean readRecord(String key, String value) {
        if (key.equalsIgnoreCase("MinimumDischargeTable")) {
            data.setMinTitle(value);
            return true;
        }
        if (key.equalsIgnoreCase("MaximumDischargeTable")) {
            data.setMaxTitle(value);
            return true;
        }
        return false;
    }

    @Override
    protected void writeValues(PrintWriter writer) {
        if (!data.getMinTitle().isEmpty()) {
            writer.println("     Minimum Discharge Table: " + data.getMinTitle());
        }
        if (!data.getMaxTitle().isEmpty()) {
            writer.println("     Maximum Discharge Table: " + data.getMaxTitle());
        }
    }
}
