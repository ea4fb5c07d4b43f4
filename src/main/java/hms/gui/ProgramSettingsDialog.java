package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.fileutil.TaskExecutor;
import hms.model.ProgramSettings;
import hms.tasks.ProgramSettingsTask;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Tools > Program Settings: the program settings the program reads (default project directory,
 * element editors in the dialog manager or as a dialog, confirmation of a cut, compute option,
 * gridded output, decimals shown) shown from the engine's; OK gives the edited copy to the engine
 * (ProgramSettingsTask), which takes its values and tells its listeners.
 */
public class ProgramSettingsDialog extends BaseDialog {
	private final JTextField directory = new JTextField(30);
	private final JCheckBox dialogManager = new JCheckBox(Messages.getString("TM_Settings_DialogManager"));
	private final JCheckBox editorDialog = new JCheckBox(Messages.getString("TM_Settings_EditorDialog"));
	private final JCheckBox cutConfirmation = new JCheckBox(Messages.getString("TM_Settings_CutConfirmation"));
	private final JCheckBox computeOption = new JCheckBox(Messages.getString("TM_Settings_ComputeOption"));
	private final JCheckBox gridded = new JCheckBox(Messages.getString("TM_Settings_Gridded"));
	private final JSpinner decimals = new JSpinner(new SpinnerNumberModel(2, 0, 9, 1));
	private Future<?> applied;

	public ProgramSettingsDialog(Frame owner) {
		super(owner);
		setTitle(Messages.getString("TM_Settings_L"));
		setModal(false);
		ProgramSettings settings = Hms.hmsEngine().programSettings();
		directory.setText(settings.getDefaultDirectory());
		dialogManager.setSelected(settings.isDialogManagerEnabled());
		editorDialog.setSelected(settings.isEditorDialogPreferred());
		cutConfirmation.setSelected(settings.isCutConfirmationEnabled());
		computeOption.setSelected(settings.isComputeOption());
		gridded.setSelected(settings.isGridded());
		decimals.setValue(settings.getDecimals());

		JPanel fields = new JPanel(new GridLayout(0, 1, 0, 4));
		JPanel dir = new JPanel(new BorderLayout(6, 0));
		dir.add(new JLabel(Messages.getString("TM_Settings_DefaultDirectory")), BorderLayout.WEST);
		dir.add(directory, BorderLayout.CENTER);
		fields.add(dir);
		fields.add(dialogManager);
		fields.add(editorDialog);
		fields.add(cutConfirmation);
		fields.add(computeOption);
		fields.add(gridded);
		JPanel dec = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dec.add(new JLabel(Messages.getString("TM_Settings_Decimals") + " "));
		dec.add(decimals);
		fields.add(dec);

		JButton ok = new JButton(Messages.getString("Global_OK"));
		ok.addActionListener(e -> apply());
		JButton cancel = new JButton(Messages.getString("Global_Cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel root = new JPanel(new BorderLayout(6, 6));
		root.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		root.add(fields, BorderLayout.CENTER);
		root.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(root);
		pack();
		setLocationRelativeTo(owner);
	}

	/** The edited values go to the engine away from the event thread; the dialog closes. */
	private void apply() {
		ProgramSettings edited = new ProgramSettings(
				Preferences.userNodeForPackage(ProgramSettingsDialog.class).node("programSettingsDialog"));
		edited.setDefaultDirectory(directory.getText().trim());
		edited.setDialogManagerEnabled(dialogManager.isSelected());
		edited.setEditorDialogPreferred(editorDialog.isSelected());
		edited.setCutConfirmationEnabled(cutConfirmation.isSelected());
		edited.setComputeOption(computeOption.isSelected());
		edited.setGridded(gridded.isSelected());
		edited.setDecimals((Integer) decimals.getValue());
		applied = TaskExecutor.submitSingle(new ProgramSettingsTask(edited));
		dispose();
	}

	/** The apply given to the engine by OK; null before. */
	Future<?> applied() {
		return applied;
	}
}
