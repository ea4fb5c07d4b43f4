package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.ParamRange;
import hms.model.MethodCategory;
import hms.model.Parameter2;
import hms.model.basin.BasinElement4;
import hms.model.basin.ParameterBlock;
import hms.model.basin.Reach;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.LongTermErosion;
import hms.model.basin.sediment.EbwModel;
import hms.model.basin.sediment.ElaModel;
import hms.model.basin.sediment.FireFactorType;
import hms.model.basin.sediment.MsdpmModel;
import hms.model.basin.transform.UnitGraphTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * An element's row of a method table ({@link MethodTableModel}): the parameters of a subbasin's
 * loss, transform, baseflow or erosion method (by the names the method's block of a basin
 * file gives them) or of a reach's routing or channel loss method, as the table edits them; Apply (refresh) writes
 * the changed ones to the method.
 */
public class MethodRow implements SummaryRow {

    /** The erosion methods whose parameters the row edits (MUSLE has a table of its own). */
    static final Set<ErosionMethod> EROSION_TABLES = EnumSet.of(ErosionMethod.BUILD_UP_WASH_OFF,
            ErosionMethod.LA_DEBRIS_FLOW, ErosionMethod.MSDPM, ErosionMethod.USGS_LONG_TERM);

    private final BasinElement4 element;
    private final String[] names;
    /** The parameter's text as the method holds it. */
    private final Function<String, String> reader;
    /** Sets the parameter from the text; false when the method does not take it. */
    private final BiPredicate<String, String> writer;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    MethodRow(BasinElement4 element, MethodCategory category, boolean secondPlane) {
        this.element = element;
        if (element instanceof Reach reach) {
            List<Parameter2<?>> parameters = category == MethodCategory.CHANNEL_ROUTE
                    ? reach.getRoute().getInputParameters() : reach.getLoss().getParameters();
            names = parameters.stream().map(Parameter2::getName).toArray(String[]::new);
            reader = name -> text(category == MethodCategory.CHANNEL_ROUTE
                    ? reach.getRoute().getQuantity(find(parameters, name)) : reach.getLoss().getQuantity(find(parameters, name)));
            writer = (name, text) -> number(text, value -> category == MethodCategory.CHANNEL_ROUTE
                    ? reach.getRoute().setValue(find(parameters, name), value) : reach.getLoss().loadValue(find(parameters, name), value));
        } else if (category == MethodCategory.EROSION && element instanceof SubbasinElement subbasin) {
            Map<String, Field> fields = erosionFields(subbasin.getErosion());
            names = fields.keySet().toArray(String[]::new);
            reader = name -> fields.get(name).text().get();
            writer = (name, text) -> fields.get(name).set().apply(text) == 0;
        } else {
            ParameterBlock block = blockOf((SubbasinElement) element, category, secondPlane);
            names = category == MethodCategory.BASEFLOW ? ((SubbasinElement) element).getBaseflowParameters().getNames() : block.getNames();
            reader = name -> Objects.toString(block.getText(name), "");
            writer = (name, text) -> {
                block.setText(name, text);
                return true;
            };
        }
        load();
    }

    /** A parameter of an erosion method: its text as the method holds it, and its setter (0 when taken). */
    private record Field(Supplier<String> text, Function<String, Integer> set) {

        Field(ParamRange range, Function<String, Integer> set) {
            this(() -> MethodRow.text(range), set);
        }
    }

    /**
     * The parameters of a subbasin's build-up wash-off, LA debris, MSDPM or USGS long-term erosion method, by
     * the names and in the order of the method's erosion block of a basin file; none for another.
     */
    private static Map<String, Field> erosionFields(Object erosion) {
        Map<String, Field> fields = new LinkedHashMap<>();
        if (erosion instanceof EbwModel ebw) {
            fields.put("Initial Build-Up Time", new Field(ebw.getInitTime(), ebw::setInitTime));
            fields.put("Build-Up Time", new Field(ebw.getBuildUpTime(), ebw::setBuildUpTime));
            fields.put("Maximum Solids", new Field(ebw.getMaxSolids(), ebw::setMaxSolids));
            fields.put("Curb Density", new Field(ebw.getCurbDensity(), ebw::setCurbDensity));
            fields.put("Sweep Percent", new Field(ebw.getSweepPercent(), ebw::setSweepPercent));
            fields.put("Sweep Efficiency", new Field(ebw.getSweepEfficiency(), ebw::setSweepEfficiency));
            fields.put("Sweep Interval", new Field(ebw.getSweepInterval(), ebw::setSweepInterval));
            fields.put("Wash-Off Coefficient", new Field(ebw.getWashOffCoefficient(), ebw::setWashOffCoefficient));
        } else if (erosion instanceof ElaModel ela) {
            fields.put("Transposition Factor", new Field(ela.getTransposition(), ela::setTransposition));
            fields.put("Relief Ratio", new Field(ela.getReliefRatio(), ela::setReliefRatio));
            fields.put("Fire Factor Method", new Field(() -> ela.getFireFactorType().toString(), text -> {
                for (FireFactorType type : FireFactorType.values()) {
                    if (type.toString().equalsIgnoreCase(text.trim())) {
                        ela.setFireFactorType(type);
                        return 0;
                    }
                }
                return -1;
            }));
            fields.put("Fire Factor", new Field(ela.getFireFactor(), ela::setFireFactor));
            fields.put("Burn Date", new Field(() -> date(ela.getBurnDate()), ela::setBurnDate));
            fields.put("Percent Burn", new Field(ela.getBurnPercent(), ela::setBurnPercent));
            fields.put("Erosion Flow Rate Threshold", new Field(ela.getFlowThreshold(), ela::setFlowThreshold));
            if (ela instanceof MsdpmModel msdpm) {
                fields.put("Rainfall Intensity", new Field(msdpm.getIntensity(), msdpm::setIntensity));
                fields.put("Minimum Rainfall", new Field(msdpm.getMinimum(), msdpm::setMinimum));
            }
        } else if (erosion instanceof LongTermErosion longTerm) {
            fields.put("Relief", new Field(longTerm.getRelief(), longTerm::setRelief));
            fields.put("Total Burn Area", new Field(longTerm.getTotalBurnArea(), longTerm::setTotalBurnArea));
            fields.put("Erosion Flow Rate Threshold", new Field(longTerm.getFlowRateThreshold(), longTerm::setFlowRateThreshold));
            fields.put("Burn Date", new Field(() -> date(longTerm.getBurnDate()), longTerm::setBurnDate));
        }
        return fields;
    }

    private static String date(HecTime time) {
        return time.isDefined() ? time.date() : "";
    }

    /**
     * The parameters of the subbasin's method of the category (a second plane's loss takes the
     * first plane's method, as the loss tabs show it); none for a method without them.
     */
    private static ParameterBlock blockOf(SubbasinElement subbasin, MethodCategory category, boolean secondPlane) {
        Object component = switch (category) {
            case LOSS_RATE -> secondPlane ? subbasin.setSecondLossRateMethod(subbasin.getLossRateMethod())
                    : subbasin.setLossRateMethod(subbasin.getLossRateMethod());
            case TRANSFORM -> subbasin.setTransformMethod(subbasin.getTransformMethod());
            case BASEFLOW -> subbasin.setBaseflowMethod(subbasin.getBaseflowMethod());
            default -> null;
        };
        if (component instanceof LossParameters loss) {
            return loss.getParameters();
        }
        if (component instanceof UnitGraphTransform transform) {
            return transform.getParameters();
        }
        if (component instanceof BaseflowParameters baseflow) {
            return baseflow.getParameters();
        }
        return new ParameterBlock();
    }

    /** Whether the methods of the category keep parameters the row can edit. */
    static boolean hasParameters(MethodCategory category) {
        return category == MethodCategory.LOSS_RATE || category == MethodCategory.TRANSFORM
                || category == MethodCategory.BASEFLOW || category == MethodCategory.CHANNEL_ROUTE
                || category == MethodCategory.CHANNEL_LOSS_GAIN;
    }

    private static Parameter2<?> find(List<Parameter2<?>> parameters, String name) {
        return parameters.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    private static String text(ParamRange range) {
        return range == null || !range.hasValue() ? "" : range.toString();
    }

    /** Sets a number from the text: false when the text is no number or the method refuses it. */
    private static boolean number(String text, ToIntFunction<HecDouble> set) {
        try {
            return set.applyAsInt(new HecDouble(Double.parseDouble(text.trim()))) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void load() {
        for (String name : names) {
            values.put(name, reader.apply(name));
        }
    }

    @Override
    public String getName() {
        return element.getName();
    }

    @Override
    public String getKey() {
        return getName();
    }

    /** The parameter names, in the order of the method's parameters. */
    String[] getNames() {
        return names;
    }

    String getText(String name) {
        return values.get(name);
    }

    void setText(String name, String value) {
        String old = values.put(name, value);
        changes.firePropertyChange(name, old, value);
    }

    boolean isChanged(String name) {
        return !Objects.equals(values.get(name), reader.apply(name));
    }

    /** Writes the changed parameters to the element's method; a value the method refuses is shown as it stands. */
    @Override
    public void refresh() {
        boolean changed = false;
        for (String name : names) {
            if (isChanged(name) && writer.test(name, values.get(name))) {
                changed = true;
            }
        }
        if (changed) {
            element.componentChanged();
        }
        load();
    }

    /** The calculator's result for one of the method's parameters. */
    @Override
    public void setParameter(String key, String value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
        setText(key, value);
    }

    @Override
    public void attach(PropertyChangeListener observer) {
        changes.addPropertyChangeListener(observer);
    }

    @Override
    public void detach(PropertyChangeListener observer) {
        changes.removePropertyChangeListener(observer);
    }
}
