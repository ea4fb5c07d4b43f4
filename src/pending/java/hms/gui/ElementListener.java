package hms.gui;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.Diversion;
import hms.model.basin.Reach;
import hms.model.basin.Source;
import hms.model.basin.Subbasin2;

import java.util.Objects;

/**
 * The element editor's listener on its element: when a method of the element is changed (in the
 * element's main tab or a change-method dialog) the tabs of that method are made again for the new
 * method; any other change of the element loads the tabs again from it.
 */
class ElementListener extends hms.model.basin.BasinListener {

    private final ElementEditorFrame editor;
    private final BasinElement element;
    private Object[] methods;

    ElementListener(ElementEditorFrame owner, ElementEditorFrame editor, BasinElement element) {
        super(((BasinElement4) element).getNetwork());
        this.editor = editor;
        this.element = element;
        this.methods = methodsOf(element);
    }

    /** The methods of the element that choose its tabs, in the order of the refreshes below. */
    static Object[] methodsOf(BasinElement element) {
        if (element instanceof Subbasin2 sub) {
            return new Object[] { sub.getCanopyMethod(), sub.getSnowMethod(), sub.getSurfaceMethod(),
                    sub.getLossRateMethod(), sub.getTransformMethod(), sub.getBaseflowMethod(),
                    sub.isComputeSedimentEnabled() ? sub.getErosionMethod() : null };
        } else if (element instanceof Reach reach) {
            return new Object[] { reach.getRouteMethod(), reach.getLossType(),
                    reach.isSedimentEnabled() ? reach.getSedimentRouteMethod() : null };
        } else if (element instanceof Source source) {
            return new Object[] { source.getInflowMethod(), source.getSedimentMethod() == null ? null
                    : source.getSedimentMethod().getType() };
        } else if (element instanceof Diversion diversion) {
            return new Object[] { diversion.findComputationAncestor(), diversion.enableRouting() == null ? null
                    : diversion.enableRouting().getType() };
        }
        return new Object[0];
    }

    @Override
    public void basinChanged() {
        if (editor.tabs == null) {
            return;
        }
        Object[] now = methodsOf(element);
        Object[] before = methods;
        methods = now;
        if (element instanceof Subbasin2) {
            Runnable[] refreshes = { editor::refreshCanopies, editor::refreshOutputs, editor::refreshSurfaces,
                    editor::refreshLosses, editor::refreshRoutes, editor::refreshInputs, editor::refreshErosion };
            run(before, now, refreshes);
        } else if (element instanceof Reach) {
            run(before, now, new Runnable[] { () -> javax.swing.SwingUtilities.invokeLater(editor::refreshRouteTabs),
                    editor::refreshChannelLoss, editor::refreshReachSediment });
        } else if (element instanceof Source) {
            run(before, now, new Runnable[] { () -> javax.swing.SwingUtilities.invokeLater(editor::refreshSourceInflow),
                    () -> javax.swing.SwingUtilities.invokeLater(editor::refreshSourceSediment) });
        } else if (element instanceof Diversion) {
            run(before, now, new Runnable[] { () -> javax.swing.SwingUtilities.invokeLater(editor::refreshDivertTabs),
                    () -> javax.swing.SwingUtilities.invokeLater(editor::refreshDiversionSediment) });
        }
        editor.refreshLater();
    }

    private static void run(Object[] before, Object[] now, Runnable[] refreshes) {
        for (int i = 0; i < refreshes.length; i++) {
            if (!Objects.equals(before[i], now[i])) {
                refreshes[i].run();
            }
        }
    }
}
