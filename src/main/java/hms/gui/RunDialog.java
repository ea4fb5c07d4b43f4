package hms.gui;

import hms.Messages;
import hms.copy.CountTask;
import hms.ObjectType;
import hms.fileutil.TaskExecutor;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.element.Snapshot;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The settings of one simulation run (RunDialogTask opens it): its description and the basin
 * model, met model and control specification it computes with, the snapshot whose state it starts
 * from and the snapshot it takes at its end. OK applies them to the run; Run
 * applies them and computes the run in the background (RunDialogTask disables it when the run
 * cannot compute).
 */
public class RunDialog extends BaseDialog {
    private final transient Run run;
    private final transient MainFrame frame;
    private final JTextField description = new JTextField(24);
    protected final JComboBox<String> basin = new JComboBox<>();
    protected final JComboBox<String> met = new JComboBox<>();
    private final JComboBox<String> control = new JComboBox<>();
    private final JTextField saveState = new JTextField(24);
    private final JComboBox<String> startState = new JComboBox<>();
    private final JButton runButton = new JButton(Messages.get("RunDialog_Run"));

    /**
     * @param owner The frame that owns the dialog.
     * @param run The run whose settings are shown.
     * @param frame The main window.
     */
    public RunDialog(Frame owner, Run run, MainFrame frame) {
        super(owner);
        this.run = run;
        this.frame = frame;
        buildControls();
    }

    public RunDialog(Run run) {
        super();
        this.run = run;
        this.frame = null;
        buildControls();
    }

    private void buildControls() {
        buildControlsInit();
        setTitle(Messages.get("RunDialog_Title") + (run == null ? "" : " [" + run.getName() + "]"));
        Project project = ModelRegistry.getProject();
        fill(basin, ComponentManagerDialog.componentNames(project, ObjectType.BASIN), run == null ? "" : run.getBasinName());
        fill(met, ComponentManagerDialog.componentNames(project, ObjectType.MET), run == null ? "" : run.getMetName());
        fill(control, ComponentManagerDialog.componentNames(project, ObjectType.CONTROL), run == null ? "" : run.getControlName());
        description.setText(run == null ? "" : run.getDescription());
        List<String> snapshots = new ArrayList<>();
        if (project != null) {
            for (Object snapshot : project.snapshotAlbum().getSnapshots()) {
                snapshots.add(((Snapshot) snapshot).getName());
            }
        }
        fill(startState, snapshots, run == null ? "" : run.getStartState());
        saveState.setText(run == null ? "" : run.getSaveState());

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel(Messages.get("RunDialog_Description")));
        fields.add(description);
        fields.add(new JLabel(Messages.get("RunDialog_Basin")));
        fields.add(basin);
        fields.add(new JLabel(Messages.get("RunDialog_Met")));
        fields.add(met);
        addWindowFields(fields);
        fields.add(new JLabel(Messages.get("RunDialog_StartState")));
        fields.add(startState);
        fields.add(new JLabel(Messages.get("RunDialog_SaveState")));
        fields.add(saveState);
        getContentPane().add(fields, BorderLayout.CENTER);

        JButton ok = new JButton(Messages.get("RunDialog_OK"));
        ok.addActionListener(e -> {
            String invalid = checkSettings();
            if (invalid != null) {
                JOptionPane.showMessageDialog(this, Messages.get(invalid), getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            applySettings();
            closeDialog();
        });
        runButton.addActionListener(e -> {
            applySettings();
            if (target() != null) {
                TaskExecutor.submitSingle(new CountTask(ModelRegistry.getProject(), target().getName(), computeKind()));
            }
        });
        JButton close = new JButton(Messages.get("RunDialog_Close"));
        close.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(runButton);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** The rows of the time window the compute covers: a run's control specification. */
    protected void addWindowFields(JPanel fields) {
        fields.add(new JLabel(Messages.get("RunDialog_Control")));
        fields.add(control);
    }

    /** The message key of why OK cannot apply the settings shown; null when it can. */
    protected String checkSettings() {
        return null;
    }

    private static void fill(JComboBox<String> combo, List<String> names, String selected) {
        combo.addItem("");
        names.forEach(combo::addItem);
        combo.setSelectedItem(selected);
    }

    /** The run the settings go to; null when there is none. */
    protected Run target() {
        return run;
    }

    /** What CountTask computes: 0, a simulation run. */
    protected int computeKind() {
        return 0;
    }

    /** Gives the run the settings shown. */
    public void applySettings() {
        Run target = target();
        if (target == null) {
            return;
        }
        target.setDescription(description.getText());
        target.setBasinName((String) basin.getSelectedItem());
        target.setMetName((String) met.getSelectedItem());
        target.setControlName((String) control.getSelectedItem());
        target.setStartState((String) startState.getSelectedItem());
        target.setSaveState(saveState.getText());
        if (frame != null) {
            // a hypothetical storm's met model lists the subbasins of the run's basin
            frame.getExplorer().syncMetWatches();
        }
    }

    /** Shows the dialog. */
    public void showDialog() {
        setVisible(true);
    }

    /** The run cannot compute: its Run button is turned off. */
    public void disableRun() {
        SwingUtilities.invokeLater(() -> runButton.setEnabled(false));
    }
}
