package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;

import javax.swing.SwingUtilities;

/** Closes the element editor when its project closes or another project becomes current. */
class EngineListener extends ProjectManagerAdapter {

    private final ElementEditorFrame editor;

    EngineListener(ElementEditorFrame owner, ElementEditorFrame editor, ProjectManager engine) {
        super(engine);
        this.editor = editor;
    }

    @Override
    public void projectClosed(Project p) {
        closeLater();
    }

    @Override
    public void projectOpened(Project p) {
        closeLater();
    }

    private void closeLater() {
        SwingUtilities.invokeLater(() -> {
            if (editor.tabs != null) {
                editor.close(false);
            }
        });
    }
}
