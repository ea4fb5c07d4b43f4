package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.gui.basin.erosion.ErosionEditorPanel;
import hms.gui.basin.editor.reach.ReachSedimentPanel;
import hms.gui.reservoir.editor.SedMethodPanel;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin2;
import hms.model.basin.Reach;
import hms.model.basin.ReservoirElement;

public interface SedimentElementPanel extends ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {
    /**
     * Picks the sediment editor by element type, checking Reach, Subbasin2, then
     * ReservoirElement. Any other type throws IllegalArgumentException. A null element throws
     * NullPointerException from getClass while the message is built.
     */
    static SedimentElementPanel createElementPanel(BasinElement2 element) {
        if (element instanceof Reach reach) {
            return new ReachSedimentPanel(reach);
        }
        if (element instanceof Subbasin2 basin) {
            return new ErosionEditorPanel(basin);
        }
        if (element instanceof ReservoirElement reservoir) {
            return new SedMethodPanel(reservoir);
        }
        throw new IllegalArgumentException("Unsupported element class for sediment components: " + element.getClass());
    }
}
