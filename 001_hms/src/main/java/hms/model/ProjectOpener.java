/*
 * Decides whether a project file may be opened. It reads the Version entry from the file and
 * compares it with the application's version. A file that can't be read is reported and refused.
 * For an unknown or older version it asks the user
 * whether to convert, and it refuses a newer version with an error dialog. Once the version is
 * accepted, the project is loaded on a worker thread. If the registry then reports DSS file names
 * for the project whose files are not there, a data source dialog is prepared on the event thread. The declined and
 * incompatible flags record why an open returned false, and every call resets them.
 */
package hms.model;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.VersionInfo;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.dialogs.datasource.DataSourceFilter;
import hms.model.data.ModelRegistry;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.tasks.OpenProjectTask;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Checks the version of a project file and notifies the user.
 */
public class ProjectOpener
{
	private static final Logger LOGGER = Logger.getLogger(ProjectOpener.class.getName());
	/**
	 * Set when the user cancels a conversion prompt; callers read it through isDeclined after an
	 * open returns false.
	 */
	private boolean declined;
	/**
	 * Set only when the file's version is newer than the application's.
	 */
	private boolean incompatible;

	public boolean openProject(Window owner, final String projectPath)
	{
		// Both flags are cleared first, so they describe only this call.
		this.setDeclined(false);
		this.setIncompatible(false);
		// An empty path returns false without any prompt and leaves both flags false.
		if (projectPath.length() > 0)
		{
			boolean useMessages = checkVersion(owner, projectPath);
			if (useMessages)
			{
				this.validateDataSources(projectPath, false);
				// True is returned once the version is accepted, even if the load that follows
				// fails.
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows the same steps as openProject, except that showDialog is passed on to
	 * validateDataSources.
	 */
	public boolean openProjectWithFlag(Window owner, final String projectPath, boolean showDialog)
	{
		this.setDeclined(false);
		this.setIncompatible(false);
		if (projectPath.length() > 0)
		{
			boolean useMessages = checkVersion(owner, projectPath);
			if (useMessages)
			{
				this.validateDataSources(projectPath, showDialog);
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the project's version with the current version. Older versions are
	 * candidates for conversion.
	 *
	 * @return whether the project version is acceptable.
	 */
	private boolean checkVersion(Window owner, final String pathName)
	{
		boolean reply = false;
		File modelFile = new File(pathName);
        String ver1 = readVersion(modelFile);
		String ver2 = VersionInfo.getVersion(2);
		// A file that could not be read was reported and is not opened.
		if (ver1 == null)
		{
			return false;
		}
		// An empty version comes from a file with no Version entry. It is treated as unknown and
		// offered for conversion.
		if (ver1.length() == 0)
		{
			Object[] args = new Object[] {ver2};
			String msg = MessageFormat.format(
					Messages.get("ProjectOpener_UnknownVersion"), args);
			Object[] options = {Messages.get("ProjectOpener_ConvertButton"),
					Messages.get("ProjectOpener_CancelButton")};
			// Cancel, options[1], is the initial choice, so the dialog opens with Cancel selected.
			JOptionPane jop = new JOptionPane(msg,
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
					null, options, options[1]);
			JDialog dualPaneDialog = jop.createDialog(owner, Messages.get(
					"ProjectOpener_ConvertProjectTitle"));
			dualPaneDialog.setAlwaysOnTop(false);
			dualPaneDialog.setAlwaysOnTop(true);
			// The task is queued before setVisible, which blocks while this modal dialog is open.
			// The task therefore runs on the event thread while the dialog is showing.
			SwingUtilities.invokeLater(new ConvertDialogTask(this, dualPaneDialog));
			dualPaneDialog.setVisible(true);
			dualPaneDialog.toFront();
			Object returnVal = jop.getValue();
			// getValue returns the chosen option object itself, so identity with options[0] means
			// Convert. Closing the window yields some other value, which counts as a refusal.
			reply = returnVal == options[0]; // "Convert"
			if (!reply)
			{
				setDeclined(true);
				ErrorProcessor.notifyError(16001, new Object[0],
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		else
		{
			// A negative result means older, 0 means the same and a positive result means newer;
			// only an equal version opens without a prompt.
			int comp = compareVersions(ver1, ver2);
			if (comp < 0)
			{
				// Project is older than current version:
				Object[] args = new Object[] {ver1, ver2};
				String msg = MessageFormat.format(
						Messages.get("ProjectOpener_OlderVersion"), args);
				Object[] options = {Messages.get("ProjectOpener_ConvertButton"),
						Messages.get("ProjectOpener_CancelButton")};
				JOptionPane jop = new JOptionPane(msg,
						JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
						null, options, options[1]);
				JDialog dualPaneDialog = jop.createDialog(owner, Messages.get(
						"ProjectOpener_ConvertProjectTitle"));
				dualPaneDialog.setAlwaysOnTop(false);
				dualPaneDialog.setAlwaysOnTop(true);
				SwingUtilities.invokeLater(new OlderVersionDialogTask(this, dualPaneDialog));
				dualPaneDialog.setVisible(true);
				dualPaneDialog.toFront();
				Object returnVal = jop.getValue();
				reply = returnVal == options[0]; // "Convert"
				if (!reply)
				{
					setDeclined(true);
					ErrorProcessor.notifyError(16001, new Object[0],
						ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			}
			else if (comp == 0)
				reply = true;
			else if (comp > 0)
			{
				// The file is incompatible: it is from a newer version.
				Object[] args = new Object[] {ver1, ver2};
				String msg = MessageFormat.format(
						Messages.get("ProjectOpener_NewerVersion"), args);
				JOptionPane jop = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE);
				JDialog dualPaneDialog = jop.createDialog(owner, Messages.get(
							"ProjectOpener_IncompatibleProjectTitle"));
				dualPaneDialog.setAlwaysOnTop(false);
				dualPaneDialog.setAlwaysOnTop(true);
				SwingUtilities.invokeLater(new NewerVersionDialogTask(this, dualPaneDialog));
				dualPaneDialog.setVisible(true);
				dualPaneDialog.toFront();
				// A newer file is never opened. The dialog only informs the user, and this branch
				// always returns false.
				reply = false;
				setIncompatible(true);
                Object[] versions = new Object[]{ver1, ver2};
                ErrorProcessor.notifyError(16002, versions,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		return reply;
	}

	/**
	 * Loads the project file and, when the registry reports entries for the loaded
	 * project, prepares a dialog about missing data sources.
	 *
	 * @param filePath the project file.
	 * @param showDialog not consulted.
	 */
	private void validateDataSources(final String filePath, boolean showDialog)
	{
		File projFile = new File(filePath);
		HashMap fileList = new HashMap<>();
		// The task runs on a single worker thread, but get blocks, so this method still waits for
		// the task to finish.
		OpenProjectTask copy = new OpenProjectTask(projFile, fileList);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Integer> result = executor.submit(copy);
		executor.shutdown();
		try
		{
			Integer num = result.get();
			if (num != 0)
			{
				// Loading failed:
				return;
			}
			// The loaded project is read back from ModelRegistry rather than from the task. If
			// none is registered, there is nothing to check.
			Project project = ModelRegistry.getProject();
			if (project == null)
			{
				return;
			}
			// A DSS file name for the project's name and directory whose file is not there
			// triggers the missing data source dialog; the project's own store is made when first
			// written.
			File store = new File(project.projectDSSFileName()).getAbsoluteFile();
			if (ModelRegistry.collectDssFileNames(project.name(), project.projectDirectory()).stream()
				.map(n -> new File(DataTimeUtil.resolvePath(project.projectDirectory(), n)).getAbsoluteFile())
				.anyMatch(f -> !f.exists() && !f.equals(store)))
			{
				// Swing components are built on the event dispatch thread, hence invokeLater.
				SwingUtilities.invokeLater(() ->
				{
					DataSourceDialog dialog = new DataSourceDialog(ModelRegistry.getProject());
					dialog.applyFilter(new DataSourceFilter());
					dialog.setTitle(Messages.get("DataSourceMissingTitle"));
				});
			}
		}
		catch (InterruptedException | ExecutionException ex)
		{
			// An interruption or a failure inside the task is only logged, and openProject still
			// returns true.
			LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	/**
	 * Parses the given model file to extract the value of version.
	 *
	 * @param projFile the model file.
	 *
	 * @return the version from the model file, the empty string, or null when it can't be read.
	 */
	private String readVersion(final File projFile)
	{
		String version = "";
		try (BufferedReader br = new BufferedReader(new FileReader(projFile)))
		{
			List<PropertyEntry> entries = new ArrayList<>();
			// Only the first entry whose key is Version, in any letter case, is used.
			int numEntries = DataTimeUtil.readEntries(br, entries, false, false);
			if (numEntries > 0)
			{
				for (PropertyEntry prop : entries)
				{
					if (prop.key.equalsIgnoreCase("Version"))
					{
						version = prop.value;
						break;
					}
				}
			}
		}
		catch (IOException ioe)
		{
			// A read failure (the file is not found) is shown with its message and yields null,
			// which checkVersion refuses.
			LOGGER.log(Level.WARNING, ioe, ioe::getMessage);
			ErrorProcessor.notifyError(ioe.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
			return null;
		}
		return version;
	}

	/**
	 *
	 * @param fileVersion the version recorded in the project file.
	 * @param softwareVersion the current app version.
	 * @return a positive value if fileVersion is more recent than software; 0 if they are the same;
	 * a negative value if fileVersion is older than software.
	 */
	private static int compareVersions(final String fileVersion, final String softwareVersion)
	{
		// Only the first two dot-separated parts count, so 4.10.1 and 4.10.2 compare as equal.
		String[] pieces1 = fileVersion.split("\\.");
		String[] pieces2 = softwareVersion.split("\\.");
		String ver1 = pieces1[0];
		String ver2 = pieces2[0];
		// Left-padding with spaces makes the string comparison act numerically for digit strings.
		// For example, 9 against 10 becomes " 9" against "10", and the space sorts before "1",
		// giving a negative result. Unpadded, "9" would sort after "10".
		while (ver1.length() < ver2.length())
			ver1 = " " + ver1;
		while (ver2.length() < ver1.length())
			ver2 = " " + ver2;
		int comp = ver1.compareTo(ver2);
		if (comp == 0)
		{
			// Compare on base of minor releases:
			ver1 = pieces1.length > 1 ? pieces1[1] : "";
			ver2 = pieces2[1];
			while (ver1.length() < ver2.length())
				ver1 = " " + ver1;
			while (ver2.length() < ver1.length())
				ver2 = " " + ver2;
			comp = ver1.compareTo(ver2);
		}
		return comp;
	}

	private void setDeclined(boolean declined)
	{
		this.declined = declined;
	}

	public boolean isDeclined()
	{
		return declined;
	}

	private void setIncompatible(boolean incompatible)
	{
		this.incompatible = incompatible;
	}

	public boolean isIncompatible()
	{
		return incompatible;
	}
}
