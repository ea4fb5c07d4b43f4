/*
 * Drives a Green and Ampt loss computation for one basin element. A plain GreenAmptLoss element
 * creates the computation once and updates it in place afterwards, while gridded input rebuilds it
 * on every call by sampling each grid at one point and multiplying by the parameter's scale
 * factor. The initial variable decides whether a deficit grid or initial and saturated content
 * grids are read, and the capillarity method decides whether suction is read; sorptivity is
 * rejected for gridded input. All other methods delegate to the held computation, so
 * computeLossRate must run first.
 */
package hms.model.basin.greenampt;

import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.ModelException;
import hms.model.basin.BasinElement5;
import hms.model.basin.SubbasinElement;
import hms.model.basin.loss.LossParameters;
import hms.core.spatial.SpatialReferenceUtils;
import java.io.PrintWriter;
import java.util.List;

/**
 * Loss rate method based on the Green and Ampt infiltration model. Both the
 * standard and the gridded Green and Ampt inputs are supported.
 */
public class GreenAmptLossMethod extends LossRateMethod {
    private GreenAmptLoss computation;

    /**
     * Creates a new Green and Ampt loss method for the given basin element.
     */
    public GreenAmptLossMethod(BasinElement5 basin) {
        super(basin);
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.GREEN_AMPT;
    }

    @Override
    public int computeLossRate(BasinElement element) {
        // Other loss types throw IllegalArgumentException naming the type.
        LossMethodType type = element.getLossType();
        int status = 0;
        switch(type) {
            case GREEN_AMPT:
                status = applyGreenAmpt((GreenAmptLoss)element);
                break;
            case GRIDDED_GREEN_AMPT:
                status = applyGriddedGreenAmpt((GriddedGreenAmptInput) element);
                break;
            default:
                throw new IllegalArgumentException("Loss rate method: " + type);
        }
        return status;
    }

    /**
     * Sets up a Green & Ampt Loss calculation.
     *
     * @param loss the green ampt loss instance
     */
    private int applyGreenAmpt(GreenAmptLoss loss) {
        int status = 0;
        // First call builds from the element's parameters; later calls keep the same object and
        // update it, so accumulated state survives.
        if(computation==null) {
            computation = new GreenAmptLoss(loss, loss.parameters);
            computation.setInitialized(true);
        } else {
            computation.update(loss);
        }
        return status;
    }

    /**
     * Sets up a Gridded Green and Ampt Loss calculation
     *
     * @param griddedModel the gridded initial loss model
     *
     * @return status success if applied successfully, negative if not
     */
    private int applyGriddedGreenAmpt(GriddedGreenAmptInput griddedModel) {
        int status = 0;

        // Gridded input always replaces the computation, disposing the previous one first.
        if(computation != null) {
            computation.dispose();
            computation = null;
        }

        computation = new GreenAmptLoss(griddedModel.parameters);
        computation.setInitialized(true);

        // These choices come from the same griddedModel getters the branches below test, so the
        // computation's settings match the values actually sampled.
        computation.setInitialVariable(griddedModel.getInitialVariable());
        computation.setCapillarityMethod(griddedModel.getCapillarityMethod());
        // the scale factors the subbasin's loss block gives (1 unless given)
        LossParameters scales = ((SubbasinElement) griddedModel.parameters).getLossComponent();
        computation.moistureDeficitScale = scales.getValue("Moisture Deficit Scale Factor", 1.0);
        computation.initialContentScale = scales.getValue("Initial Content Scale Factor", 1.0);
        computation.saturatedContentScale = scales.getValue("Saturated Content Scale Factor", 1.0);
        computation.hydraulicConductivityScale = scales.getValue("Hydraulic Conductivity Scale Factor", 1.0);
        computation.wettingFrontSuctionScale = scales.getValue("Wetting Front Suction Scale Factor", 1.0);


        // Labelled rate location gives canvas coordinates and a spatial reference from its label;
        // otherwise the basin's getImpervious and release values are used with an empty reference.
        Locatable rateLoc = basin.getLocation();

        double x, y;
        String spref;
        if (rateLoc.hasLabel()) {
            // use the location's canvas coordinates
            x = rateLoc.getCanvasX();
            y = rateLoc.getCanvasY();
            spref = SpatialReferenceUtils.toWkt(rateLoc.getLabel());
        } else {
            // use the basin element's own coordinates
            x = basin.getGridX();
            y = basin.getGridY();
            spref = "";
        }

        double value = 0;

        // Grid values are multiplied by their scale factors before they are
        // applied; -Float.MAX_VALUE signals that no grid value was found.
        if (griddedModel.getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
            value = griddedModel.moistureDeficitValueAt(x, y, spref);
            if (value == -Float.MAX_VALUE) {
                status = -1;
            }
            // The scale comes from the new computation built from griddedModel.parameters;
            // example: a grid value of 0.3 with scale 1.5 stores 0.45. A miss sets status to -1
            // but sampling continues.
            value *= computation.moistureDeficitScale;
            computation.setMoistureDeficit(value);
        } else {
            value = griddedModel.initialContentValueAt(x, y, spref);
            if (value == -Float.MAX_VALUE) {
                status = -1;
            }
            value *= computation.initialContentScale;
            computation.setInitialContent(value);
            value = griddedModel.maximumContentValueAt(x, y, spref);
            if (value == -Float.MAX_VALUE) {
                status = -1;
            }
            value *= computation.saturatedContentScale;
            computation.setSaturatedContent(value);
        }

        value = griddedModel.conductivityValueAt(x, y, spref);
        if (value == -Float.MAX_VALUE) {
            status = -1;
        }
        value *= computation.hydraulicConductivityScale;
        computation.setHydraulicConductivity(value);

        // SUCTION samples suction; SORPTIVITY throws ModelException2 after the earlier values were
        // already set; UNDEFINED does neither and leaves suction unset.
        if (griddedModel.getCapillarityMethod() == CapillarityMethod.SUCTION) {
            value = griddedModel.suctionValueAt(x, y, spref);
            if (value == -Float.MAX_VALUE) {
                status = -1;
            }
            value *= computation.wettingFrontSuctionScale;
            computation.setWettingFrontSuction(value);
        } else if (griddedModel.getCapillarityMethod() == CapillarityMethod.SORPTIVITY) {
            throw new ModelException("Cannot use SORPTIVITY method for Gridded Green Ampt method");
        }

        value = griddedModel.imperviousValueAt(x, y, spref);
        if (value == -Float.MAX_VALUE) {
            status = -1;
        }
        // Impervious is stored as sampled, with no scale factor applied.
        computation.setImpervious(value);

        // If there was a problem getting a grid value, skip the rest of the
        // method.
        if (status < 0) {
            return status;
        }

        computation.setPercentVariationType(griddedModel.getPercentVariationType());
        computation.setPercentVariationName(griddedModel.getPercentVariationName());

        return status;
    }

    @Override
    public LossCalculation getState() {
        return computation;
    }

    @Override
    public void finish() {
        computation.finish();
    }

    @Override
    public void setActive(boolean active) {
        computation.setActive(active);
    }

    @Override
    public int writeReport(PrintWriter writer) {
        return computation.writeReport(writer);
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> records) {
        // -1 when no unprocessed record is named "Loss" (any case); each match is marked processed
        // and the last match's status is returned.
        int status = -1;
        String key;
        for(PropertyEntry rec : records) {
            if(rec.processed) continue;
            key = rec.name;
            if(key.equalsIgnoreCase("Loss")) {
                status = computation.applyLossRecords(rec.value, records);
                rec.processed = true;
            }
        }
        return status;
    }

    @Override
    public double getOutflow() {
        return computation.getOutflow();
    }
}
