package hms.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.ElementAdapter;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SnowMethod;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirModelListener;
import hms.model.basin.reservoir.RouteChange;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.ValueObserver;

/**
 * Watches the element of an element editor window: when one of its methods is replaced, the tabs
 * of that method are made again (a subbasin's canopy, snow, loss, transform, baseflow and erosion tabs; a
 * reach's route, channel loss and sediment tabs; a diversion's divert and sediment tabs; a reservoir's
 * route tabs), and a new
 * name shows in the title. detach stops listening.
 */
class ElementListener extends ElementAdapter {

    private final Component owner;
    private final ElementEditorFrame editor;

    /** Hears the element's own changes: a subbasin's snow method chosen anew makes its snow tab again. */
    private final ValueObserver snowWatch;

    /** Hears a reservoir's release rules added or removed: its route tabs are made again, one per rule. */
    private final ReservoirModelListener rules;

    ElementListener(Component owner, ElementEditorFrame editor, BasinElement element) {
        super((BasinElement4) element);
        this.owner = owner;
        this.editor = editor;
        this.rules = !(element instanceof Reservoir reservoir) ? null
                : new ReservoirModelListener(ReservoirModel.of(reservoir)) {
                    @Override
                    public void onRulesChanged(ReleaseRule rule) {
                        later(editor::refreshReservoirRoute);
                    }
                };
        Subbasin2 sub = element instanceof Subbasin2 s ? s : null;
        this.snowWatch = sub == null ? null : new ValueObserver(sub) {
            private SnowMethod snow = sub.getSnowMethod();

            @Override
            public void changed() {
                if (sub.getSnowMethod() != snow) {
                    snow = sub.getSnowMethod();
                    later(editor::refreshInputs);
                }
            }
        };
    }

    @Override
    public void detach() {
        if (snowWatch != null) {
            snowWatch.dispose();
        }
        if (rules != null) {
            rules.detach();
        }
        super.detach();
    }

    @Override
    public void nameChanged(String oldName, String newName) {
        editor.updateTitleLater();
    }

    @Override
    public void griddingModeChanged(GriddingMode griddingMethod) {
        editor.refreshCanopies();
    }

    @Override
    public void lossRateMethodChanged(LossMethodType lossrateMethod) {
        editor.refreshLosses();
    }

    /** The kinematic wave transform splits the canopy, surface and loss tabs in two planes. */
    @Override
    public void transformMethodChanged(TransformMethod transformmeth) {
        editor.refreshCanopies();
        editor.refreshSurfaces();
        editor.refreshLosses();
        editor.refreshRoutes();
    }

    @Override
    public void baseflowMethodChanged(BaseflowMethod bmethod) {
        editor.refreshOutputs();
    }

    @Override
    public void erosionMethodChanged(ErosionMethod erosion) {
        editor.refreshErosion();
    }

    @Override
    public void onRouteMethodChanged(RouteMethod method) {
        later(editor::refreshRouteTabs);
    }

    /** A reservoir's route method was replaced. */
    @Override
    public void routeChanged(RouteChange route) {
        later(editor::refreshReservoirRoute);
    }

    @Override
    public void onLossTypeChanged(ChannelLossGainComponent type) {
        editor.refreshChannelLoss();
    }

    @Override
    public void onSedimentRouteChanged(SedimentRouteMethod method) {
        editor.refreshReachSediment();
    }

    @Override
    public void diverterTypeChanged(DiversionType type) {
        later(editor::refreshDivertTabs);
    }

    @Override
    public void sedimentMethodChanged(SedimentMethod meth) {
        later(editor::refreshDiversionSediment);
    }

    /** Runs a tab change on the event thread while the editor is open. */
    private void later(Runnable change) {
        SwingUtilities.invokeLater(() -> {
            if (owner.isDisplayable()) {
                change.run();
            }
        });
    }
}
