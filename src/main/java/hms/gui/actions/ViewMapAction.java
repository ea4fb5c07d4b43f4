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
 * View > Map: opens the map window of the current basin in the desktop (closing another basin's), or brings
 * the basin's open one to the front.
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
        // The desktop holds one map: an open one of the basin is brought to the front instead, one
        // of another basin is closed for it.
        MapFrame open = Hms.hmsFrame().getActiveMapFrame();
        if (open != null && open.getBasinProxy() != null && !proxy.getName().equals(open.getBasinProxy().getName())) {
            open.dispose();
            open = null;
        }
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
