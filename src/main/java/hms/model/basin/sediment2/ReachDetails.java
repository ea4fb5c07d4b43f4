package hms.model.basin.sediment2;

import hms.ParamRange;
import hms.model.basin.Reach;
import hms.model.basin.ReachElement;
import hms.model.basin.crosssection.CrossSection;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.FischerRoute;
import hms.model.data.PairedDataType;

/**
 * A reach's sediment settings as the reach sediment tables show and edit them: the gradation curve
 * of its bed (a diameter-percent table), and, from the reach's sediment model (Reach
 * getSedimentModel), the erosion and deposition limit methods, the water temperature (an average
 * value or a temperature gage) and the bed's width, depth and active layer factor. The model is
 * looked up on each call, since the reach makes a new one when its sediment route method changes.
 * <p>
 * The parse methods take the text of a table cell and return the status of the parse: 0 for a
 * value in range or a blank text (which unsets the value), -1 for a text that is not a number
 * (the value is left as it was), otherwise the range check of the value.
 */
public class ReachDetails {

    /** A limit method as the tables read it: its type, shown by its name. */
    public static final class Choice<T> {
        private final T type;

        Choice(T type) {
            this.type = type;
        }

        public T getType() {
            return type;
        }

        @Override
        public String toString() {
            return String.valueOf(type);
        }
    }

    private final ReachElement reach;
    private final ElementListener diameter;

    public ReachDetails(ReachElement reach) {
        this.reach = reach;
        this.diameter = new ElementListener(reach, PairedDataType.DIAMETER_PERCENT_TABLE);
    }

    public ReachElement getReach() {
        return reach;
    }

    private BasinModel model() {
        return ((Reach) reach).getSedimentModel();
    }

    /** The reach's sediment model (its bed, temperature and transport settings). */
    public BasinModel getSedimentModel() {
        return model();
    }

    /**
     * The hydraulics of the reach's channel as its sediment model computes with them (made from
     * the reach's routing channel where the model has none yet).
     */
    public RouteSedimentAdapter getRouteAdapter() {
        BasinModel model = model();
        if (model.getRouteAdapter() == null) {
            // the channel's depths follow from its parameters once its dimensions are made
            channel().refreshDimensions();
            model.setRouteInput(new RouteSedimentAdapter(channel()));
        }
        return model.getRouteAdapter();
    }

    private BasinChannel channel() {
        return ((Reach) reach).getRoute().getBasinChannel();
    }

    /** The section of the reach's routing channel at the flow of the step being computed. */
    public CrossSection getCrossSection() {
        return new CrossSection(channel(), getRouteAdapter());
    }

    /** The flow area of the reach's channel at the flow. */
    public double computeFlowArea(double flow) {
        return getCrossSection().getFlowArea(flow);
    }

    /** The reach's water temperature (C). */
    public double getTemperature() {
        return model().getTemperature();
    }

    // -- gradation curve of the bed ------------------------------------------------------------ //

    /** The gradation curve of the reach's bed (a diameter-percent table, by name). */
    public ElementListener getDiameter() {
        return diameter;
    }

    public ElementListener getGradationReference() {
        return diameter;
    }

    public ElementListener getTable() {
        return diameter;
    }

    public ElementListener getDiameterTable() {
        return diameter;
    }

    /** The per-grain settings of the reach's Fischer route. */
    public ParticleProperties getParticles() {
        return new ParticleProperties((FischerRoute) model().getRouteMethod());
    }

    public ParticleProperties getParticleProperties() {
        return getParticles();
    }

    // -- erosion and deposition limits --------------------------------------------------------- //

    public Choice<ErosionLimitMethod> getCharacteristic() {
        return new Choice<>(model().getErosionLimiter().getMethod());
    }

    public Choice<ErosionLimitMethod> getCharacteristicParameter() {
        return getCharacteristic();
    }

    public Choice<ErosionLimitMethod> getCharacteristicObj() {
        return getCharacteristic();
    }

    public Choice<ErosionLimitMethod> getCharacteristicMethod() {
        return getCharacteristic();
    }

    public void setCharacteristicType(ErosionLimitMethod method) {
        model().setErosionLimitMethod(method);
    }

    public void setCharacteristic(ErosionLimitMethod method) {
        setCharacteristicType(method);
    }

    public Choice<DepositionLimitMethod> getDeposition() {
        return new Choice<>(model().getDepositionLimiter().getMethod());
    }

    public Choice<DepositionLimitMethod> getDepositionParameter() {
        return getDeposition();
    }

    public Choice<DepositionLimitMethod> getDepositionMethodObj() {
        return getDeposition();
    }

    public Choice<DepositionLimitMethod> getDepositionMethod() {
        return getDeposition();
    }

    public void setDepositionMethod(DepositionLimitMethod method) {
        model().setDepositionLimitMethod(method);
    }

    // -- water temperature ---------------------------------------------------------------------- //

    /** Whether the temperature comes from a gage's time series rather than an average value. */
    public boolean isTimeSeries() {
        return model().isGageTempMethod();
    }

    public boolean isTemperatureTimeSeries() {
        return isTimeSeries();
    }

    public void setTimeSeries(boolean timeSeries) {
        model().setGageTempMethod(timeSeries);
    }

    /** Whether the temperature is a gage's series (the SWAT table's name). */
    public boolean isManualEntry() {
        return isTimeSeries();
    }

    public void setUseTimeSeries(boolean timeSeries) {
        setTimeSeries(timeSeries);
    }

    public String getTemperatureName() {
        return model().getTempGage();
    }

    public String getTemperatureGageName() {
        return getTemperatureName();
    }

    public void setTemperatureName(String name) {
        model().setTempGage(name);
    }

    public String getTimeSeriesName() {
        return getTemperatureName();
    }

    public String getTemperatureGage() {
        return getTemperatureName();
    }

    public void setTemperatureGageName(String name) {
        setTemperatureName(name);
    }

    public ParamRange getAverageTemperature() {
        return model().getTempAverage();
    }

    public ParamRange getAverageValue() {
        return getAverageTemperature();
    }

    public ParamRange getAverageTemperatureObj() {
        return getAverageTemperature();
    }

    public int parseAverageTemperature(String text) {
        int status = new ParamRange(model().getTempAverage()).parse(text);
        model().setTempAverage(text);
        return status;
    }

    /** The average temperature from the cell of the SWAT table's effective-depth column. */
    public int parseEffectiveDepth(String text) {
        return parseAverageTemperature(text);
    }

    public int parseAverage(String text) {
        return parseAverageTemperature(text);
    }

    // -- bed ------------------------------------------------------------------------------------ //

    public ParamRange getBedWidth() {
        return model().getBedWidth();
    }

    public ParamRange getBedDepth() {
        return model().getBedDepth();
    }

    public ParamRange getActiveBedFactor() {
        return model().getActiveFactor();
    }

    /** The bed width (the reach tables' first coefficient column). */
    public ParamRange getFirstCoefficient() {
        return getBedWidth();
    }

    /** The bed depth (the second coefficient column). */
    public ParamRange getSecondCoefficient() {
        return getBedDepth();
    }

    /** The active bed factor (the third coefficient column). */
    public ParamRange getThirdCoefficient() {
        return getActiveBedFactor();
    }

    /** The bed width (the SWAT table's column 7). */
    public ParamRange getWashLoad() {
        return getBedWidth();
    }

    /** The bed depth (the SWAT table's column 8). */
    public ParamRange getFlow() {
        return getBedDepth();
    }

    /** The active bed factor (the SWAT table's column 9). */
    public ParamRange getDuration() {
        return getActiveBedFactor();
    }

    /** The bed width (the Fischer table's column 19). */
    public ParamRange getDispersionCoefficient() {
        return getBedWidth();
    }

    /** The bed depth (the Fischer table's column 20). */
    public ParamRange getLateralMixingFactor() {
        return getBedDepth();
    }

    /** The active bed factor (the Fischer table's column 21). */
    public ParamRange getVerticalMixingFactor() {
        return getActiveBedFactor();
    }

    public ParamRange getBedWidthObj() {
        return getBedWidth();
    }

    public ParamRange getBedDepthObj() {
        return getBedDepth();
    }

    public ParamRange getActiveBedFactorObj() {
        return getActiveBedFactor();
    }

    /** The bed width from the cell of the SWAT table's column 7. */
    public int parseErosionLimit(String text) {
        return parseBedWidth(text);
    }

    /** The bed depth from the cell of the SWAT table's column 8. */
    public int parseDepositionLimit(String text) {
        return parseBedDepth(text);
    }

    public int parseBedWidth(String text) {
        int status = new ParamRange(model().getBedWidth()).parse(text);
        model().setBedWidth(text);
        return status;
    }

    public int parseBedDepth(String text) {
        int status = new ParamRange(model().getBedDepth()).parse(text);
        model().setBedDepth(text);
        return status;
    }

    public int parseActiveBedFactor(String text) {
        int status = new ParamRange(model().getActiveFactor()).parse(text);
        model().setActiveFactor(text);
        return status;
    }
}
