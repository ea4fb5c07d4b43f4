/*
 * Builds and drives a soil-moisture-accounting loss model for one basin. computeLossRate creates
 * or refreshes soilModel, either from a plain soil element or by sampling ten gridded parameters
 * at the basin location, and sizes the per-layer storage arrays. The other methods delegate to
 * soilModel, so computeLossRate has to run before them. It returns -1 if any sampled parameter is
 * missing.
 */
package hms.model.basin.greenampt;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.basin.BasinElement5;
import hms.model.basin.GageType;
import hms.model.data.GridType;
import hms.core.spatial.SpatialReferenceUtils;

import java.io.PrintWriter;
import java.util.List;

public class SoilMoistureMethod extends LossRateMethod {

    /**
     * Null until computeLossRate runs, and set back to null by release.
     */
    SoilModel soilModel;
    /**
     * Holds current and previous per-layer arrays that are rebuilt, or left null, on each compute.
     */
    protected Storage storage = new Storage();

    public SoilMoistureMethod(BasinElement5 bs5) {
        super(bs5);
    }

    @Override
    public void release() {
        if (soilModel != null) {
            soilModel.release();
            soilModel = null;
        }
        super.release();
    }

    @Override
    public LossCalculation getState() {
        return soilModel;
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.SOIL_MOISTURE_ACCOUNT;
    }

    @Override
    public int computeLossRate(BasinElement element) {
        LossMethodType lm = element.getLossMethodType();
        return switch (lm) {
            case GRIDDED_SOIL_MOISTURE_ACCOUNT ->  computeGriddedSoil((GriddedSoilMoistureAccount) element);
            case SOIL_MOISTURE_ACCOUNT -> computeSoilModel((SoilModel) element);
            default -> throw new IllegalArgumentException("Loss rate method: " + lm);
        };
    }

    private int computeSoilModel(SoilModel source) {
        int stat = 0;
        // The first call creates a computing copy that saves state; later calls copy the source
        // into the existing model.
        if (soilModel == null) {
            soilModel = new SoilModel(source);
            soilModel.setComputing(true);
            soilModel.setSaveState(true);
        } else {
            soilModel.copyFrom(source);
        }
        // Both arrays are cleared, then reallocated at the model's layer count, so a model with
        // zero layers leaves them null.
        storage.current = storage.previous = null;
        int count = soilModel.getLayerCount();
        if (count > 0) {
            storage.current = new double[count];
            storage.previous = new double[count];
        }
        return stat;
    }

    public int computeGriddedSoil(GriddedSoilMoistureAccount gridded) {
        int stat = 0;

        // The gridded path always replaces any earlier model with a fresh one.
        if (soilModel != null) {
            soilModel.release();
            soilModel = null;
        }

        soilModel = new SoilModel(gridded.owner);
        soilModel.setComputing(true);
        soilModel.setSaveState(true);

        double x = 0, y = 0;
        String proj = "";
        // Coordinates come from the basin's location with its projection when one is set,
        // otherwise from the basin itself with an empty projection.
        Locatable loc = basin.getLocation();
        if (loc.hasLabel()) {
            x = loc.getCanvasX();
            y = loc.getCanvasY();
            proj = SpatialReferenceUtils.toWkt(loc.getLabel());
        } else {
            x = basin.getGridX();
            y = basin.getGridY();
        }

        // Initial states come straight from the gridded parameters and are not sampled by
        // location.
        soilModel.setInitialSoil(gridded.getInitialSoil().getParameterValue());
        soilModel.setInitialGroundwater1(gridded.getInitialGroundwater1().getParameterValue());
        soilModel.setInitialGroundwater2(gridded.getInitialGroundwater2().getParameterValue());

        // Each sampled value that equals the missing-data sentinel sets stat to -1, but it is
        // still stored and sampling goes on, so all ten setters always run.
        double val = gridded.getMaxInfiltrationAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setMaxInfiltration(new HecDouble(val));
        val = gridded.getImperviousAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setImpervious(new HecDouble(val));
        val = gridded.getSoilStorageAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setSoilStorage(new HecDouble(val));
        val = gridded.getTensionStorageAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setTensionStorage(new HecDouble(val));
        val = gridded.getSoilPercolationAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setSoilPercolation(new HecDouble(val));
        val = gridded.getGroundwater1StorageAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setGroundwater1Storage(new HecDouble(val));
        val = gridded.getGroundwater1PercolationAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setGroundwater1Percolation(new HecDouble(val));
        val = gridded.getGroundwater1CoefficientAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setGroundwater1Coefficient(new HecDouble(val));
        val = gridded.getGroundwater2StorageAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setGroundwater2Storage(new HecDouble(val));
        val = gridded.getGroundwater2PercolationAt(x, y, proj);
        if (val == -Float.MAX_VALUE) {
            stat = -1; 
        }
        soilModel.setGroundwater2Percolation(new HecDouble(val));

        // Storage is cleared before the failure check, so a failed sample leaves both arrays null
        // and skips copying the scale factors.
        storage.current = storage.previous = null;
        if (stat < 0) {
            return stat;
        }

        // Sized from the gridded element's layer count, not from soilModel.
        int count = gridded.getLayerCount();
        if (count > 0) {
            storage.current = new double[count];
            storage.previous = new double[count];
        }

        // The scale factors are copied only when every sampled value was present.
        soilModel.setMaxInfiltrationScale(gridded.getMaxInfiltrationScale());
        soilModel.setSoilPercolationScale(gridded.getSoilPercolationScale());
        soilModel.setGroundwater1StorageScale(gridded.getGroundwater1StorageScale());
        soilModel.setGroundwater1CoefficientScale(gridded.getGroundwater1CoefficientScale());
        soilModel.setGroundwater2StorageScale(gridded.getGroundwater2StorageScale());
        soilModel.setImperviousScale(gridded.getImperviousScale());
        soilModel.setTensionStorageScale(gridded.getTensionStorageScale());
        soilModel.setSoilStorageScale(gridded.getSoilStorageScale());
        soilModel.setGroundwater2PercolationScale(gridded.getGroundwater2PercolationScale());
        soilModel.setGroundwater1PercolationScale(gridded.getGroundwater1PercolationScale());

        return stat;
    }

    /**
     * Needs soilModel to exist, that is, computeLossRate must already have run.
     */
    public int getLayerCount() {
        return soilModel.getLayerCount();
    }

    /**
     * An undefined layer gives a GageType left at its constructor defaults; a defined one copies
     * storage, capacity and rate.
     */
    public GageType getLayer(int idx) {
        GageType result = new GageType();
        if(soilModel.getLayer(idx).isDefined()){
            SoilLayer l = soilModel.getLayer(idx);
            result.storage = l.getStorage();
            result.capacity = l.getCapacity();
            result.rate = l.getRate();
        }
        return result;
    }

    @Override
    public void finish() {
        soilModel.finish();
    }

    @Override
    public void setActive(boolean active) {
        soilModel.setActive(active);
    }

    @Override
	public void prepare(GridType g, ParamRange r) {
        soilModel.prepare(g,r);
    }

    @Override
    public int writeReport(PrintWriter out) {
        return soilModel.writeReport(out);
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> list) {
        int status = -1;

        for (PropertyEntry re : list) {
            if (re.handled || !re.key.equalsIgnoreCase("Loss"))
                continue;
            status = soilModel.applyLossRecord(re.value, list);
            re.handled = true;
        }
        return status;
    }

    @Override
    public double getOutflow() {
        return soilModel.getOutflow();
    }

    @Override
    public double getMaximumDeficit() {
        return soilModel.getMaximumDeficit();
    }

    @Override
    public double getLoss() {
        return soilModel.getLossRate().getValue() / soilModel.getRunContext().getInterval().value();
    }

    @Override
    public double getRateValue() {
        return soilModel.getLossRate().getValue();
    }

}
