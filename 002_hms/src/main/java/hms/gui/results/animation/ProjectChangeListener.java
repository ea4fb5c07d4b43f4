/*
 * Registers with the engine as a project observer when it is built. On each project open or close,
 * it queues refreshManagers on the event dispatch thread and asks the toolbar for a deferred
 * refresh. Opening and closing are handled the same way, and the Project argument is not used.
 */
package hms.gui.results.animation;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

class ProjectChangeListener extends ProjectObserver {
    final AnimationToolbar owner;

    public ProjectChangeListener(AnimationToolbar owner) {
        super(Hms.hmsEngine());
        this.owner = owner;
    }

    @Override
    public void onProjectOpened(Project project) {
        final AnimationToolbar owner2 = this.owner;
        SwingUtilities.invokeLater(() -> owner2.refreshManagers());
        this.owner.refreshLater();
    }

    @Override
    public void onProjectClosed(Project project) {
        final AnimationToolbar owner2 = this.owner;
        SwingUtilities.invokeLater(() -> owner2.refreshManagers());
        this.owner.refreshLater();
    }
}
