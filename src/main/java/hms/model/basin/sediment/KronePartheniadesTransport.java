package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Dimension2;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The cohesive transport of clay and silt: deposition by Krone (1962) and erosion by Partheniades
 * (1965), with the bed shear τ = ρ g R S of the step's flow. Below the shear threshold τc a grade
 * settles with the probability 1 − τ / τc, so over a step of dt seconds in water of depth h its
 * load decays to supply · exp(−(1 − τ / τc) ω dt / h) (ω its settling velocity): that is what the
 * flow keeps. Above it the bed gives M (τ / τc − 1) per unit area and second (M the erosion
 * rate), plus Mm (τ / τm − 1) above the mass erosion threshold τm (Mm the mass erosion rate),
 * over the channel's bed (width times length): the flow can carry its supply and that.
 * <p>
 * Thresholds are in Pa (lb/ft² when english), rates in kg/m²/s (lb/ft²/s when english), read from
 * the block's "Cohesive ..." records.
 */
public class KronePartheniadesTransport extends SedimentParams implements LockElementsListener {

    private static final double PSF_TO_PA = 47.880259;
    private static final double PSF_TO_KG_M2 = 4.8824276;

    private final ParamRange shearThreshold = range(3, "PA", "LB/FT2");
    private final ParamRange massErosionThreshold = range(3, "PA", "LB/FT2");
    private final ParamRange erosionRate = range(6, "KG/M2/S", "LB/FT2/S");
    private final ParamRange massErosionRate = range(6, "KG/M2/S", "LB/FT2/S");
    private final List<LockOrderListener> listeners = new ArrayList<>();

    public KronePartheniadesTransport(BasinContext context) {
        super(context);
    }

    private static ParamRange range(int digits, String siUnits, String enUnits) {
        ParamRange range = new ParamRange(0.0, Double.MAX_VALUE, digits, Dimension2.OTHER_DIMENSION, siUnits, enUnits);
        range.setValue(0.0);
        return range;
    }

    @Override
    protected void copyValues(SedimentParams source) {
        if (source instanceof KronePartheniadesTransport other) {
            shearThreshold.setValue(other.shearThreshold.value());
            massErosionThreshold.setValue(other.massErosionThreshold.value());
            erosionRate.setValue(other.erosionRate.value());
            massErosionRate.setValue(other.massErosionRate.value());
        }
    }

    /** One error for each threshold not above 0 and each rate below 0. */
    @Override
    public int validate(MessageLog messages) {
        int errors = 0;
        Object[] args = new Object[1];
        double[] values = {shearThreshold.value(), massErosionThreshold.value(), erosionRate.value(),
            massErosionRate.value()};
        for (int i = 0; i < values.length; ++i) {
            if (i < 2 ? values[i] <= 0.0 : values[i] < 0.0) {
                if (messages != null) {
                    messages.addMessage(43700 + 2 * i, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
                ++errors;
            }
        }
        return errors;
    }

    @Override
    public double computeTransport(SedimentReach reach, ChildElement grade, double flow, double dt) {
        Hydraulics hyd = hydraulics(reach);
        double supply = reach.getSupply(grade);
        boolean english = getUnitSystem() == 1;
        double tauC = shearThreshold.value() * (english ? PSF_TO_PA : 1.0);
        double tauM = massErosionThreshold.value() * (english ? PSF_TO_PA : 1.0);
        if (tauC <= 0.0 || hyd.depth() <= 0.0) {
            return supply;
        }
        double tau = WATER_DENSITY * GRAVITY * hyd.radius() * hyd.slope();
        if (tau < tauC) {
            double settled = (1.0 - tau / tauC) * fallVelocity(reach, grade) * dt / hyd.depth();
            return supply * Math.exp(-settled);
        }
        double rateFactor = english ? PSF_TO_KG_M2 : 1.0;
        double erosion = erosionRate.value() * rateFactor * (tau / tauC - 1.0);
        if (tauM > 0.0 && tau > tauM) {
            erosion += massErosionRate.value() * rateFactor * (tau / tauM - 1.0);
        }
        double length = reach.getRouteAdapter().getLength() * (english ? 0.3048 : 1.0);
        return supply + load(erosion * hyd.width() * length, dt);
    }

    @Override
    public void applyRecords(List<PropertyEntry> records) {
        for (PropertyEntry rec : records) {
            if (rec.used) {
                continue;
            }
            if (rec.name.equalsIgnoreCase("CohesiveShearThreshold")) {
                shearThreshold.setValue(Double.parseDouble(rec.value));
            } else if (rec.name.equalsIgnoreCase("CohesiveMassErosionThreshold")) {
                massErosionThreshold.setValue(Double.parseDouble(rec.value));
            } else if (rec.name.equalsIgnoreCase("CohesiveErosionRate")) {
                erosionRate.setValue(Double.parseDouble(rec.value));
            } else if (rec.name.equalsIgnoreCase("CohesiveMassErosionRate")) {
                massErosionRate.setValue(Double.parseDouble(rec.value));
            } else if (rec.name.equalsIgnoreCase("EndCohesiveTransport")) {
                rec.used = true;
                break;
            } else {
                continue;
            }
            rec.used = true;
        }
    }

    @Override
    protected void writeParameters(PrintWriter writer) {
        // an unset value is not written
        String[] names = {"Shear Threshold", "Mass Erosion Threshold", "Erosion Rate", "Mass Erosion Rate"};
        ParamRange[] values = {shearThreshold, massErosionThreshold, erosionRate, massErosionRate};
        for (int i = 0; i < names.length; i++) {
            if (values[i].hasValue()) {
                writer.println("     Cohesive " + names[i] + ": " + values[i].value());
            }
        }
        writer.println("     End Cohesive Transport:");
    }

    @Override
    public ParamRange getErosionThreshold() {
        return units(shearThreshold);
    }

    @Override
    public ParamRange getErosionRate() {
        return units(erosionRate);
    }

    @Override
    public ParamRange getWastingThreshold() {
        return units(massErosionThreshold);
    }

    @Override
    public ParamRange getWastingRate() {
        return units(massErosionRate);
    }

    /** The range labelled in the block's unit system (its values are kept as read). */
    private ParamRange units(ParamRange range) {
        range.setUnitSystem(getUnitSystem() == 1 ? 1 : 2);
        return range;
    }

    @Override
    public void setErosionThreshold(String text) {
        shearThreshold.setValue(text);
        copyListeners().forEach(l -> l.onErosionThresholdChanged(shearThreshold));
    }

    @Override
    public void setErosionRate(String text) {
        erosionRate.setValue(text);
        copyListeners().forEach(l -> l.onErosionRateChanged(erosionRate));
    }

    @Override
    public void setWastingThreshold(String text) {
        massErosionThreshold.setValue(text);
        copyListeners().forEach(l -> l.onWastingThresholdChanged(massErosionThreshold));
    }

    @Override
    public void setWastingRate(String text) {
        massErosionRate.setValue(text);
        copyListeners().forEach(l -> l.onWastingRateChanged(massErosionRate));
    }

    @Override
    public void addListener(LockOrderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(LockOrderListener listener) {
        listeners.remove(listener);
    }

    private List<LockOrderListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.KRONE_PARTHENAIDES;
    }
}
