package hms.gui.reservoir.element;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.Editable;
import hms.gui.binding.StageGageBinding;
import hms.gui.combo.StageGageSelector;
import hms.gui.reservoir.editor.ReservoirEditor;
import hms.gui.reservoir.editor.TailwaterEditor;
import hms.gui.reservoir.guidecurve.GuideCurvePanel;
import hms.gui.widgets.LabeledField;
import hms.Messages;
import hms.model.basin.Reservoir;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.GageType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a reservoir element's route method in the reservoir tab (ReservoirElementPanel):
 * made for the element's route (create), laid out three components a row under the route method
 * row, applied with the tab. A change of the rows' layout reaches the tab's listeners.
 */
public abstract class RouteEditor implements ComponentEditor, Editable, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** Handed to the sections of the editor: a change of theirs is the editor's. */
    protected final PropertyChangeListener changeListener = e -> notifyChanged();

    /**
     * The editor of the element's route: a controlled-outflow or rule-based route edits its outlets
     * and options with its pool rows (ElementReservoirEditor); otherwise the basin's reservoir (002 Reservoir)
     * edits its storage, tailwater and guide curve, which its route computes by (a specified
     * outflow route also its outflow gage); an element without them has no rows.
     */
    public static RouteEditor create(ReservoirElement element) {
        if (element.getRouteElement() instanceof ControlledOutflowRoute) {
            return new ElementReservoirEditor(element);
        }
        if (element instanceof Reservoir reservoir) {
            return new Storage(reservoir);
        }
        return new RouteEditor() {
        };
    }

    /** The rows of the editor changed: the tab lays them out again. */
    protected void notifyChanged() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** The rows keep what was typed in them until applied; a new layout does not reload them. */
    @Override
    public void reset() {
    }

    @Override
    public void dispose() {
    }

    /** The storage (with initial condition), main and auxiliary tailwater and guide curve rows. */
    private static final class Storage extends RouteEditor {
        private final ReservoirEditor storage;
        private final TailwaterEditor main;
        private final TailwaterEditor aux;
        private final GuideCurvePanel guideCurve;
        /** The outflow gage row of a specified outflow route; null for the other methods. */
        private final SpecifiedOutflowRoute specified;
        private final StageGageSelector outflowGage;
        private final Component[] outflowGageRow;

        Storage(Reservoir reservoir) {
            specified = reservoir.getRouteElement() instanceof SpecifiedOutflowRoute route ? route : null;
            outflowGage = new StageGageSelector(GageType.FLOW_GAGE);
            outflowGage.setValue(specified == null ? null : specified.getOutflowGage());
            LabeledField label = new LabeledField(Messages.getString("ElementReservoir_OutflowGage_L"), true);
            outflowGageRow = new Component[] {label, outflowGage, new StageGageBinding(outflowGage)};
            storage = new ReservoirEditor(new ReservoirStorage(reservoir));
            ReservoirBasin outlets = ReservoirBasin.of(reservoir);
            main = new TailwaterEditor(outlets, true);
            aux = new TailwaterEditor(outlets, false);
            guideCurve = new GuideCurvePanel(ReservoirModel.of(reservoir));
            storage.addRefreshListener(changeListener);
            main.addRefreshListener(changeListener);
            aux.addRefreshListener(changeListener);
            guideCurve.addPropertyChangeListener(changeListener);
        }

        @Override
        public Component[] getRowComponents() {
            List<Component> rows = new ArrayList<>(List.of(storage.getComponents()));
            if (specified != null) {
                rows.addAll(List.of(outflowGageRow));
            }
            rows.addAll(List.of(main.getComponents()));
            rows.addAll(List.of(aux.getComponents()));
            rows.addAll(List.of(guideCurve.getComponents()));
            return rows.toArray(Component[]::new);
        }

        @Override
        public boolean isModified() {
            return storage.isModified() || main.isModified() || aux.isModified() || guideCurve.isModified()
                    || specified != null && outflowGage.isModified();
        }

        @Override
        public void apply() {
            storage.apply();
            main.apply();
            aux.apply();
            guideCurve.apply();
            if (specified != null) {
                String gage = outflowGage.getSelectedValue();
                specified.setOutflowGage(gage == null ? "" : gage);
            }
        }

        @Override
        public void dispose() {
            guideCurve.removePropertyChangeListener(changeListener);
            guideCurve.dispose();
        }
    }
}
