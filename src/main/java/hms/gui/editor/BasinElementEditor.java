package hms.gui.editor;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Editor of the elements of a basin model, opened from the main window on the elements selected
 * in the map (all elements of the basin when none is selected).
 */
public class BasinElementEditor extends ElementEditor {

    private final Project project;
    private final BasinModel basinModel;
    private final List names;
    private final boolean dialog;
    private final JList elementList;

    public BasinElementEditor(Project project, BasinModel basinModel, List names, boolean dialog) {
        this.project = project;
        this.basinModel = basinModel;
        this.names = new ArrayList(names);
        this.dialog = dialog;
        DefaultListModel model = new DefaultListModel();
        for (Object name : editedNames()) {
            model.addElement(name);
        }
        this.elementList = new JList(model);
        setLayout(new BorderLayout());
        add(new JScrollPane(this.elementList), BorderLayout.CENTER);
    }

    private List editedNames() {
        if (!this.names.isEmpty() || this.basinModel == null) {
            return this.names;
        }
        List all = new ArrayList();
        Basin basin = this.basinModel.getBasin();
        for (BasinElement4 element : basin.getElements()) {
            all.add(element.getName());
        }
        return all;
    }

    public Project getProject() {
        return this.project;
    }

    public boolean isDialog() {
        return this.dialog;
    }

    @Override
    public String getTitle() {
        return this.basinModel == null ? "" : this.basinModel.getName();
    }

    @Override
    public boolean isBasinEditor() {
        return true;
    }

    @Override
    public void save() {
        if (this.basinModel != null) {
            this.basinModel.save();
        }
    }
}
