package hms.gui.editors;

import hms.Messages;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;
import hms.model.met.MetModel;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.snow.TemperatureIndexModel;
import hms.model.met.temperature.MetMethodType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The meteorologic model's editor: the method of each of its components (precipitation, air
 * temperature with its grid, short-wave and long-wave radiation, snowmelt, evapotranspiration,
 * wind speed, atmospheric pressure and dew point),
 * each chosen from the methods the model offers and set on the model at once, and below them the
 * editor of the precipitation method where it has one (frequency storm, hypothetical storm), made
 * again when the precipitation method changes. The explorer shows it for a selected met model;
 * the model is saved with the project.
 */
@SuppressWarnings("serial")
public class MetModelPanel extends BaseMetPanel {

    private final MetModel met;
    final JComboBox<PrecipMethod> precipCombo = new JComboBox<>(PrecipMethod.values());
    final JComboBox<MetMethodType> temperatureCombo = new JComboBox<>(MetMethodType.values());
    final JComboBox<String> temperatureGridCombo = new JComboBox<>();
    final JComboBox<ShortwaveMethod> shortwaveCombo = new JComboBox<>(ShortwaveMethod.values());
    final JComboBox<LongwaveMethod> longwaveCombo = new JComboBox<>(LongwaveMethod.values());
    final JComboBox<SnowMethod> snowCombo = new JComboBox<>(SnowMethod.values());
    /** The evapotranspiration methods, and gridded Hamon (MetModel.setEtMethod) after them. */
    final JComboBox<Object> etCombo = new JComboBox<>(new Object[] {EvapotranspirationMethod.MONTHLY_EVAP,
        EvapotranspirationMethod.NONE_EVAPOTRANS, hms.model.met.et.EtMethodType.GRIDDED_HAMON});
    final JComboBox<hms.model.met.wind.WindMethod> windCombo = new JComboBox<>(hms.model.met.wind.WindMethod.values());
    final JComboBox<hms.model.met.pressure.PressureMethod> pressureCombo =
            new JComboBox<>(hms.model.met.pressure.PressureMethod.values());
    final JComboBox<hms.model.met.dewpoint.DewPointMethod> dewPointCombo =
            new JComboBox<>(hms.model.met.dewpoint.DewPointMethod.values());
    private final JPanel methodPanel = new JPanel(new BorderLayout());
    /** The settings of the temperature and shortwave methods that have some (grids, parameters). */
    final JPanel settingsPanel = new JPanel(new GridBagLayout());
    /** The precipitation method's own editor; null when the method has none. */
    private BaseMetPanel precipEditor;
    /** Holds the snowmelt method's own editor (002 TempGridPanel for gridded temperature index). */
    private final JPanel snowPanel = new JPanel(new BorderLayout());
    /** The snowmelt method's own editor; null when the method has none. */
    private hms.gui.editor.TempGridPanel snowEditor;
    /** Set while the fields are filled from the model, so that no change is written back. */
    private boolean loading;

    public MetModelPanel(MetModel met) {
        super();
        this.met = met;
        setLayout(new BorderLayout());
        JPanel form = new JPanel(new GridBagLayout());
        addRow(form, 0, "MetModel_Precipitation", precipCombo);
        addRow(form, 1, "MetModel_AirTemperature", temperatureCombo);
        addRow(form, 2, "MetModel_TemperatureGrid", temperatureGridCombo);
        addRow(form, 3, "MetModel_Shortwave", shortwaveCombo);
        addRow(form, 4, "MetModel_Longwave", longwaveCombo);
        addRow(form, 5, "MetModel_Snowmelt", snowCombo);
        addRow(form, 6, "MetModel_Evapotranspiration", etCombo);
        addRow(form, 7, "MetModel_WindSpeed", windCombo);
        addRow(form, 8, "MetModel_Pressure", pressureCombo);
        addRow(form, 9, "MetModel_DewPoint", dewPointCombo);
        JPanel top = new JPanel(new BorderLayout());
        top.add(form, BorderLayout.NORTH);
        top.add(settingsPanel, BorderLayout.CENTER);
        top.add(snowPanel, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(methodPanel, BorderLayout.CENTER);

        precipCombo.setRenderer(MetModelPanel.<PrecipMethod>renderer(PrecipMethod::getDisplayName));
        temperatureCombo.setRenderer(MetModelPanel.<MetMethodType>renderer(m -> Messages.getString("MetMethodType_" + m.name())));
        shortwaveCombo.setRenderer(MetModelPanel.<ShortwaveMethod>renderer(m -> Messages.getString("ShortwaveMethod_" + m.name())));
        longwaveCombo.setRenderer(MetModelPanel.<LongwaveMethod>renderer(m -> Messages.getString("LongwaveMethod_" + m.name())));
        snowCombo.setRenderer(MetModelPanel.<SnowMethod>renderer(SnowMethod::getDisplayName));
        etCombo.setRenderer(MetModelPanel.<Object>renderer(m -> m instanceof EvapotranspirationMethod e
                ? e.getDisplayName() : Messages.getString("EtMethodType_" + m)));
        windCombo.setRenderer(MetModelPanel.<hms.model.met.wind.WindMethod>renderer(m -> Messages.getString("WindMethod_" + m.name())));
        pressureCombo.setRenderer(MetModelPanel.<hms.model.met.pressure.PressureMethod>renderer(
                m -> Messages.getString("PressureMethod_" + m.name())));
        dewPointCombo.setRenderer(MetModelPanel.<hms.model.met.dewpoint.DewPointMethod>renderer(
                m -> Messages.getString("DewPointMethod_" + m.name())));
        refresh();

        onChange(precipCombo, m -> {
            if (m != met.getPrecipMethod()) {
                met.setPrecipMethod(m);
                showPrecipEditor();
                showSettings();
            }
        });
        onChange(temperatureCombo, m -> {
            met.setTemperatureMethod(m);
            fillTemperatureGrids();
            showSettings();
        });
        temperatureGridCombo.addActionListener(e -> {
            if (!loading && met.getDefaultSource() != null && temperatureGridCombo.getSelectedItem() != null) {
                met.getDefaultSource().setGridName((String) temperatureGridCombo.getSelectedItem());
            }
        });
        onChange(shortwaveCombo, m -> {
            met.setShortwaveMethod(m);
            showSettings();
        });
        onChange(longwaveCombo, m -> {
            met.setLongwaveMethod(m);
            showSettings();
        });
        onChange(snowCombo, m -> {
            if (m != met.getSnowMethod()) {
                met.setSnowMethod(m, m == SnowMethod.GRIDDED_TEMPERATURE_INDEX ? new TemperatureIndexModel() : null);
                showSnowEditor();
            }
        });
        onChange(etCombo, m -> {
            if (m instanceof EvapotranspirationMethod method) {
                met.setEvapotranspirationMethod(method);
            } else if (met.getEtMethod() == null) {
                met.setEvapotranspirationMethod(EvapotranspirationMethod.NONE_EVAPOTRANS);
                met.setEtMethod((hms.model.met.et.EtMethodType) m);
            }
            showSettings();
        });
        onChange(windCombo, m -> {
            met.setWindMethod(m);
            showSettings();
        });
        onChange(pressureCombo, met::setPressureMethod);
        onChange(dewPointCombo, m -> {
            met.setDewPointMethod(m);
            showSettings();
        });
    }

    private static void addRow(JPanel form, int row, String key, Component field) {
        addRow(form, row, new JLabel(Messages.getString(key)), field);
    }

    private static void addRow(JPanel form, int row, JLabel label, Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 5, 2, 5);
        form.add(label, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        form.add(field, c);
    }

    /** A renderer that shows each method by the name the function gives it. */
    private static <E> DefaultListCellRenderer renderer(java.util.function.Function<E, String> name) {
        return new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value == null ? "" : name.apply((E) value),
                        index, selected, focus);
            }
        };
    }

    /** Writes a method chosen by the user to the model. */
    private <E> void onChange(JComboBox<E> combo, Consumer<E> set) {
        combo.addActionListener(e -> {
            @SuppressWarnings("unchecked")
            E chosen = (E) combo.getSelectedItem();
            if (!loading && chosen != null && !met.isLocked()) {
                set.accept(chosen);
            }
        });
    }

    /** The project's temperature grids, the method's grid selected; shown for the gridded method only. */
    private void fillTemperatureGrids() {
        loading = true;
        try {
            temperatureGridCombo.removeAllItems();
            for (DataItem grid : ModelRegistry.listRecords(GridType.TEMPERATURE)) {
                temperatureGridCombo.addItem(grid.getName());
            }
            boolean gridded = met.getTemperatureMethod() == MetMethodType.GRID_TEMPERATURE && met.getDefaultSource() != null;
            temperatureGridCombo.setEnabled(gridded);
            temperatureGridCombo.setSelectedItem(gridded ? met.getDefaultSource().getGridName() : null);
        } finally {
            loading = false;
        }
    }

    /** The precipitation method's editor below the methods, made again for the model's method. */
    private void showPrecipEditor() {
        if (precipEditor != null) {
            precipEditor.dispose();
        }
        methodPanel.removeAll();
        precipEditor = switch (met.getPrecipMethod()) {
            case FREQ_HYPOTHETICAL -> new FrequencyPanel(met);
            case HYPOTHETICAL_STORM -> new HypotheticalStormPanel(met);
            default -> null;
        };
        if (precipEditor != null) {
            methodPanel.add(precipEditor, BorderLayout.CENTER);
        }
        methodPanel.revalidate();
        methodPanel.repaint();
    }

    /** Shows the model's methods again. */
    @Override
    public void refresh() {
        loading = true;
        try {
            precipCombo.setSelectedItem(met.getPrecipMethod());
            temperatureCombo.setSelectedItem(met.getTemperatureMethod());
            shortwaveCombo.setSelectedItem(met.getShortwaveMethod());
            longwaveCombo.setSelectedItem(met.getLongwaveMethod());
            snowCombo.setSelectedItem(met.getSnowMethod());
            etCombo.setSelectedItem(met.getEtMethod() instanceof hms.model.met.et.GriddedHamon
                    ? hms.model.met.et.EtMethodType.GRIDDED_HAMON : met.getEvapotranspirationMethod());
            windCombo.setSelectedItem(met.getWindMethod());
            pressureCombo.setSelectedItem(met.getPressureMethod());
            dewPointCombo.setSelectedItem(met.getDewPointMethod());
        } finally {
            loading = false;
        }
        fillTemperatureGrids();
        showSettings();
        showPrecipEditor();
        showSnowEditor();
    }

    /**
     * The snowmelt method's editor below the settings, made again for the model's method: 002
     * {@code TempGridPanel} (temperature grid and its shift) for gridded temperature index.
     */
    private void showSnowEditor() {
        if (snowEditor != null) {
            snowEditor.close();
            snowEditor = null;
        }
        snowPanel.removeAll();
        if (met.getSnowMethod() == SnowMethod.GRIDDED_TEMPERATURE_INDEX && met.getSnowModel() instanceof TemperatureIndexModel) {
            snowEditor = new hms.gui.editor.TempGridPanel(met);
            snowPanel.add(snowEditor, BorderLayout.CENTER);
        }
        snowPanel.revalidate();
        snowPanel.repaint();
    }

    /** Writes the snowmelt method's editor to its model (as the explorer applies a panel it leaves). */
    private boolean applySnowEditor() {
        return snowEditor == null || !snowEditor.isReady() || met.isLocked() || snowEditor.apply();
    }

    /** The editor is left (another takes its place): the snowmelt editor's fields are applied. */
    @Override
    public void removeNotify() {
        applySnowEditor();
        super.removeNotify();
    }

    /**
     * The settings rows of the chosen methods: a MetSim temperature's minimum and maximum grids and
     * the time of the daily maximum (minutes from midnight); a gridded Bristow-Campbell method's
     * air temperature grid, clear-sky transmittance, temperature-range exponent and the average
     * daily temperature range of each month (twelve values, January first, separated by commas);
     * the other short-wave and long-wave methods' rows (addRadiationRows); a gridded wind method's wind speed grid; a gridded dew point method's dew point grid;
     * gridded Hamon evapotranspiration's temperature grid and coefficient. Each is
     * set on the method as it is chosen or entered.
     */
    private void showSettings() {
        settingsPanel.removeAll();
        int row = 0;
        if (met.getDefaultSource() instanceof hms.model.met.temperature.MetsimTemperature metsim) {
            addRow(settingsPanel, row++, "MetModel_MinTemperatureGrid",
                    gridChoice(metsim.getMinTemperatureGridName(), metsim::setMinTemperatureGridName));
            addRow(settingsPanel, row++, "MetModel_MaxTemperatureGrid",
                    gridChoice(metsim.getMaxTemperatureGridName(), metsim::setMaxTemperatureGridName));
            addRow(settingsPanel, row++, "MetModel_TimeOfMax",
                    field(text(metsim.getTimeOfMaxParams()), metsim::setTimeOfMaxParameter));
        }
        if (met.getShortwaveSource() instanceof hms.model.met.radiation.bristowcampbell.BristowCampbellRadiation radiation) {
            addRow(settingsPanel, row++, "MetModel_RadiationTemperatureGrid",
                    gridChoice(radiation.getGridName(), radiation::setGridName));
            addRow(settingsPanel, row++, "MetModel_Transmittance", field(text(radiation.getTransmittanceValue()),
                    t -> radiation.setTransmittanceValue(hms.model.DoubleParameter.parse(t))));
            addRow(settingsPanel, row++, "MetModel_TemperatureRangeExponent", field(text(radiation.getTempExponentValue()),
                    t -> radiation.setTempExponentValue(hms.model.DoubleParameter.parse(t))));
            StringBuilder ranges = new StringBuilder();
            for (int month = 1; month <= 12; month++) {
                ranges.append(month == 1 ? "" : ", ").append(text(radiation.getMonthlyTempRange(month)));
            }
            addRow(settingsPanel, row++, "MetModel_MonthlyTemperatureRanges", field(ranges.toString(), t -> {
                String[] months = t.split(",", -1);
                hec.heclib.util.HecDouble[] values = new hec.heclib.util.HecDouble[months.length];
                for (int i = 0; i < months.length; i++) {
                    values[i] = hms.model.DoubleParameter.parse(months[i].trim());
                }
                radiation.setMonthlyTempRanges(values, values.length);
            }));
        }
        for (Object radiation : new Object[] {met.getShortwaveSource(), met.getLongwaveSource()}) {
            if (radiation instanceof hms.model.met.radiation.shortwave.RadiationSource source) {
                row = addRadiationRows(row, source);
            }
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.GriddedPrecipitation gridded) {
            addRow(settingsPanel, row++, "MetModel_PrecipitationGrid",
                    gridChoice(GridType.PRECIPITATION, gridded.getGridName(), gridded::setGridName));
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.Hmr52Storm storm) {
            for (hms.model.met.frequency.StormParameter p : hms.model.met.frequency.StormParameter.values()) {
                if (p != hms.model.met.frequency.StormParameter.UNDEFINED) {
                    addRow(settingsPanel, row++, new JLabel(p.getDisplayName(false)), field(String.valueOf(storm.getParameter(p)),
                            t -> storm.setParameter(p, Double.parseDouble(t))));
                }
            }
            StringBuilder depths = new StringBuilder();
            for (double[] area : storm.getPmpDepths()) {
                for (int i = 0; i < area.length; i++) {
                    depths.append(i == 0 ? (depths.isEmpty() ? "" : "; ") : ", ").append(area[i]);
                }
            }
            addRow(settingsPanel, row++, "HMR52_PmpDepths_L", field(depths.toString(), t -> {
                storm.getPmpDepths().clear();
                for (String area : t.split(";")) {
                    String[] values = area.split(",");
                    double[] numbers = new double[values.length];
                    for (int i = 0; i < values.length; i++) {
                        numbers[i] = Double.parseDouble(values[i].trim());
                    }
                    storm.setPmpDepths(numbers[0], java.util.Arrays.copyOfRange(numbers, 1, numbers.length));
                }
            }));
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.StandardProjectStorm sps) {
            addRow(settingsPanel, row++, "SPS_IndexPrecipitation_L",
                    field(text(sps.getIndexPrecipitation()), sps::setIndexPrecipitationUnits));
            addRow(settingsPanel, row++, "SPS_StormSize_L", field(text(sps.getStormSize()), sps::setStormSizeUnits));
            javax.swing.JCheckBox swd = new javax.swing.JCheckBox("", sps.isUseSwdDistribution());
            swd.addActionListener(e -> sps.setUseSwdDistribution(swd.isSelected()));
            addRow(settingsPanel, row++, "SPS_UseSwd_L", swd);
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.StormSource scs) {
            JComboBox<hms.model.met.frequency.ScsType> type = new JComboBox<>(hms.model.met.frequency.ScsType.values());
            type.setSelectedItem(scs.getScsType());
            type.addActionListener(e -> scs.setScsType((hms.model.met.frequency.ScsType) type.getSelectedItem()));
            addRow(settingsPanel, row++, "MetModel_ScsType", type);
            addRow(settingsPanel, row++, "MetModel_StormDepth", field(text(scs.getDepth()), t -> {
                scs.getDepth().setFromString(t);
                scs.markModified();
            }));
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.InterpolatedPrecipController interpolated) {
            row = addInterpolationRows(row, interpolated.getGageSource().getGageSet(), "PRECIP_GAGE", set -> {
                interpolated.setGageSet(set);
                interpolated.markModified();
            });
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.GagePrecipMethod gageMethod) {
            for (String subbasin : subbasinNames()) {
                hms.model.met.frequency.GagePrecip weights = gageWeights(gageMethod, subbasin, false);
                StringBuilder text = new StringBuilder();
                for (hms.model.met.frequency.GagePrecip.GageWeight w : weights == null
                        ? java.util.List.<hms.model.met.frequency.GagePrecip.GageWeight>of() : weights.getWeights()) {
                    text.append(text.isEmpty() ? "" : "; ").append(w.gageName()).append(": ")
                            .append(w.depthWeight()).append(", ").append(w.timeWeight());
                }
                addRow(settingsPanel, row++, new JLabel(subbasin), field(text.toString(), t -> {
                    hms.model.met.frequency.GagePrecip computation = gageWeights(gageMethod, subbasin, true);
                    for (hms.model.met.frequency.GagePrecip.GageWeight w : computation.getWeights()) {
                        computation.removeGage(w.gageName());
                    }
                    for (String gage : t.split(";")) {
                        if (!gage.isBlank()) {
                            String[] parts = gage.split("[:,]");
                            computation.setWeight(parts[0].trim(), parts.length > 1 && !parts[1].isBlank() ? Double.parseDouble(parts[1].trim()) : 1.0,
                                    parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 1.0);
                        }
                    }
                    gageMethod.markModified();
                }));
            }
        }
        if (met.getPrecipitation() instanceof hms.model.met.frequency.MetSimPrecipMethod metsim) {
            row = addMetSimRows(row, metsim);
        }
        if (met.getWindSource() instanceof hms.model.met.wind.GridWindController wind) {
            addRow(settingsPanel, row++, "MetModel_WindSpeedGrid",
                    gridChoice(GridType.WIND_SPEED, wind.getGridName(), wind::setGridName));
        }
        if (met.getWindSource() instanceof hms.model.met.wind.InterpolatedWindController interpolatedWind) {
            row = addInterpolationRows(row, interpolatedWind.getGageSet(), "WINDSPEED", interpolatedWind::setGageSet);
        }
        if (met.getSource() instanceof hms.model.met.humidity.GridDewPointMet dewPoint) {
            addRow(settingsPanel, row++, "MetModel_DewPointGrid",
                    gridChoice(GridType.TEMPERATURE, dewPoint.getGridName(), dewPoint::setGridName));
        }
        if (met.getWindMethod() == hms.model.met.wind.WindMethod.GAGE_WIND) {
            row = addGageRows(row, hms.model.data.GageType.WINDSPEED, met::getWindGage, met::setWindGage);
        }
        if (met.getDewPointMethod() == hms.model.met.dewpoint.DewPointMethod.GAGE_HUMIDITY) {
            row = addGageRows(row, hms.model.data.GageType.HUMIDITY, met::getHumidityGage, met::setHumidityGage);
        }
        if (met.getEtMethod() instanceof hms.model.met.et.GriddedHamon hamon) {
            addRow(settingsPanel, row++, "MetModel_HamonTemperatureGrid",
                    gridChoice(hamon.getTemperatureGridName(), hamon::setTemperatureGridName));
            addRow(settingsPanel, row++, "MetModel_HamonCoefficient", field(String.valueOf(hamon.getCoefficient()),
                    t -> hamon.setCoefficient(Double.parseDouble(t))));
        }
        settingsPanel.revalidate();
        settingsPanel.repaint();
    }

    /**
     * The rows of a short-wave or long-wave radiation method other than gridded Bristow-Campbell:
     * each of its coefficients, its grid (an air temperature grid for gridded Hargreaves, a
     * radiation grid for the grid methods), the gage set of an interpolated method, and a gage per
     * subbasin for the gage methods (sunshine gages for FAO-56 short-wave). Returns the next row.
     */
    private int addRadiationRows(int row, hms.model.met.radiation.shortwave.RadiationSource source) {
        for (String name : source.getCoefficientNames()) {
            addRow(settingsPanel, row++, new JLabel(name), field(String.valueOf(source.getCoefficient(name)),
                    t -> source.setCoefficient(name, Double.parseDouble(t))));
        }
        if (source.usesGrid()) {
            addRow(settingsPanel, row++, "MetModel_RadiationGrid", gridChoice(source instanceof
                    hms.model.met.radiation.shortwave.GriddedHargreaves ? GridType.TEMPERATURE : GridType.RADIATION,
                    source.getGridName(), source::setGridName));
        }
        if (source instanceof hms.model.met.radiation.shortwave.SeriesRadiation series && series.isInterpolated()) {
            row = addInterpolationRows(row, series.getGageSet(), "RADIATION", series::setGageSet);
        }
        if (source.getGageType() != null) {
            row = addGageRows(row, source.getGageType(), source::getGage, source::setGage);
        }
        return row;
    }

    /**
     * The rows of a gage interpolation: its interpolation method and its gages (names separated by
     * commas), the set made again from both (with the gage type given) as either is entered.
     * Returns the next row.
     */
    private int addInterpolationRows(int row, hms.model.met.gage.PrecipGageSet set, String gageType,
            Consumer<hms.model.met.gage.PrecipGageSet> apply) {
        JComboBox<hms.terrain.interpolation.InterpolationMethod> method =
                new JComboBox<>(hms.terrain.interpolation.InterpolationMethod.values());
        method.setSelectedItem(set == null ? hms.terrain.interpolation.InterpolationMethod.NEAREST_NEIGHBOR : set.getInterpolation());
        java.util.StringJoiner names = new java.util.StringJoiner(", ");
        if (set != null) {
            set.getGages().stream().map(hms.model.met.gage.GageRef::getName).sorted().forEach(names::add);
        }
        javax.swing.JTextField gages = field(names.toString(), t -> { });
        Runnable make = () -> {
            java.util.List<hms.util.PropertyEntry> entries = new java.util.ArrayList<>();
            entries.add(new hms.util.PropertyEntry("InterpolationMethod", String.valueOf(method.getSelectedItem())));
            entries.add(new hms.util.PropertyEntry("GageType", gageType));
            for (String gage : gages.getText().split(",")) {
                if (!gage.isBlank()) {
                    entries.add(new hms.util.PropertyEntry("Gage", gage.trim()));
                }
            }
            apply.accept(hms.model.met.gage.PrecipGageSet.fromProperties(entries));
        };
        method.addActionListener(e -> make.run());
        gages.addActionListener(e -> make.run());
        addRow(settingsPanel, row++, "MetModel_InterpolationMethod", method);
        addRow(settingsPanel, row++, "MetModel_InterpolationGages", gages);
        return row;
    }

    /**
     * The MetSim precipitation method's rows: its daily precipitation grid, temporal
     * disaggregation method (001 {@code MetSeriesCombo}), storm characteristic method (001
     * {@code MetDataTypeCombo}) and, for that characteristic, the storm time to peak and duration
     * (fixed values in minutes, annual pattern names, or grid names). A changed characteristic
     * shows its own rows. Returns the next row.
     */
    private int addMetSimRows(int row, hms.model.met.frequency.MetSimPrecipMethod metsim) {
        hms.model.met.frequency.ParameterKind kind = hms.model.met.frequency.ParameterKind.PRECIPITATION_GRID;
        addRow(settingsPanel, row++, new JLabel(kind.getDisplayName(false)), gridChoice(GridType.PRECIPITATION,
                metsim.getDataName(), t -> {
                    metsim.setDataName(t);
                    metsim.markModified();
                }));
        hms.gui.combo.MetSeriesCombo temporal = new hms.gui.combo.MetSeriesCombo();
        temporal.setSelectedItem(metsim.getTemporalMethod().toInternalString());
        temporal.addActionListener(e -> {
            if (!met.isLocked() && temporal.getSelectedSeries() != hms.model.met.frequency.TemporalMethod.UNDEFINED) {
                metsim.setTemporalMethod(temporal.getSelectedSeries());
                metsim.markModified();
            }
        });
        addRow(settingsPanel, row++, "MetSimPrecip_TemporalMethod", temporal);
        hms.gui.combo.MetDataTypeCombo characteristic = new hms.gui.combo.MetDataTypeCombo();
        characteristic.setSelectedItem(metsim.getStormCharacteristicMethod().getLabel());
        characteristic.addActionListener(e -> {
            if (!met.isLocked() && characteristic.getSelectedType() != metsim.getStormCharacteristicMethod()) {
                metsim.setStormCharacteristicMethod(characteristic.getSelectedType());
                metsim.markModified();
                javax.swing.SwingUtilities.invokeLater(this::showSettings);
            }
        });
        addRow(settingsPanel, row++, "MetSimPrecip_StormCharacteristic", characteristic);
        switch (metsim.getStormCharacteristicMethod()) {
            case FIXED_VALUE -> {
                addRow(settingsPanel, row++,
                        new JLabel(hms.model.met.frequency.ParameterKind.STORM_TIME_TO_PEAK.getDisplayName(false)),
                        field(text(metsim.getTimeToPeakParam()), t -> {
                            metsim.setStormTimeToPeakParam(t);
                            metsim.markModified();
                        }));
                addRow(settingsPanel, row++,
                        new JLabel(hms.model.met.frequency.ParameterKind.STORM_DURATION.getDisplayName(false)),
                        field(text(metsim.getDurationParam()), t -> {
                            metsim.setStormDurationParam(t);
                            metsim.markModified();
                        }));
            }
            case ANNUAL_PATTERN -> {
                addRow(settingsPanel, row++,
                        new JLabel(hms.model.met.frequency.ParameterKind.STORM_TIME_TO_PEAK_PATTERN.getDisplayName(false)),
                        patternChoice(metsim.getTimeToPeakPatternName(), t -> {
                            metsim.setTimeToPeakPatternName(t);
                            metsim.markModified();
                        }));
                addRow(settingsPanel, row++,
                        new JLabel(hms.model.met.frequency.ParameterKind.STORM_DURATION_PATTERN.getDisplayName(false)),
                        patternChoice(metsim.getDurationPatternName(), t -> {
                            metsim.setDurationPatternName(t);
                            metsim.markModified();
                        }));
            }
            case GRID -> {
                addRow(settingsPanel, row++,
                        new JLabel(hms.model.met.frequency.ParameterKind.STORM_TIME_TO_PEAK_GRID.getDisplayName(false)),
                        gridChoice(GridType.PRECIPITATION_STORM_TIME_TO_PEAK, metsim.getTimeToPeakGridName(), t -> {
                            metsim.setTimeToPeakGridName(t);
                            metsim.markModified();
                        }));
                addRow(settingsPanel, row++,
                        new JLabel(hms.model.met.frequency.ParameterKind.STORM_DURATION_GRID.getDisplayName(false)),
                        gridChoice(GridType.PRECIPITATION_STORM_DURATION, metsim.getDurationGridName(), t -> {
                            metsim.setDurationGridName(t);
                            metsim.markModified();
                        }));
            }
            default -> { }
        }
        return row;
    }

    /** A choice among the project's parameter value patterns, the named one selected, set as chosen. */
    private JComboBox<String> patternChoice(String selected, Consumer<String> set) {
        JComboBox<String> combo = new JComboBox<>();
        java.util.List<hms.model.data.PairedData> patterns =
                ModelRegistry.listPoints(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN);
        for (hms.model.data.PairedData pattern : patterns == null ? java.util.List.<hms.model.data.PairedData>of() : patterns) {
            combo.addItem(pattern.getName());
        }
        combo.setSelectedItem(selected);
        if (selected == null || selected.isEmpty()) {
            combo.setSelectedIndex(-1);
        }
        combo.addActionListener(e -> {
            if (combo.getSelectedItem() != null && !met.isLocked()) {
                set.accept((String) combo.getSelectedItem());
            }
        });
        return combo;
    }

    /**
     * A row per subbasin of the met model's basins (of all the project's basins when it names
     * none) with a choice among the project's gages of the type, the subbasin's gage selected and
     * set as chosen (the empty first entry for none). Returns the next row.
     */
    private int addGageRows(int row, hms.model.data.GageType type,
            java.util.function.Function<String, String> gage, java.util.function.BiConsumer<String, String> set) {
        java.util.Set<String> subbasins = subbasinNames();
        java.util.List<hms.model.data.DataGage> gages = ModelRegistry.listSeries(type);
        for (String subbasin : subbasins) {
            JComboBox<String> combo = new JComboBox<>();
            combo.addItem("");
            for (hms.model.data.DataGage g : gages == null ? java.util.List.<hms.model.data.DataGage>of() : gages) {
                combo.addItem(g.getName());
            }
            combo.setSelectedItem(gage.apply(subbasin));
            combo.addActionListener(e -> {
                if (!met.isLocked()) {
                    set.accept(subbasin, (String) combo.getSelectedItem());
                }
            });
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 5, 2, 5);
            settingsPanel.add(new JLabel(subbasin), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            settingsPanel.add(combo, c);
            row++;
        }
        return row;
    }

    /** The subbasins of the met model's basins (of all the project's basins when it names none). */
    private java.util.Set<String> subbasinNames() {
        java.util.Set<String> subbasins = new java.util.TreeSet<>();
        hms.model.Project project = ModelRegistry.getProject();
        if (project == null) {
            return subbasins;
        }
        for (hms.model.basin.BasinModel proxy : project.getBasinProxyList()) {
            if (!met.getBasinNames().isEmpty() && !met.getBasinNames().contains(proxy.getName())) {
                continue;
            }
            hms.model.basin.Basin basin = proxy.acquire();
            if (basin != null) {
                for (hms.model.basin.BasinElement4 element : basin.getElements()) {
                    if (element instanceof hms.model.basin.Subbasin2) {
                        subbasins.add(element.getName());
                    }
                }
            }
            proxy.release();
        }
        return subbasins;
    }

    /**
     * The subbasin's gages and weights (the computation of its met record); made and added to the
     * model when asked to and the record has none of the gage methods, otherwise null then.
     */
    private hms.model.met.frequency.GagePrecip gageWeights(hms.model.met.frequency.GagePrecipMethod method,
            String subbasin, boolean make) {
        if (met.findRecord(subbasin) instanceof hms.model.met.MetDataset dataset
                && dataset.getComputation() instanceof hms.model.met.frequency.GagePrecip weights) {
            return weights;
        }
        if (!make) {
            return null;
        }
        hms.model.met.MetDataset dataset = new hms.model.met.MetDataset(met, subbasin);
        hms.model.met.frequency.GagePrecip weights =
                (hms.model.met.frequency.GagePrecip) method.createComputationFor(dataset);
        met.addRecord(dataset);
        return weights;
    }

    private static String text(hms.ParamRange range) {
        return range.isDefined() ? range.toHecDouble().toString() : "";
    }

    /** A choice among the project's temperature grids, the named one selected, set as chosen. */
    private JComboBox<String> gridChoice(String selected, Consumer<String> set) {
        return gridChoice(GridType.TEMPERATURE, selected, set);
    }

    /** A choice among the project's grids of the type, the named one selected, set as chosen. */
    private JComboBox<String> gridChoice(GridType type, String selected, Consumer<String> set) {
        JComboBox<String> combo = new JComboBox<>();
        for (DataItem grid : ModelRegistry.listRecords(type)) {
            combo.addItem(grid.getName());
        }
        combo.setSelectedItem(selected);
        if (selected == null || selected.isEmpty()) {
            combo.setSelectedIndex(-1);
        }
        combo.addActionListener(e -> {
            if (combo.getSelectedItem() != null && !met.isLocked()) {
                set.accept((String) combo.getSelectedItem());
            }
        });
        return combo;
    }

    /** A text field whose text is set when entered or left. */
    private javax.swing.JTextField field(String text, Consumer<String> set) {
        javax.swing.JTextField field = new javax.swing.JTextField(text, 12);
        Runnable apply = () -> {
            if (!met.isLocked()) {
                set.accept(field.getText().trim());
            }
        };
        field.addActionListener(e -> apply.run());
        field.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                apply.run();
            }
        });
        return field;
    }

    /** Writes the precipitation method's editor (the methods are written as they are chosen). */
    @Override
    public boolean save() {
        return (precipEditor == null || precipEditor.apply()) && applySnowEditor();
    }

    @Override
    public void dispose() {
        disposed = true;
        if (precipEditor != null) {
            precipEditor.dispose();
        }
        if (snowEditor != null) {
            snowEditor.close();
        }
    }
}
