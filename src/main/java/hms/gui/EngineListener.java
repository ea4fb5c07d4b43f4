package hms.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Keeps an element editor window in step with the project: when the project closes, the editor
 * closes without applying (its element belongs to the closed project). detach stops listening.
 */
class EngineListener extends ProjectObserver {

    private final Component owner;
    private final ElementEditorFrame editor;

    EngineListener(Component owner, ElementEditorFrame editor, ProjectManager manager) {
        super(manager);
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void onProjectClosed(Project project) {
        SwingUtilities.invokeLater(() -> {
            if (owner.isDisplayable()) {
                editor.close(false);
            }
        });
    }
}
