/*
 * Menu action that switches the active map panel to the split tool when MapTools allows a split.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.map.MapView;
import hms.map.SplitMapTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SplitElementAction extends AbstractAction {

    /**
     * Constructs an <code>SplitElementAction</code>.
     */
    SplitElementAction() {
        super(Messages.get("GS_Split_L"), IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // When canSplit is false, the map keeps its current tool and no message is shown.
        if (MapTools.canSplit()) {
            MapView mapPanel = Hms.hmsFrame().getActiveMapPanel();
            // A new SplitMapTool is created each time the action fires.
            mapPanel.setTool(new SplitMapTool());
        }
    }
}
