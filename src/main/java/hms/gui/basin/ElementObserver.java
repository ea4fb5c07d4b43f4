package hms.gui.basin;

import hms.model.basin.Reach;

import javax.swing.SwingUtilities;

/** Shows the new name of the kinematic wave panel's reach when the reach is renamed. */
class ElementObserver extends hms.model.basin.BasinListener {

    private final KinematicReachPanel panel;
    private final Reach reach;

    ElementObserver(KinematicReachPanel owner, KinematicReachPanel panel, Reach reach) {
        super(reach.getNetwork());
        this.panel = panel;
        this.reach = reach;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        if (newName != null && newName.equals(reach.getName())) {
            SwingUtilities.invokeLater(new TextUpdater(panel, newName));
        }
    }
}
