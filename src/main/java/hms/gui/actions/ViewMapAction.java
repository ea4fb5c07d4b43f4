package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.map.MapFrame;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

/**
 * View > Map: opens the map window of the current basin in the desktop, or brings the open one to the front.
 */
public class ViewMapAction extends AbstractAction {

    public ViewMapAction() {
        super(Messages.getString("VM_Map_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel proxy = ModelRegistry.getBasinProxy();
        if (proxy == null) {
            return;
        }
        // The desktop holds one map: an open one is brought to the front instead.
        MapFrame open = Hms.hmsFrame().getActiveMapFrame();
        if (open != null) {
            open.toFront();
            try {
                open.setSelected(true);
            } catch (PropertyVetoException ex) {
                // the map stays open but unselected
            }
            return;
        }
        Hms.hmsFrame().addFrame(new MapFrame(proxy));
    }
}
