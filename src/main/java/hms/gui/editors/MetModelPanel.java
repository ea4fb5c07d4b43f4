/*
 * Builds the meteorologic model's editor: one combo per met component, each written to the
 * MetModel through onChange as the user picks a method, and below them a settings panel, a
 * snowmelt editor panel and a precipitation editor panel. refresh fills every combo from the model
 * while the loading flag is set, then rebuilds the temperature grid list, the settings rows, the
 * precipitation editor and the snowmelt editor; a method change rebuilds only the parts it
 * affects. showSettings and its helpers (gridChoice, patternChoice, field, addGageRows,
 * addInterpolationRows, addRadiationRows, addMetSimRows) make rows that write straight to the
 * chosen method objects, most of them skipping the write while the model is locked. save and
 * removeNotify push edits still pending in the focused settings field, the precipitation editor
 * and the snowmelt editor; dispose disposes the precipitation editor and closes the snowmelt
 * editor.
 */
package hms.gui.editors;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParamRange;
import hms.gui.combo.MetDataTypeCombo;
import hms.gui.combo.MetSeriesCombo;
import hms.gui.editor.TempGridPanel;
import hms.model.DoubleParameter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.grid.DataItem;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.et.EtMethodType;
import hms.model.met.et.GriddedHamon;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.GagePrecip;
import hms.model.met.frequency.GagePrecipMethod;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.frequency.Hmr52Storm;
import hms.model.met.frequency.InterpolatedPrecipController;
import hms.model.met.frequency.MetSimPrecipMethod;
import hms.model.met.frequency.ParameterKind;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StandardProjectStorm;
import hms.model.met.frequency.StormParameter;
import hms.model.met.frequency.StormSource;
import hms.model.met.frequency.TemporalMethod;
import hms.model.met.gage.GageRef;
import hms.model.met.gage.PrecipGageSet;
import hms.model.met.humidity.GridDewPointMet;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.bristowcampbell.BristowCampbellRadiation;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.GriddedHargreaves;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.radiation.shortwave.SeriesRadiation;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.snow.TemperatureIndexModel;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.temperature.MetsimTemperature;
import hms.model.met.wind.GridWindController;
import hms.model.met.wind.InterpolatedWindController;
import hms.model.met.wind.WindMethod;
import hms.terrain.interpolation.InterpolationMethod;
import hms.util.PropertyEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import hec.heclib.util.HecDouble;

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

    /**
     * The model being edited; every control reads from it and writes to it, and its lock stops
     * most of those writes.
     */
    private final MetModel met;
    /**
     * Each combo lists every constant of its method enum; its renderer is set in the constructor
     * and its listener is attached only after the first refresh.
     */
    final JComboBox<PrecipMethod> precipCombo = new JComboBox<>(PrecipMethod.values());
    final JComboBox<MetMethodType> temperatureCombo = new JComboBox<>(MetMethodType.values());
    /**
     * Holds temperature grid names, filled by fillTemperatureGrids and enabled only for the
     * gridded temperature method when there is a default source.
     */
    final JComboBox<String> temperatureGridCombo = new JComboBox<>();
    final JComboBox<ShortwaveMethod> shortwaveCombo = new JComboBox<>(ShortwaveMethod.values());
    final JComboBox<LongwaveMethod> longwaveCombo = new JComboBox<>(LongwaveMethod.values());
    final JComboBox<SnowMethod> snowCombo = new JComboBox<>(SnowMethod.values());
    /** The evapotranspiration methods, and gridded Hamon (MetModel.setEtMethod) after them. */
    final JComboBox<Object> etCombo = new JComboBox<>(new Object[] {EvapotranspirationMethod.MONTHLY_EVAP,
        EvapotranspirationMethod.NONE_EVAPOTRANS, EtMethodType.GRIDDED_HAMON});
    final JComboBox<WindMethod> windCombo = new JComboBox<>(WindMethod.values());
    final JComboBox<PressureMethod> pressureCombo =
            new JComboBox<>(PressureMethod.values());
    final JComboBox<DewPointMethod> dewPointCombo =
            new JComboBox<>(DewPointMethod.values());
    /**
     * Holds the precipitation method's editor in its center; showPrecipEditor empties and refills
     * it.
     */
    private final JPanel methodPanel = new JPanel(new BorderLayout());
    /** The settings of the temperature and shortwave methods that have some (grids, parameters). */
    final JPanel settingsPanel = new JPanel(new GridBagLayout());
    /** The precipitation method's own editor; null when the method has none. */
    private BaseMetPanel precipEditor;
    /** Holds the snowmelt method's own editor (002 TempGridPanel for gridded temperature index). */
    private final JPanel snowPanel = new JPanel(new BorderLayout());
    /** The snowmelt method's own editor; null when the method has none. */
    private TempGridPanel snowEditor;
    /** Set while the fields are filled from the model, so that no change is written back. */
    private boolean loading;

    /**
     * Lays out the ten method rows, puts the settings and snowmelt panels under them, and lets the
     * precipitation editor's panel take the rest. Renderers are set before the first refresh and
     * listeners after it, so filling the combos from the model writes nothing back.
     */
    public MetModelPanel(MetModel met) {
        super();
        this.met = met;
        setLayout(new BorderLayout());
        JPanel form = new JPanel(new GridBagLayout());
        // Rows 0 to 9 of the form; each label is read from the message key given.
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

        // Each renderer turns a constant into text, either through the enum's display-name method
        // or through a message key made of a prefix and the constant's name, such as "WindMethod_"
        // followed by the name.
        precipCombo.setRenderer(MetModelPanel.<PrecipMethod>renderer(PrecipMethod::getDisplayName));
        temperatureCombo.setRenderer(MetModelPanel.<MetMethodType>renderer(m -> Messages.getString("MetMethodType_" + m.name())));
        shortwaveCombo.setRenderer(MetModelPanel.<ShortwaveMethod>renderer(m -> Messages.getString("ShortwaveMethod_" + m.name())));
        longwaveCombo.setRenderer(MetModelPanel.<LongwaveMethod>renderer(m -> Messages.getString("LongwaveMethod_" + m.name())));
        snowCombo.setRenderer(MetModelPanel.<SnowMethod>renderer(SnowMethod::getDisplayName));
        // etCombo mixes two types: an EvapotranspirationMethod shows its display name, and the
        // EtMethodType entry shows the message keyed by "EtMethodType_" and its string form.
        etCombo.setRenderer(MetModelPanel.<Object>renderer(m -> m instanceof EvapotranspirationMethod e
                ? e.getDisplayName() : Messages.getString("EtMethodType_" + m)));
        windCombo.setRenderer(MetModelPanel.<WindMethod>renderer(m -> Messages.getString("WindMethod_" + m.name())));
        pressureCombo.setRenderer(MetModelPanel.<PressureMethod>renderer(
                m -> Messages.getString("PressureMethod_" + m.name())));
        dewPointCombo.setRenderer(MetModelPanel.<DewPointMethod>renderer(
                m -> Messages.getString("DewPointMethod_" + m.name())));
        // Runs before any listener exists, so the first selections are not written to the model;
        // later refreshes rely on the loading flag instead.
        refresh();

        // The method is written only when it differs from the model's, so picking the current
        // method again keeps the existing precipitation editor and its unapplied edits. A new
        // method gets a new editor and new settings rows.
        onChange(precipCombo, m -> {
            if (m != met.getPrecipMethod()) {
                met.setPrecipMethod(m);
                showPrecipEditor();
                showSettings();
            }
        });
        // A new temperature method changes whether the grid combo is enabled, which grid it shows,
        // and whether MetSim temperature rows appear, so both the grid list and the settings are
        // rebuilt.
        onChange(temperatureCombo, m -> {
            met.setTemperatureMethod(m);
            fillTemperatureGrids();
            showSettings();
        });
        // Goes around onChange: it writes the chosen grid to the default source unless loading is
        // set, and only when there is both a default source and a selection. fillTemperatureGrids
        // sets loading while it clears and refills the list, so those selection events write
        // nothing.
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
        // Only a different method is written. Gridded temperature index is set together with a new
        // TemperatureIndexModel, and any other method with a null model; the snowmelt editor is
        // then made again for the new method.
        onChange(snowCombo, m -> {
            if (m != met.getSnowMethod()) {
                met.setSnowMethod(m, m == SnowMethod.GRIDDED_TEMPERATURE_INDEX ? new TemperatureIndexModel() : null);
                showSnowEditor();
            }
        });
        // A plain evapotranspiration method is written directly. The gridded Hamon entry is
        // written only while the model has no ET method: the evapotranspiration method becomes
        // none and the ET method becomes that type. The settings are rebuilt in every case, since
        // Hamon adds its grid and coefficient rows.
        onChange(etCombo, m -> {
            if (m instanceof EvapotranspirationMethod method) {
                met.setEvapotranspirationMethod(method);
            } else if (met.getEtMethod() == null) {
                met.setEvapotranspirationMethod(EvapotranspirationMethod.NONE_EVAPOTRANS);
                met.setEtMethod((EtMethodType) m);
            }
            showSettings();
        });
        onChange(windCombo, m -> {
            met.setWindMethod(m);
            showSettings();
        });
        // Pressure methods have no settings rows, so only the method is written.
        onChange(pressureCombo, met::setPressureMethod);
        onChange(dewPointCombo, m -> {
            met.setDewPointMethod(m);
            showSettings();
        });
    }

    private static void addRow(JPanel form, int row, String key, Component field) {
        addRow(form, row, new JLabel(Messages.getString(key)), field);
    }

    /**
     * The label goes in column 0, anchored west. The field goes in column 1, stretched
     * horizontally and given all extra width (weightx 1.0). Both use insets of 2 pixels top and
     * bottom and 5 pixels left and right.
     */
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
    private static <E> DefaultListCellRenderer renderer(Function<E, String> name) {
        return new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focus) {
                // A null value, as with no selection, is shown as empty text, so the name function
                // is never given null.
                return super.getListCellRendererComponent(list, value == null ? "" : name.apply((E) value),
                        index, selected, focus);
            }
        };
    }

    /** Writes a method chosen by the user to the model. */
    private <E> void onChange(JComboBox<E> combo, Consumer<E> set) {
        // The write is skipped while refresh or fillTemperatureGrids fills the controls, when
        // nothing is selected, and while the model is locked. The cast is unchecked because
        // getSelectedItem returns Object; each combo holds only items of its own element type.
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
        // loading stops the temperature grid listener from writing names while removeAllItems and
        // addItem change the selection; the finally block clears it even when listing the grids
        // throws.
        loading = true;
        try {
            temperatureGridCombo.removeAllItems();
            for (DataItem grid : ModelRegistry.listRecords(GridType.TEMPERATURE)) {
                temperatureGridCombo.addItem(grid.getName());
            }
            // Gridded means GRID_TEMPERATURE with a default source; the source check is needed
            // because the grid name selected below is read from that source.
            boolean gridded = met.getTemperatureMethod() == MetMethodType.GRID_TEMPERATURE && met.getDefaultSource() != null;
            temperatureGridCombo.setEnabled(gridded);
            // the first grid added is selected; none is shown unless the method names a grid there
            temperatureGridCombo.setSelectedIndex(-1);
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
        // Only the frequency storm and hypothetical storm methods have an editor. Any other method
        // leaves the panel empty and precipEditor null, which save and dispose both check for.
        precipEditor = switch (met.getPrecipMethod()) {
            case FREQ_HYPOTHETICAL -> new FrequencyPanel(met);
            case HYPOTHETICAL_STORM -> new HypotheticalStormPanel(met);
            default -> null;
        };
        if (precipEditor != null) {
            methodPanel.add(precipEditor, BorderLayout.CENTER);
        }
        // The panel's children changed while it may be showing, so it is laid out and painted
        // again.
        methodPanel.revalidate();
        methodPanel.repaint();
    }

    /** Shows the model's methods again. */
    @Override
    public void refresh() {
        // Set around the selections so that the action events they fire are not written back to
        // the model.
        loading = true;
        try {
            precipCombo.setSelectedItem(met.getPrecipMethod());
            temperatureCombo.setSelectedItem(met.getTemperatureMethod());
            shortwaveCombo.setSelectedItem(met.getShortwaveMethod());
            longwaveCombo.setSelectedItem(met.getLongwaveMethod());
            snowCombo.setSelectedItem(met.getSnowMethod());
            // Gridded Hamon is held as the model's ET method, not its evapotranspiration method,
            // so it is shown by its EtMethodType entry; in every other case the evapotranspiration
            // method is shown.
            etCombo.setSelectedItem(met.getEtMethod() instanceof GriddedHamon
                    ? EtMethodType.GRIDDED_HAMON : met.getEvapotranspirationMethod());
            windCombo.setSelectedItem(met.getWindMethod());
            pressureCombo.setSelectedItem(met.getPressureMethod());
            dewPointCombo.setSelectedItem(met.getDewPointMethod());
        } finally {
            loading = false;
        }
        // These run after loading is cleared and each rebuilds its part from the model.
        // showPrecipEditor always makes a new precipitation editor, so edits not yet applied in
        // the old one are dropped.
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
        // The old editor is closed and the field cleared before any rebuild, so dispose and
        // applySnowEditor never reach a closed editor.
        if (snowEditor != null) {
            snowEditor.close();
            snowEditor = null;
        }
        snowPanel.removeAll();
        // Both conditions are needed: a gridded temperature index method whose snow model is not a
        // TemperatureIndexModel gets no editor.
        if (met.getSnowMethod() == SnowMethod.GRIDDED_TEMPERATURE_INDEX && met.getSnowModel() instanceof TemperatureIndexModel) {
            snowEditor = new TempGridPanel(met);
            snowPanel.add(snowEditor, BorderLayout.CENTER);
        }
        snowPanel.revalidate();
        snowPanel.repaint();
    }

    /** Writes the snowmelt method's editor to its model (as the explorer applies a panel it leaves). */
    private boolean applySnowEditor() {
        // Returns true with nothing written when there is no editor, the editor is not ready, or
        // the model is locked; only otherwise does it return the result of the editor's apply. For
        // example, a locked model gives true and leaves the editor untouched.
        return snowEditor == null || !snowEditor.isReady() || met.isLocked() || snowEditor.apply();
    }

    /** The editor is left (another takes its place): the snowmelt editor's fields are applied. */
    @Override
    public void removeNotify() {
        // Applied before the panel leaves its parent; the result is ignored, so a failed apply
        // does not keep the panel in place.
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
        // Every row is removed and made again from the current sources, so rows of methods no
        // longer chosen disappear. row counts grid rows and is passed through the helpers, each of
        // which returns the next free row.
        settingsPanel.removeAll();
        int row = 0;
        if (met.getDefaultSource() instanceof MetsimTemperature metsim) {
            addRow(settingsPanel, row++, "MetModel_MinTemperatureGrid",
                    gridChoice(metsim.getMinTemperatureGridName(), metsim::setMinTemperatureGridName));
            addRow(settingsPanel, row++, "MetModel_MaxTemperatureGrid",
                    gridChoice(metsim.getMaxTemperatureGridName(), metsim::setMaxTemperatureGridName));
            // text shows an undefined parameter as empty; the setter is given the trimmed text as
            // typed.
            addRow(settingsPanel, row++, "MetModel_TimeOfMax",
                    field(text(metsim.getTimeOfMaxParams()), metsim::setTimeOfMaxParameter));
        }
        if (met.getShortwaveSource() instanceof BristowCampbellRadiation radiation) {
            addRow(settingsPanel, row++, "MetModel_RadiationTemperatureGrid",
                    gridChoice(radiation.getGridName(), radiation::setGridName));
            // DoubleParameter.parse turns the typed text into the HecDouble the setter takes.
            addRow(settingsPanel, row++, "MetModel_Transmittance", field(text(radiation.getTransmittanceValue()),
                    t -> radiation.setTransmittanceValue(DoubleParameter.parse(t))));
            addRow(settingsPanel, row++, "MetModel_TemperatureRangeExponent", field(text(radiation.getTempExponentValue()),
                    t -> radiation.setTempExponentValue(DoubleParameter.parse(t))));
            // January comes first and later months are joined with ", ", so twelve defined ranges
            // give twelve comma-separated numbers, and an undefined month leaves an empty place
            // between two commas.
            StringBuilder ranges = new StringBuilder();
            for (int month = 1; month <= 12; month++) {
                ranges.append(month == 1 ? "" : ", ").append(text(radiation.getMonthlyTempRange(month)));
            }
            addRow(settingsPanel, row++, "MetModel_MonthlyTemperatureRanges", field(ranges.toString(), t -> {
                // A limit of -1 keeps trailing empty entries, so "1, 2, " gives three entries, not
                // two. The count passed to the setter is the number of entries typed, which need
                // not be twelve.
                String[] months = t.split(",", -1);
                HecDouble[] values = new HecDouble[months.length];
                for (int i = 0; i < months.length; i++) {
                    values[i] = DoubleParameter.parse(months[i].trim());
                }
                radiation.setMonthlyTempRanges(values, values.length);
            }));
        }
        // The short-wave source is handled first, then the long-wave one; only a source that is a
        // RadiationSource gets rows.
        for (Object radiation : new Object[] {met.getShortwaveSource(), met.getLongwaveSource()}) {
            if (radiation instanceof RadiationSource source) {
                row = addRadiationRows(row, source);
            }
        }
        if (met.getPrecipitation() instanceof GriddedPrecipitation gridded) {
            addRow(settingsPanel, row++, "MetModel_PrecipitationGrid",
                    gridChoice(GridType.PRECIPITATION, gridded.getGridName(), gridded::setGridName));
        }
        // Each storm parameter except UNDEFINED gets a field that parses a double; text that is
        // not a number is reported by field.
        if (met.getPrecipitation() instanceof Hmr52Storm storm) {
            for (StormParameter p : StormParameter.values()) {
                if (p != StormParameter.UNDEFINED) {
                    addRow(settingsPanel, row++, new JLabel(p.getDisplayName(false)), field(String.valueOf(storm.getParameter(p)),
                            t -> storm.setParameter(p, Double.parseDouble(t))));
                }
            }
            // Each entry of getPmpDepths becomes one group, with its values joined by ", " and the
            // groups joined by "; ". For example, the arrays [10, 1.5, 2.0] and [100, 1.2] show as
            // "10.0, 1.5, 2.0; 100.0, 1.2".
            StringBuilder depths = new StringBuilder();
            for (double[] area : storm.getPmpDepths()) {
                for (int i = 0; i < area.length; i++) {
                    depths.append(i == 0 ? (depths.isEmpty() ? "" : "; ") : ", ").append(area[i]);
                }
            }
            addRow(settingsPanel, row++, "HMR52_PmpDepths_L", field(depths.toString(), t -> {
                // All of the text is parsed before the stored depths are cleared, so a number that
                // fails to parse, which field reports, leaves them as they were. For example, "10,
                // 1.5, 2.0; 100, 1.2" leads to setPmpDepths(10.0, [1.5, 2.0]) and then
                // setPmpDepths(100.0, [1.2]).
                List<double[]> parsed = new ArrayList<>();
                for (String area : t.split(";")) {
                    String[] values = area.split(",");
                    double[] numbers = new double[values.length];
                    for (int i = 0; i < values.length; i++) {
                        numbers[i] = Double.parseDouble(values[i].trim());
                    }
                    parsed.add(numbers);
                }
                storm.getPmpDepths().clear();
                for (double[] numbers : parsed) {
                    storm.setPmpDepths(numbers[0], Arrays.copyOfRange(numbers, 1, numbers.length));
                }
            }));
        }
        if (met.getPrecipitation() instanceof StandardProjectStorm sps) {
            addRow(settingsPanel, row++, "SPS_IndexPrecipitation_L",
                    field(text(sps.getIndexPrecipitation()), sps::setIndexPrecipitationUnits));
            addRow(settingsPanel, row++, "SPS_StormSize_L", field(text(sps.getStormSize()), sps::setStormSizeUnits));
            // The checkbox writes its state to the storm as soon as it is clicked.
            JCheckBox swd = new JCheckBox("", sps.isUseSwdDistribution());
            swd.addActionListener(e -> sps.setUseSwdDistribution(swd.isSelected()));
            addRow(settingsPanel, row++, "SPS_UseSwd_L", swd);
        }
        if (met.getPrecipitation() instanceof StormSource scs) {
            // Offers only the types declared before UNDEFINED, so neither UNDEFINED nor any type
            // declared after it can be chosen.
            JComboBox<ScsType> type = new JComboBox<>(Arrays.copyOf(ScsType.values(), ScsType.UNDEFINED.ordinal()));
            type.setSelectedItem(scs.getScsType());
            type.addActionListener(e -> scs.setScsType((ScsType) type.getSelectedItem()));
            addRow(settingsPanel, row++, "MetModel_ScsType", type);
            addRow(settingsPanel, row++, "MetModel_StormDepth", field(text(scs.getDepth()), t -> {
                // The depth object takes the text itself; the method is then marked modified so
                // the change is kept.
                scs.getDepth().setFromString(t);
                scs.markModified();
            }));
        }
        if (met.getPrecipitation() instanceof InterpolatedPrecipController interpolated) {
            // The set made by addInterpolationRows replaces the controller's set, and the method
            // is marked modified.
            row = addInterpolationRows(row, interpolated.getGageSource().getGageSet(), "PRECIP_GAGE", set -> {
                interpolated.setGageSet(set);
                interpolated.markModified();
            });
        }
        if (met.getPrecipitation() instanceof GagePrecipMethod gageMethod) {
            // One row per subbasin name. Each gage is shown as "name: depthWeight, timeWeight" and
            // gages are joined by "; "; a subbasin with no weights record shows empty text.
            for (String subbasin : subbasinNames()) {
                GagePrecip weights = gageWeights(gageMethod, subbasin, false);
                StringBuilder text = new StringBuilder();
                for (GagePrecip.GageWeight w : weights == null
                        ? List.<GagePrecip.GageWeight>of() : weights.getWeights()) {
                    text.append(text.isEmpty() ? "" : "; ").append(w.gageName()).append(": ")
                            .append(w.depthWeight()).append(", ").append(w.timeWeight());
                }
                addRow(settingsPanel, row++, new JLabel(subbasin), field(text.toString(), t -> {
                    // The record is made here if the subbasin has none yet, so entering text for a
                    // new subbasin adds a record to the model.
                    GagePrecip computation = gageWeights(gageMethod, subbasin, true);
                    List<String> gageNames = new ArrayList<>();
                    List<double[]> gageValues = new ArrayList<>();
                    // For example, "G1: 0.5, 0.7; G2" gives G1 a depth weight of 0.5 and a time
                    // weight of 0.7, and G2 defaults of 1.0 for both; blank entries between
                    // semicolons are skipped.
                    for (String gage : t.split(";")) {
                        if (!gage.isBlank()) {
                            String[] parts = gage.split("[:,]");
                            gageNames.add(parts[0].trim());
                            gageValues.add(new double[] {parts.length > 1 && !parts[1].isBlank() ? Double.parseDouble(parts[1].trim()) : 1.0,
                                    parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 1.0});
                        }
                    }
                    // Every existing gage is removed before the typed ones are set, so the text
                    // replaces the subbasin's weights entirely.
                    for (GagePrecip.GageWeight w : computation.getWeights()) {
                        computation.removeGage(w.gageName());
                    }
                    for (int i = 0; i < gageNames.size(); i++) {
                        computation.setWeight(gageNames.get(i), gageValues.get(i)[0], gageValues.get(i)[1]);
                    }
                    gageMethod.markModified();
                }));
            }
        }
        if (met.getPrecipitation() instanceof MetSimPrecipMethod metsim) {
            row = addMetSimRows(row, metsim);
        }
        // A gridded wind method gets a choice among the project's wind speed grids.
        if (met.getWindSource() instanceof GridWindController wind) {
            addRow(settingsPanel, row++, "MetModel_WindSpeedGrid",
                    gridChoice(GridType.WIND_SPEED, wind.getGridName(), wind::setGridName));
        }
        if (met.getWindSource() instanceof InterpolatedWindController interpolatedWind) {
            // The new set is given straight to the wind controller.
            row = addInterpolationRows(row, interpolatedWind.getGageSet(), "WINDSPEED", interpolatedWind::setGageSet);
        }
        if (met.getSource() instanceof GridDewPointMet dewPoint) {
            addRow(settingsPanel, row++, "MetModel_DewPointGrid",
                    gridChoice(GridType.TEMPERATURE, dewPoint.getGridName(), dewPoint::setGridName));
        }
        // The gage methods get a gage choice per subbasin, read and written through the model's
        // wind or humidity gage accessors.
        if (met.getWindMethod() == WindMethod.GAGE_WIND) {
            row = addGageRows(row, GageType.WINDSPEED, met::getWindGage, met::setWindGage);
        }
        if (met.getDewPointMethod() == DewPointMethod.GAGE_HUMIDITY) {
            row = addGageRows(row, GageType.HUMIDITY, met::getHumidityGage, met::setHumidityGage);
        }
        if (met.getEtMethod() instanceof GriddedHamon hamon) {
            addRow(settingsPanel, row++, "MetModel_HamonTemperatureGrid",
                    gridChoice(hamon.getTemperatureGridName(), hamon::setTemperatureGridName));
            addRow(settingsPanel, row++, "MetModel_HamonCoefficient", field(String.valueOf(hamon.getCoefficient()),
                    t -> hamon.setCoefficient(Double.parseDouble(t))));
        }
        // The settings panel's rows changed while it may be showing, so it is laid out and painted
        // again.
        settingsPanel.revalidate();
        settingsPanel.repaint();
    }

    /**
     * The rows of a short-wave or long-wave radiation method other than gridded Bristow-Campbell:
     * each of its coefficients, its grid (an air temperature grid for gridded Hargreaves, a
     * radiation grid for the grid methods), the gage set of an interpolated method, and a gage per
     * subbasin for the gage methods (sunshine gages for FAO-56 short-wave). Returns the next row.
     */
    private int addRadiationRows(int row, RadiationSource source) {
        // One field per coefficient name, each parsing a double and setting that coefficient
        // alone.
        for (String name : source.getCoefficientNames()) {
            addRow(settingsPanel, row++, new JLabel(name), field(String.valueOf(source.getCoefficient(name)),
                    t -> source.setCoefficient(name, Double.parseDouble(t))));
        }
        // Gridded Hargreaves chooses among temperature grids; every other grid method chooses
        // among radiation grids.
        if (source.usesGrid()) {
            addRow(settingsPanel, row++, "MetModel_RadiationGrid", gridChoice(source instanceof
                    GriddedHargreaves ? GridType.TEMPERATURE : GridType.RADIATION,
                    source.getGridName(), source::setGridName));
        }
        // Only an interpolated series radiation gets interpolation rows.
        if (source instanceof SeriesRadiation series && series.isInterpolated()) {
            row = addInterpolationRows(row, series.getGageSet(), "RADIATION", series::setGageSet);
        }
        // A source that names a gage type gets one gage choice per subbasin.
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
    private int addInterpolationRows(int row, PrecipGageSet set, String gageType,
            Consumer<PrecipGageSet> apply) {
        JComboBox<InterpolationMethod> method =
                new JComboBox<>(InterpolationMethod.values());
        // With no set yet, nearest neighbor is shown and, below, written as the method.
        method.setSelectedItem(set == null ? InterpolationMethod.NEAREST_NEIGHBOR : set.getInterpolation());
        StringJoiner names = new StringJoiner(", ");
        if (set != null) {
            // Gage names are shown sorted and joined by ", ".
            set.getGages().stream().map(GageRef::getName).sorted().forEach(names::add);
        }
        // The field's own setter does nothing; make reads the field's text itself through the
        // listeners added below.
        JTextField gages = field(names.toString(), t -> { });
        // For example, nearest neighbor with the text "B, A" gives the entries
        // InterpolationMethod, GageType, Gage B and Gage A, and PrecipGageSet.fromProperties makes
        // the set from them. A new set is given to apply every time make runs.
        Runnable make = () -> {
            List<PropertyEntry> entries = new ArrayList<>();
            entries.add(new PropertyEntry("InterpolationMethod", String.valueOf(method.getSelectedItem())));
            entries.add(new PropertyEntry("GageType", gageType));
            for (String gage : gages.getText().split(",")) {
                if (!gage.isBlank()) {
                    entries.add(new PropertyEntry("Gage", gage.trim()));
                }
            }
            apply.accept(PrecipGageSet.fromProperties(entries));
        };
        // a method with no gage set yet takes the one shown, which its met file block writes
        if (set == null) {
            make.run();
        }
        // make runs on a method change, on Enter in the field and when the field loses focus, so
        // Enter followed by leaving the field makes and applies the set twice.
        method.addActionListener(e -> make.run());
        gages.addActionListener(e -> make.run());
        gages.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                make.run();
            }
        });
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
    private int addMetSimRows(int row, MetSimPrecipMethod metsim) {
        ParameterKind kind = ParameterKind.PRECIPITATION_GRID;
        // The daily precipitation grid row; its label comes from the parameter kind's display
        // name.
        addRow(settingsPanel, row++, new JLabel(kind.getDisplayName(false)), gridChoice(GridType.PRECIPITATION,
                metsim.getDataName(), t -> {
                    metsim.setDataName(t);
                    metsim.markModified();
                }));
        MetSeriesCombo temporal = new MetSeriesCombo();
        // The combo is selected by the method's internal string.
        temporal.setSelectedItem(metsim.getTemporalMethod().toInternalString());
        temporal.addActionListener(e -> {
            // UNDEFINED is never written, and nothing is written while the model is locked.
            if (!met.isLocked() && temporal.getSelectedSeries() != TemporalMethod.UNDEFINED) {
                metsim.setTemporalMethod(temporal.getSelectedSeries());
                metsim.markModified();
            }
        });
        addRow(settingsPanel, row++, "MetSimPrecip_TemporalMethod", temporal);
        MetDataTypeCombo characteristic = new MetDataTypeCombo();
        characteristic.setSelectedItem(metsim.getStormCharacteristicMethod().getLabel());
        characteristic.addActionListener(e -> {
            // Only a different characteristic is written; choosing the current one again changes
            // nothing.
            if (!met.isLocked() && characteristic.getSelectedType() != metsim.getStormCharacteristicMethod()) {
                metsim.setStormCharacteristicMethod(characteristic.getSelectedType());
                metsim.markModified();
                // Deferred so that the settings panel, which holds this combo, is rebuilt after
                // the combo's event has been handled rather than during it.
                SwingUtilities.invokeLater(this::showSettings);
            }
        });
        addRow(settingsPanel, row++, "MetSimPrecip_StormCharacteristic", characteristic);
        // Each characteristic gets its own two rows; any other characteristic gets none.
        switch (metsim.getStormCharacteristicMethod()) {
            case FIXED_VALUE -> {
                // Fixed values are typed as text and passed to the setters as typed; text shows an
                // undefined value as empty.
                addRow(settingsPanel, row++,
                        new JLabel(ParameterKind.STORM_TIME_TO_PEAK.getDisplayName(false)),
                        field(text(metsim.getTimeToPeakParam()), t -> {
                            metsim.setStormTimeToPeakParam(t);
                            metsim.markModified();
                        }));
                addRow(settingsPanel, row++,
                        new JLabel(ParameterKind.STORM_DURATION.getDisplayName(false)),
                        field(text(metsim.getDurationParam()), t -> {
                            metsim.setStormDurationParam(t);
                            metsim.markModified();
                        }));
            }
            case ANNUAL_PATTERN -> {
                addRow(settingsPanel, row++,
                        new JLabel(ParameterKind.STORM_TIME_TO_PEAK_PATTERN.getDisplayName(false)),
                        patternChoice(metsim.getTimeToPeakPatternName(), t -> {
                            metsim.setTimeToPeakPatternName(t);
                            metsim.markModified();
                        }));
                addRow(settingsPanel, row++,
                        new JLabel(ParameterKind.STORM_DURATION_PATTERN.getDisplayName(false)),
                        patternChoice(metsim.getDurationPatternName(), t -> {
                            metsim.setDurationPatternName(t);
                            metsim.markModified();
                        }));
            }
            case GRID -> {
                addRow(settingsPanel, row++,
                        new JLabel(ParameterKind.STORM_TIME_TO_PEAK_GRID.getDisplayName(false)),
                        gridChoice(GridType.PRECIPITATION_STORM_TIME_TO_PEAK, metsim.getTimeToPeakGridName(), t -> {
                            metsim.setTimeToPeakGridName(t);
                            metsim.markModified();
                        }));
                addRow(settingsPanel, row++,
                        new JLabel(ParameterKind.STORM_DURATION_GRID.getDisplayName(false)),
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
        // A null list is treated as empty, leaving a combo with no items.
        List<PairedData> patterns =
                ModelRegistry.listPoints(PairedDataType.PARAMETER_VALUE_PATTERN);
        for (PairedData pattern : patterns == null ? List.<PairedData>of() : patterns) {
            combo.addItem(pattern.getName());
        }
        // The first addItem selects the first pattern, so an empty or null name clears the
        // selection instead of showing that pattern.
        combo.setSelectedItem(selected);
        if (selected == null || selected.isEmpty()) {
            combo.setSelectedIndex(-1);
        }
        // Attached after the selection is made, so showing the current pattern writes nothing.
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
    private int addGageRows(int row, GageType type,
            Function<String, String> gage, BiConsumer<String, String> set) {
        Set<String> subbasins = subbasinNames();
        // A null list is treated as empty, leaving each combo with only its empty entry.
        List<DataGage> gages = ModelRegistry.listSeries(type);
        for (String subbasin : subbasins) {
            JComboBox<String> combo = new JComboBox<>();
            // The empty entry comes first and stands for no gage; choosing it passes "" to the
            // setter.
            combo.addItem("");
            for (DataGage g : gages == null ? List.<DataGage>of() : gages) {
                combo.addItem(g.getName());
            }
            combo.setSelectedItem(gage.apply(subbasin));
            // Attached after the subbasin's gage is selected, so showing it writes nothing; no
            // write happens while the model is locked.
            combo.addActionListener(e -> {
                if (!met.isLocked()) {
                    set.accept(subbasin, (String) combo.getSelectedItem());
                }
            });
            // Same layout as addRow, with the subbasin name as the label.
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
    private Set<String> subbasinNames() {
        // A TreeSet keeps the names sorted and merges a subbasin name found in more than one
        // basin.
        Set<String> subbasins = new TreeSet<>();
        Project project = ModelRegistry.getProject();
        if (project == null) {
            return subbasins;
        }
        for (BasinModel proxy : project.getBasinProxyList()) {
            // An empty list of basin names takes every basin of the project; otherwise only the
            // named basins are read.
            if (!met.getBasinNames().isEmpty() && !met.getBasinNames().contains(proxy.getName())) {
                continue;
            }
            // Each basin is acquired to read its elements and then released; only Subbasin2
            // elements are collected.
            Basin basin = proxy.acquire();
            if (basin != null) {
                for (BasinElement4 element : basin.getElements()) {
                    if (element instanceof Subbasin2) {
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
    private GagePrecip gageWeights(GagePrecipMethod method,
            String subbasin, boolean make) {
        // An existing record counts only when it is a MetDataset whose computation is a
        // GagePrecip.
        if (met.findRecord(subbasin) instanceof MetDataset dataset
                && dataset.getComputation() instanceof GagePrecip weights) {
            return weights;
        }
        if (!make) {
            return null;
        }
        // A new record is made for the subbasin, given the computation the method creates for it,
        // and added to the model.
        MetDataset dataset = new MetDataset(met, subbasin);
        GagePrecip weights =
                (GagePrecip) method.createComputationFor(dataset);
        met.addRecord(dataset);
        return weights;
    }

    private static String text(ParamRange range) {
        // An undefined range is shown as empty text.
        return range.isDefined() ? range.toHecDouble().toString() : "";
    }

    /** A choice among the project's temperature grids, the named one selected, set as chosen. */
    private JComboBox<String> gridChoice(String selected, Consumer<String> set) {
        return gridChoice(GridType.TEMPERATURE, selected, set);
    }

    /** A choice among the project's grids of the type, the named one selected, set as chosen. */
    private JComboBox<String> gridChoice(GridType type, String selected, Consumer<String> set) {
        JComboBox<String> combo = new JComboBox<>();
        // The combo lists every grid the registry holds for the type, in the order given.
        for (DataItem grid : ModelRegistry.listRecords(type)) {
            combo.addItem(grid.getName());
        }
        combo.setSelectedItem(selected);
        // The first addItem selects the first grid, so an empty or null name clears the selection
        // instead of showing that grid.
        if (selected == null || selected.isEmpty()) {
            combo.setSelectedIndex(-1);
        }
        // Attached after the selection is made, so showing the current grid writes nothing; the
        // model's lock and an empty selection both skip the write.
        combo.addActionListener(e -> {
            if (combo.getSelectedItem() != null && !met.isLocked()) {
                set.accept((String) combo.getSelectedItem());
            }
        });
        return combo;
    }

    /** A text field whose text is set when entered or left. */
    private JTextField field(String text, Consumer<String> set) {
        // Twelve columns wide, holding the text as given.
        JTextField field = new JTextField(text, 12);
        // The trimmed text is written unless the model is locked. A NumberFormatException from the
        // setter is reported with the text typed; the field keeps that text, and the model keeps
        // its old value unless the setter changed it before throwing.
        Runnable apply = () -> {
            if (!met.isLocked()) {
                try {
                    set.accept(field.getText().trim());
                } catch (NumberFormatException e) {
                    ErrorProcessor.notifyError(MessageFormat.format(Messages.getString("MetModel_NotANumber"), field.getText()),
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        };
        // Runs on Enter and on focus loss, so Enter followed by leaving the field writes the same
        // text twice; each setter must accept a repeat.
        field.addActionListener(e -> apply.run());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                apply.run();
            }
        });
        return field;
    }

    /**
     * Writes the precipitation method's editor (the methods are written as they are chosen) and
     * the settings field still being typed in (File > Save takes no focus from it).
     */
    @Override
    public boolean save() {
        // A settings field that still has focus has not written its text, so its action event is
        // posted, which runs its write before the editors are applied.
        if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextField field
                && SwingUtilities.isDescendingFrom(field, settingsPanel)) {
            field.postActionEvent();
        }
        // The precipitation editor is applied first; if it fails, the snowmelt editor is not
        // applied and save returns false.
        return (precipEditor == null || precipEditor.apply()) && applySnowEditor();
    }

    @Override
    public void dispose() {
        // Marks the panel disposed, then disposes the precipitation editor and closes the snowmelt
        // editor if there is one.
        disposed = true;
        if (precipEditor != null) {
            precipEditor.dispose();
        }
        if (snowEditor != null) {
            snowEditor.close();
        }
    }
}
