package hms.gui.editor;

import app.basin.lossgw.InfiltrationLossPanel;
import app.canopy.panel.BasinCanopyPanel;
import app.infiltration.panel.LossPanel;
import hms.Messages;
import hms.gui.infiltration.InfiltrationPanel;
import hms.gui.infiltration.SurfaceMethodPanel;
import hms.gui.infiltration.UniformSurfacePanel;
import hms.gui.reservoir.editor.ReservoirEditor;
import hms.gui.reservoir.editor.TailwaterEditor;
import hms.gui.reservoir.guidecurve.GuideCurvePanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.GriddedDeficitConstantInput;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.surface.UniformModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Editor of the elements of a basin model, opened from the main window on the elements selected
 * in the map (all elements of the basin when none is selected). The element chosen in the list
 * is shown in tabs of its kind, in the order of the element editor window: for a subbasin its
 * canopy, surface and loss; for a reservoir its storage, tailwater (main and auxiliary outlet) and
 * guide curve. Each tab writes its edits into the element through its own apply when another
 * element is chosen and when the editor saves.
 */
public class BasinElementEditor extends ElementEditor {

    private final Project project;
    private final BasinModel basinModel;
    /** The open basin, held from the editor's opening until it is disposed. */
    private final Basin basin;
    private final List names;
    private final boolean dialog;
    private final JList elementList;
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
    private final List<Runnable> applies = new ArrayList<>();
    private final List<Runnable> releases = new ArrayList<>();

    public BasinElementEditor(Project project, BasinModel basinModel, List names, boolean dialog) {
        this.project = project;
        this.basinModel = basinModel;
        this.basin = basinModel == null ? null : basinModel.getBasin();
        this.names = new ArrayList(names);
        this.dialog = dialog;
        DefaultListModel model = new DefaultListModel();
        for (Object name : editedNames()) {
            model.addElement(name);
        }
        this.elementList = new JList(model);
        this.elementList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showElement(this.elementList.getSelectedValue());
            }
        });
        setLayout(new BorderLayout());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.elementList), this.tabs),
                BorderLayout.CENTER);
        if (!model.isEmpty()) {
            this.elementList.setSelectedIndex(0);
        }
    }

    /** The tabs of the element shown. */
    public JTabbedPane getTabs() {
        return this.tabs;
    }

    /** Writes the edits of the shown element, then shows the tabs of the named element. */
    private void showElement(Object name) {
        applyTabs();
        this.releases.forEach(Runnable::run);
        this.releases.clear();
        this.applies.clear();
        this.tabs.removeAll();
        BasinElement4 element = name == null || this.basin == null ? null : this.basin.getElement(name.toString());
        if (element != null) {
            addTabs(element, this.basin);
        }
        if (this.tabs.getTabCount() > 0) {
            this.tabs.setSelectedIndex(0);
        }
    }

    /** The tabs of the element's kind, with the panels there are for its methods. */
    private void addTabs(BasinElement4 element, Basin basin) {
        if (element instanceof SubbasinElement sub) {
            for (int canopy = 1; canopy <= 2; canopy++) {
                if ((canopy == 1 ? sub.getFirstCanopy() : sub.getSecondCanopy()) == null) {
                    continue;
                }
                BasinCanopyPanel panel = new BasinCanopyPanel(sub, basin, canopy);
                addTab(Messages.getString(sub.getSecondCanopy() == null ? "ElementSubbasin_Canopy_Tab"
                        : "ElementSubbasin_Canopy_Tab" + canopy), panel, panel::commit, panel::cleanup);
            }
            InfiltrationPanel surface = null;
            if (sub.getSurfaceMethod() == SurfaceMethod.SIMPLE) {
                // the same method hands back the subbasin's own surface component
                surface = new SurfaceMethodPanel(new SurfaceMethodModel(
                        (SurfaceParameters) sub.setSurfaceMethod(SurfaceMethod.SIMPLE), sub));
            } else if (sub.getSurfaceMethod() == SurfaceMethod.GRIDDED_SIMPLE) {
                surface = new UniformSurfacePanel(new UniformModel(sub));
            }
            if (surface != null) {
                addRows(Messages.getString("ElementSubbasin_Surface_Tab"), surface::getComponents,
                        surface::addListener, surface::apply, surface::dispose);
            }
            if (sub.getLossRateMethod() == LossMethodType.GREEN_AMPT) {
                InfiltrationLossPanel loss = new InfiltrationLossPanel(sub.getLossComponent());
                addRows(Messages.getString("ElementSubbasin_Loss_Tab"), loss::getRowComponents,
                        loss::addPropertyChangeListener, loss::commit, loss::detach);
            } else if (sub.getLossRateMethod() == LossMethodType.GRIDDED_DEFICIT_CONSTANT) {
                LossPanel loss = new LossPanel(new GriddedDeficitConstantInput(sub));
                addRows(Messages.getString("ElementSubbasin_Loss_Tab"), loss::getEditorComponents,
                        loss::addPropertyChangeListener, loss::apply, loss::dispose);
            }
        } else if (element instanceof Reservoir reservoir) {
            ReservoirEditor storage = new ReservoirEditor(new ReservoirStorage(reservoir));
            addRows(Messages.getString("ElementReservoir_Tab"), storage::getComponents,
                    storage::addRefreshListener, storage::apply, () -> { });
            ReservoirBasin outlets = ReservoirBasin.of(reservoir);
            TailwaterEditor main = new TailwaterEditor(outlets, true);
            TailwaterEditor aux = new TailwaterEditor(outlets, false);
            addRows(Messages.getString("ElementReservoir_Tailwater_Tab"),
                    () -> Stream.concat(Stream.of(main.getComponents()), Stream.of(aux.getComponents()))
                            .toArray(Component[]::new),
                    l -> { main.addRefreshListener(l); aux.addRefreshListener(l); },
                    () -> { main.apply(); aux.apply(); }, () -> { });
            GuideCurvePanel guideCurve = new GuideCurvePanel(ReservoirModel.of(reservoir));
            addRows(Messages.getString("ElementReservoir_GuideCurve_Tab"), guideCurve::getComponents,
                    guideCurve::addPropertyChangeListener, guideCurve::apply, guideCurve::dispose);
        }
    }

    private void addTab(String title, Component panel, Runnable apply, Runnable release) {
        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.tabs.addTab(title, null, scroll, null);
        this.applies.add(apply);
        this.releases.add(release);
    }

    /**
     * A tab of a panel that hands over rows of three components (label, field, filler), laid out
     * again when the panel asks for a refresh.
     */
    private void addRows(String title, Supplier<Component[]> rows, Consumer<PropertyChangeListener> refresh,
            Runnable apply, Runnable release) {
        JPanel panel = new JPanel(new GridBagLayout());
        Runnable layout = () -> {
            panel.removeAll();
            Component[] components = rows.get();
            GridBagConstraints gc = new GridBagConstraints();
            gc.insets = new Insets(2, 4, 2, 4);
            gc.anchor = GridBagConstraints.NORTHWEST;
            for (int i = 0; i < components.length; i++) {
                gc.gridx = i % 3;
                gc.gridy = i / 3;
                gc.weightx = gc.gridx == 1 ? 1.0 : 0.0;
                gc.fill = gc.gridx == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
                gc.weighty = i >= components.length - 3 ? 1.0 : 0.0;
                panel.add(components[i], gc);
            }
            panel.revalidate();
            panel.repaint();
        };
        layout.run();
        refresh.accept(e -> layout.run());
        addTab(title, panel, apply, release);
    }

    private void applyTabs() {
        this.applies.forEach(Runnable::run);
    }

    private List editedNames() {
        if (!this.names.isEmpty() || this.basinModel == null) {
            return this.names;
        }
        List all = new ArrayList();
        for (BasinElement4 element : this.basin.getElements()) {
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
        applyTabs();
        if (this.basinModel != null) {
            this.basinModel.save();
        }
    }

    @Override
    public void dispose() {
        this.releases.forEach(Runnable::run);
        this.releases.clear();
        this.applies.clear();
        if (this.basinModel != null) {
            this.basinModel.release();
        }
        super.dispose();
    }
}
