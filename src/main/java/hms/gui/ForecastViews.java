package hms.gui;

import hms.Messages;
import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin2;
import hms.model.basin.Zone;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.groundwater.GroundwaterSettings;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.kwave.OutflowType;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.forecast.DataRecord;
import hms.util.PropertyEntry;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The forecast's initial-condition views that DialogManager opens from the Compute menu and the
 * forecast's popup and no first-commit dialog holds: the initial baseflow of the subbasins, the
 * initial discharge of the reaches and the initial condition of the reservoirs of the forecast's
 * basin model, in a table whose value
 * column is edited; OK gives the elements the values (the forecast's compute starts from them).
 * The forecast's zones (Compute > Forecast Zones) are edited in the same table.
 */
final class ForecastViews {

    private final Component owner;

    ForecastViews(Component owner) {
        this.owner = owner;
    }

    /**
     * Initial Baseflow: per subbasin of the forecast's basin, the initial flow its baseflow method
     * starts from (Initial Discharge of the recession methods, or their Initial Discharge Per Area
     * when they start from that, GW 1 to GW 3 Initial of the linear reservoir's layers, or their
     * Initial Per Area when its layers start from a flow per area).
     */
    void initialBaseflow(DataRecord forecast) {
        BasinModel model = basinOf(forecast);
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            List<Object[]> rows = new ArrayList<>();
            List<BaseflowParameters> targets = new ArrayList<>();
            for (BasinElement4 element : basin.getElements(ElementType.SUBBASIN)) {
                BaseflowParameters baseflow = element instanceof Subbasin2 s ? s.getBaseflowParameters() : null;
                if (baseflow == null) {
                    continue;
                }
                for (String name : initialNames(baseflow)) {
                    rows.add(new Object[] { element.getName(), baseflow.getBaseflowType().toString(), name, baseflow.getText(name) });
                    targets.add(baseflow);
                }
            }
            List<Object[]> edited = edit("CO_ForecastInitialBaseflow_L", rows);
            if (edited == null) {
                return;
            }
            for (int i = 0; i < edited.size(); i++) {
                Object[] row = edited.get(i);
                if (targets.get(i).setText((String) row[2], String.valueOf(row[3])) != 0) {
                    if (i > 0) {
                        basin.setModified(true);
                    }
                    error("CO_ForecastInitialBaseflow_L", row[0] + ": " + row[3]);
                    return;
                }
            }
            basin.setModified(true);
        } finally {
            model.release();
        }
    }

    /**
     * Reservoirs: per reservoir of the forecast's basin, its initial condition (storage, elevation
     * or outflow, as its route names it) and value.
     */
    void reservoirs(DataRecord forecast) {
        BasinModel model = basinOf(forecast);
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            List<Object[]> rows = new ArrayList<>();
            List<ReservoirRoute> targets = new ArrayList<>();
            for (BasinElement4 element : basin.getElements(ElementType.RESERVOIR)) {
                ReservoirRoute route = ((Reservoir) element).findComputationAncestor();
                if (route == null) {
                    continue;
                }
                ParamRange value = route.getParameterInfo(
                        new NumericMethodParameter(route.getInitialType(), null));
                rows.add(new Object[] { element.getName(), route.getMethod().toString(), route.getInitialType().getInternalName(),
                        value != null && value.hasValue() ? String.valueOf(value.value()) : "" });
                targets.add(route);
            }
            List<Object[]> edited = edit("CO_ForecastReservoirs_L", rows);
            if (edited == null) {
                return;
            }
            for (int i = 0; i < edited.size(); i++) {
                String text = String.valueOf(edited.get(i)[3]).trim();
                if (text.isEmpty()) {
                    continue;
                }
                double value;
                try {
                    value = Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    if (i > 0) {
                        basin.setModified(true);
                    }
                    error("CO_ForecastReservoirs_L", edited.get(i)[0] + ": " + text);
                    return;
                }
                targets.get(i).setInitialCondition(targets.get(i).getInitialType(), value);
            }
            basin.setModified(true);
        } finally {
            model.release();
        }
    }

    /**
     * Initial Reaches: per reach of the forecast's basin that routes by kinematic wave (the route
     * that starts from a discharge of its own; the others start from their inflow), the initial
     * discharge; a value typed makes the reach start from it.
     */
    void initialReaches(DataRecord forecast) {
        BasinModel model = basinOf(forecast);
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            List<Object[]> rows = new ArrayList<>();
            List<KinematicWaveRoute> targets = new ArrayList<>();
            for (BasinElement4 element : basin.getElements(ElementType.REACH)) {
                if (element instanceof ReachElement reach && reach.getRoute() instanceof KinematicWaveRoute route) {
                    ParamRange discharge = route.getInitialCondition().getDischarge();
                    rows.add(new Object[] { element.getName(), route.getMethod().toString(), Messages.getString("HKW_InitDischarge_L"),
                            route.getInitialMethod() == OutflowType.SPECIFIED_OUTFLOW && discharge.hasValue()
                                    ? String.valueOf(discharge.value()) : "" });
                    targets.add(route);
                }
            }
            List<Object[]> edited = edit("CO_ForecastInitialReaches_L", rows);
            if (edited == null) {
                return;
            }
            for (int i = 0; i < edited.size(); i++) {
                String text = String.valueOf(edited.get(i)[3]).trim();
                if (text.isEmpty()) {
                    continue;
                }
                if (targets.get(i).setInitialDischarge(text) == -1) {
                    if (i > 0) {
                        basin.setModified(true);
                    }
                    error("CO_ForecastInitialReaches_L", edited.get(i)[0] + ": " + text);
                    return;
                }
                targets.get(i).setInitialMethod(OutflowType.SPECIFIED_OUTFLOW);
            }
            basin.setModified(true);
        } finally {
            model.release();
        }
    }

    /**
     * Forecast Zones: the zone of each subbasin and reach of the forecast's basin in a zone
     * configuration (named by the user; the forecast's loss setting is offered), typed in the value
     * column; OK groups the elements into the configuration's zones (made when new; a blank zone
     * leaves the element out, and zones left empty go).
     */
    void zones(DataRecord forecast) {
        BasinModel model = basinOf(forecast);
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            String suggestion = forecast.getLossSetting() != null && !forecast.getLossSetting().isEmpty() ? forecast.getLossSetting()
                    : basin.getZoneConfigurations().isEmpty() ? "" : basin.getZoneConfigurations().get(0).getName();
            String name = (String) JOptionPane.showInputDialog(owner, Messages.getString("MetFilter_SelectZc_L"),
                    Messages.getString("CO_ForecastZones_L"), JOptionPane.QUESTION_MESSAGE, null, null, suggestion);
            if (name == null) {
                return;
            }
            if (name.isBlank()) {
                error("CO_ForecastZones_L", Messages.getString("CM_CreateComponent_Name"));
                return;
            }
            String configurationName = name.trim();
            ZoneConfiguration configuration = basin.getZoneConfiguration(configurationName);
            List<Object[]> rows = new ArrayList<>();
            for (BasinElement4 element : basin.getElements()) {
                if (element.getElementType() != ElementType.SUBBASIN && element.getElementType() != ElementType.REACH) {
                    continue;
                }
                String zoneName = "";
                for (Zone zone : configuration == null ? List.<Zone>of() : configuration.getZones()) {
                    if (zone.containsElement(element.getName())) {
                        zoneName = zone.getName();
                    }
                }
                rows.add(new Object[] { element.getName(), element.getElementType().toString(), configurationName, zoneName });
            }
            List<Object[]> edited = edit("CO_ForecastZones_L", rows);
            if (edited == null) {
                return;
            }
            if (configuration == null) {
                basin.addZoneConfiguration(List.of(new PropertyEntry("ZoneConfiguration", configurationName)));
                configuration = basin.getZoneConfiguration(configurationName);
            }
            // the zones are edited apart and those with elements put back
            List<Zone> zones = new ArrayList<>(configuration.getZones());
            for (Object[] row : edited) {
                String element = (String) row[0];
                String zoneName = String.valueOf(row[3]).trim();
                Zone target = null;
                for (Zone zone : zones) {
                    if (zone.containsElement(element)) {
                        zone.removeElement(element);
                    }
                    if (zone.getName().equals(zoneName)) {
                        target = zone;
                    }
                }
                if (zoneName.isEmpty()) {
                    continue;
                }
                if (target == null) {
                    target = new Zone(zoneName, configuration);
                    zones.add(target);
                }
                target.addElement(element);
            }
            for (Zone zone : zones) {
                configuration.removeZone(zone);
                if (!zone.getElements().isEmpty()) {
                    configuration.addZone(zone);
                }
            }
            basin.setModified(true);
        } finally {
            model.release();
        }
    }

    /** The initial-flow parameters of the baseflow method. */
    private static List<String> initialNames(BaseflowParameters baseflow) {
        return switch (baseflow.getBaseflowType()) {
            case RECESSION, BOUNDED_RECESSION, NL_BOUSSINESQ -> List.of(baseflow.getText(BaseflowParameters.INITIAL_DISCHARGE).isEmpty()
                    && !baseflow.getText("Initial Discharge Per Area").isEmpty() ? "Initial Discharge Per Area" : BaseflowParameters.INITIAL_DISCHARGE);
            case LINEAR_RESERVOIR -> ("Flow Per Area".equalsIgnoreCase(baseflow.getText("Initial Type"))
                    ? List.of("GW 1 Initial Per Area", "GW 2 Initial Per Area", "GW 3 Initial Per Area")
                    : List.of("GW 1 Initial", "GW 2 Initial", "GW 3 Initial")).subList(0, new GroundwaterSettings(baseflow).getNumberOfLayers());
            default -> List.of();
        };
    }

    /** The basin model the forecast computes; null (and said) when it names none of the project's. */
    private BasinModel basinOf(DataRecord forecast) {
        Project project = ModelRegistry.getProject();
        BasinModel model = forecast == null || project == null ? null : project.getBasinProxy(forecast.getBasinName());
        if (model == null && forecast != null) {
            error("CO_CreateForecastAlternative_Basin", forecast.getName() + ": " + forecast.getBasinName());
        }
        return model;
    }

    /**
     * The rows (element, method, parameter, value) in a table whose value column is edited; the
     * rows as edited on OK, null on Cancel.
     */
    private List<Object[]> edit(String titleKey, List<Object[]> rows) {
        String[] columns = { Messages.getString("ForecastViews_Element"), Messages.getString("ForecastViews_Method"),
                Messages.getString("ForecastViews_Parameter"), Messages.getString("ForecastViews_Value") };
        DefaultTableModel data = new DefaultTableModel(rows.toArray(Object[][]::new), columns) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 3;
            }
        };
        JTable table = new JTable(data);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(520, 240));
        if (JOptionPane.showConfirmDialog(owner, scroll, Messages.getString(titleKey), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        List<Object[]> edited = new ArrayList<>();
        for (int r = 0; r < data.getRowCount(); r++) {
            edited.add(new Object[] { data.getValueAt(r, 0), data.getValueAt(r, 1), data.getValueAt(r, 2), data.getValueAt(r, 3) });
        }
        return edited;
    }

    private void error(String titleKey, String message) {
        JOptionPane.showMessageDialog(owner, message, Messages.getString(titleKey), JOptionPane.ERROR_MESSAGE);
    }
}
