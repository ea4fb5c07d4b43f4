package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.util.ColumnFlowLayout;
import hms.gui.widgets.ExtensionFileFilter;
import hms.gui.components.PathTextField;
import hms.gui.components.table.BasinTable;
import hms.gui.components.table.CenteredCellRenderer;
import hms.gui.components.table.DataTableModel;
import hms.gui.components.table.WizardListener;
import hms.geometry.GeometryMetadata;
import hms.geometry.GeometryModel;
import hms.geometry.ParameterSet;
import hms.geometry.hdf.GeometryReader;
import hms.geometry.hdf.SubbasinReader;
import hms.map.MapView;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.Basin;
import hms.model.basin.BasinNameComparator;
import hms.model.basin.BasinModel;
import hms.model.basin.GageLink;
import hms.model.basin.SubbasinElement;
import hms.model.basin.link.ElementLink;
import hms.model.basin.link.ElementLinkage;
import hms.model.basin.link.TwoDLinkage;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDModel;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.model.data.TextLimits;
import hms.model.element.ElementType;
import hms.util.DataTimeUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Four-card wizard that imports a 2D area mesh from an HDF file into a subbasin. The user picks
 * the file, then a basin with a defined projection, then a subbasin, then a 2D area. The subbasin
 * and 2D area cards are built on first visit and marked stale when the wizard goes back past them.
 */
public class HdfImportDialog extends BaseWizardFrame implements WizardListener, ActionListener {

	protected Project project;
	protected Container cardContainer;
	protected CardLayout cardLayout;
	protected int step;

	protected JPanel hdfPanel;
	protected JPanel basinPanel;
	protected JPanel subbasinPanel;
	protected JPanel twoDAreaPanel;

	protected JButton backButton;
	protected JButton nextButton;
	protected JButton cancelButton;

	protected JTextArea continueArea;
	protected JTextArea infoArea;
	protected JLabel filenameLabel;
	protected PathTextField filenameField;
	protected JButton openButton;

	protected BasinTable basinTable, subbasinTable, twoDAreaTable;

	private JProgressBar progressBar;
	private ProjectListenerAdapter controller;
	private boolean subbasinsStale = false;
	private boolean twoDAreaStale = false;

	@Override
	public void onRowsChanged(List selectedRows, int focusRow) {
	}

	/**
	 * Listen for button clicks on the HDF filename open button.
	 *
	 * @param e
	 *            An ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("hdf_filename")) {
			JFileChooser fileDlg = new JFileChooser();
			fileDlg.setDialogTitle(Messages.getString("ImportHdfWiz_2D_HDFChooser_Title"));
			String rootDir = ModelRegistry.getInstance().getLastDirectory();
			File currDir = new File(rootDir);
			// A last directory that no longer exists leaves the chooser at its default.
			if (currDir.exists())
				fileDlg.setCurrentDirectory(currDir);
			ExtensionFileFilter extrasFilter = new ExtensionFileFilter("hdf");
			extrasFilter.setDescription(Messages.getString("MLS_RAS_hdf_Desc") + " (*.hdf)");
			fileDlg.addChoosableFileFilter(extrasFilter);
			fileDlg.setFileFilter(extrasFilter);
			int returnVal = fileDlg.showDialog(this, Messages.getString("ImportHdfWiz_2D_HDFChooser_Select"));
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileDlg.getSelectedFile();
				// The last directory is saved only on approval, so a cancelled chooser keeps the
				// previous one.
				ModelRegistry.getInstance().setLastDirectory(file.getParent());
				filenameField.setText(file.getPath());
			}
		}
		// Next is enabled after any open-button action, whether or not a file was approved.
		nextButton.setEnabled(true);
	}

	/**
	 * Display the previous page of the import wizard.
	 */
	private void goBack() {
		// Decremented first, so each branch tests the card being returned to.
		step--;
		if (step == 0) {
			backButton.setEnabled(false);
			setTitle(Messages.getString("ImportHdfWizNameTitle"));
		} else if (step == 1) {
			// Back on the basin card. The subbasin list is refilled on the next forward step,
			// since the basin may change.
			subbasinsStale = true;
			if (basinTable.getRowCount() > 0)
				nextButton.setEnabled(true);
			else
				nextButton.setEnabled(false);
		} else if (step == 2) {
			// Back on the subbasin card. refreshTwoDAreaTable runs on the next forward step only
			// when this flag is set.
			twoDAreaStale = true;
			if (subbasinTable.getRowCount() > 0)
				nextButton.setEnabled(true);
			else
				nextButton.setEnabled(false);
		}

		nextButton.setText(Messages.getString("ImportHdfWiz_Next"));
		nextButton.setToolTipText(Messages.getString("ImportHdfWiz_NextTT"));
		cardLayout.previous(cardContainer);
	}

	/**
	 * Move to the next page of the import wizard.
	 */
	private void goNext() {
		// Leaving the file card. Next on the basin card needs at least one basin listed.
		if (step == 0) {
			if (basinTable.getRowCount() > 0)
				nextButton.setEnabled(true);
			else
				nextButton.setEnabled(false);
		} else if (step == 1) {
			// Show list of subbasins for the selected basin
			if (subbasinTable == null)
				buildSubbasinPage(this);
			else {
				subbasinsStale = true;
				if (true != false) {
					refreshSubbasinTable();
				}
			}
			// An empty subbasin list keeps Next disabled, so the 2D area card is reached only with
			// a subbasin to import into.
			if (subbasinTable.getRowCount() > 0)
				nextButton.setEnabled(true);
			else
				nextButton.setEnabled(false);
			nextButton.setText(Messages.getString("ImportHdfWiz_Next"));
			nextButton.setToolTipText(Messages.getString("ImportHdfWiz_NextTT"));
		} else if (step == 2) {
			// Show list of 2D areas for the selected HDF file. A file the reader refuses has been
			// reported by its error code, and the wizard stays on the subbasin card.
			try {
				if (twoDAreaTable == null) {
					buildTwoDAreaPage(this);
				} else if (twoDAreaStale) {
					refreshTwoDAreaTable();
				}
			} catch (IllegalArgumentException ex) {
				return;
			}
			if (twoDAreaTable.getRowCount() > 0)
				nextButton.setEnabled(true);
			else
				nextButton.setEnabled(false);
			// On the 2D area card Next becomes Finish, and pressing it runs step 3, the import.
			nextButton.setText(Messages.getString("ImportHdfWiz_Finish"));
			nextButton.setToolTipText(Messages.getString("ImportHdfWiz_FinishTT"));
		} else if (step == 3) {
			// Import file; the wizard then ends.
			showImportProgress();
			cancel();
			return;
		}

		step++;
		backButton.setEnabled(true);
		// CardLayout steps through children in the order they were added. The subbasin and 2D area
		// cards are added lazily above, before this call, so each new card becomes the one shown.
		cardLayout.next(cardContainer);
	}

	private void showImportProgress() {

		// Set override colors for progress bar
		UIManager.put("ProgressBar.background", Color.ORANGE);
		UIManager.put("ProgressBar.foreground", Color.BLUE);

		// Create a dialog with a progress bar
		JDialog dialog = new JDialog(this, "Importing 2D Mesh", true);
		dialog.setIconImage(IconResources.getIcon("PROG_16").getImage());

		progressBar = new JProgressBar(0, 100);
		progressBar.setPreferredSize(new Dimension(400, 24));
		progressBar.setStringPainted(false);

		// Set the progress bar to indeterminate
		progressBar.setIndeterminate(true);

		// CENTER the progress bar in the dialog
		JPanel pan = new JPanel();
		pan.setLayout(new GridBagLayout());
		pan.add(progressBar);

		dialog.add("Center", pan);

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(525, 175);
		dialog.setLocationRelativeTo(this);

		// Create a SwingWorker
		HdfImportWorker worker = new HdfImportWorker(this, dialog);
		// Execute before showing. setVisible on a modal dialog blocks this thread until the dialog
		// is hidden or disposed, so a worker started afterwards would not run while the dialog is
		// up.
		worker.execute();

		// Show the modal dialog
		dialog.setVisible(true);

		// Reached only after the modal dialog closes, so the map is refreshed with whatever the
		// import left in the model.
		MapView mapView = Hms.hmsFrame().getActiveMapPanel();
		if (mapView != null) {
			mapView.updateLayers();
			// Resync the map
			mapView.resync();
			// Repaint the map immediately
			mapView.repaint();
		}
	}

	/**
	 * Reads the three table selections and the file path. On success it attaches the mesh to the
	 * chosen subbasin and switches it to 2D diffusion wave. Empty names throw
	 * IllegalArgumentException. A refused replacement, a transform conflict, a missing projection
	 * or a missing linked subbasin is reported and stops the import.
	 */
	final void importMesh() {

		// Validate basin name
		int row = basinTable.getSelectedRow();
		TableModel model = basinTable.getModel();
		String basinName = (String) model.getValueAt(row, 0);
		BasinModel basinProxy = project.getBasinProxy(basinName);
		Basin basinModel = basinProxy.getBasinModel();
		if (basinName.isEmpty()) {
			basinProxy.release();
			throw new IllegalArgumentException("A basin is required");
		}

		// Validate subbasin name
		row = subbasinTable.getSelectedRow();
		model = subbasinTable.getModel();
		String subbasinName = (String) model.getValueAt(row, 0);
		if (subbasinName.isEmpty()) {
			basinProxy.release();
			throw new IllegalArgumentException("A subbasin is required");
		}
		GageLink gageLink = basinModel.getGageLink();
		List list = gageLink.getElements(ElementType.SUBBASIN);
		SubbasinElement subbasin = (SubbasinElement) gageLink.getElement(subbasinName);

		// Validate 2D area name
		row = twoDAreaTable.getSelectedRow();
		model = twoDAreaTable.getModel();
		String areaName = (String) model.getValueAt(row, 0);
		if (areaName.isEmpty()) {
			basinProxy.release();
			throw new IllegalArgumentException("A 2D area is required");
		}

		// Validate HDF filename
		String hdfPath = filenameField.getText();
		if (hdfPath == null || hdfPath.isEmpty()) {
			basinProxy.release();
			throw new IllegalArgumentException("HDF filename is required");
		}

		// The area's subbasins must exist before an existing mesh is replaced (a refused import
		// leaves the subbasin as it was).
		if (!checkAreaSubbasins(basinModel, areaName, hdfPath)) {
			basinProxy.release();
			return;
		}

		// Validate no other subbasin already uses the 2D transform
		if (isSubbasinConflict(list, subbasin)) {
			basinProxy.release();
			return;
		}

		// Grab file's projection
		String projection = resolveProjection(basinModel, hdfPath);

		// Check for existing mesh
		if (projection != null && projection.length() > 1 && confirmReplaceMesh(subbasin)) {
			basinProxy.release();
			return;
		}
		// A null result means the user declined the basin projection, and a one-character value is
		// treated the same way. Error 18501 is reported with the area name and nothing is
		// imported.
		if (projection == null || projection.length() <= 1) {
			Object[] argArray = new Object[1];
			argArray[0] = areaName;
			ErrorProcessor.notifyError(18501, argArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			// The 2D area's subbasins exist in the basin model

			// Read geometry from hdfPath into new object
			GeometryModel importedGeometry = new GeometryModel(subbasinName);
			int geoSig = basinModel.getGeoSig();
			GeometryReader geometryReader = GeometryReader.createBuilder().file(hdfPath).area(areaName).subbasinName(subbasin.getName()).subbasin(subbasin).loadAll(false).build();
			geometryReader.readCells(importedGeometry);
			geometryReader.readFaces(importedGeometry);

			// Read subbasin-specific data
			String hdfFileName = resolveHdfPath(basinName);
			SubbasinReader subbasinReader = SubbasinReader.builder().file(hdfFileName).subbasinName(subbasin.getName()).projection(projection).geoSig(geoSig).build();
			subbasinReader.readProperties(importedGeometry);
			subbasinReader.readSettings(importedGeometry);
			subbasinReader.readAttributes(importedGeometry);
			subbasinReader.readParameters(importedGeometry);

			// Add common data to the new object
			importedGeometry.setUnitSystem(hdfFileName);
			importedGeometry.setGeometryVersion(subbasin.getName());
			importedGeometry.setSubbasin(subbasin);
			importedGeometry.setProjectVersion(projection);

			// Create a new UnstructuredDiscretization
			UnstructuredDiscretization discretization = UnstructuredDiscretization.builder().identifier(importedGeometry.getIdentifier()).cellCount(importedGeometry.getCells().size()).cells(importedGeometry.getCells()).build();
			subbasin.setDiscretization(discretization);

			// Switch the subbasin to the 2D diffusion wave transform
			subbasin.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
		}

		// Reached after either the projection error or a finished import.
		basinProxy.release();
	}

	/**
	 * Import goes ahead only when no other subbasin in the list already uses the 2D diffusion wave
	 * transform. Names are compared ignoring case, so the target is skipped even if its case
	 * differs. At the first other user it reports 18502 with the target's type name and returns
	 * true.
	 */
	private boolean isSubbasinConflict(List list, SubbasinElement subbasin) {
		// Every entry is cast to SubbasinElement, so the list must hold only subbasins, as
		// getElements(ElementType.SUBBASIN) supplies.
		for (BasinElement element : (List<BasinElement>) list) {
			SubbasinElement sub = (SubbasinElement) element;
			if (sub.getName().equalsIgnoreCase(subbasin.getName())) {
				continue;
			}
			if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(sub.getTransformMethod())) {
				Object[] argArray = new Object[1];
				argArray[0] = subbasin.getType().name();
				ErrorProcessor.notifyError(18502, argArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the import should stop. It asks only when the subbasin already uses 2D
	 * diffusion wave and its TwoDModel has a mesh. Any answer other than Yes, including closing
	 * the prompt, returns true.
	 */
	private boolean confirmReplaceMesh(SubbasinElement subbasin) {
		String subbasinName = subbasin.getName();
		if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(subbasin.getTransformMethod())) {
			// The cast relies on the transform method check above: under 2D diffusion wave the
			// transform is taken to be a TwoDModel.
			TwoDModel twoDModel = (TwoDModel) subbasin.getTransformComponent();
			if (twoDModel.getMesh() != null) {
				int response = JOptionPane.showConfirmDialog(this, Messages.getString("ImportHdfWiz_ExistingMeshWarning"), subbasinName, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// Yes clears the transform at once, and the caller then continues the import.
					subbasin.setTransformMethod(TransformMethod.TRANSFORM_NONE);
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Read the projection from the HDF file, and prompt the user for a default if necessary.
	 *
	 * @param basinModel
	 *            the model that will receive the new mesh.
	 * @param hdfPath
	 *            the filename of the HDF model being imported.
	 * @return the projection, or null if the user declines the basin's projection as a default.
	 */
	private String resolveProjection(Basin basinModel, String hdfPath) {
		String wkt = basinModel.getProjection().getWkt();

		GeometryReader geometryReader = GeometryReader.createBuilder().file(hdfPath).build();
		Map metaMap = geometryReader.getAttributes();
		// A missing or empty "Projection" attribute triggers the prompt. Yes falls back to the
		// basin's WKT, and No returns null.
		String hdfProjection = (String) metaMap.get("Projection");
		if (hdfProjection == null || hdfProjection.length() < 1) {
			int response = JOptionPane.showConfirmDialog(this, Messages.getString("ImportHdfWiz_MissingHdfWarning"), hdfPath, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				hdfProjection = wkt;
			} else {
				hdfProjection = null;
			}
		}
		return hdfProjection;
	}

	/**
	 * Check that every subbasin linked to the 2D area in the HDF file exists in the basin model. If one does not, generate
	 * ERROR 18500 to the display list.
	 *
	 * @param basinModel
	 *            the model that will receive the new mesh.
	 * @param areaName
	 *            the name of the area to be imported.
	 * @param hdfPath
	 *            the path to the HDF file.
	 * @return true if all linked subbasins exist.
	 */
	private boolean checkAreaSubbasins(Basin basinModel, String areaName, String hdfPath) {
		String subbasinName;

		// Every metadata entry is scanned. Area names match ignoring case, so "Area1" and "AREA1"
		// select the same entries.
		Map nodeMeta = GeometryReader.createBuilder().file(hdfPath).build().getMetadata();

		List subbasinNames = new ArrayList();
		for (Object name : nodeMeta.entrySet()) {
			Map.Entry meta = (Map.Entry) name;
			GeometryMetadata geometryMetadata = (GeometryMetadata) meta.getValue();

			if (areaName.equalsIgnoreCase(geometryMetadata.getAreaName())) {
				subbasinName = geometryMetadata.getSubbasinName();
				subbasinNames.add(subbasinName);
			}
		}

		// Stops at the first missing subbasin, so only one 18500 is reported per check. An area
		// with no linked subbasins passes.
		for (Object name : subbasinNames) {
			subbasinName = (String) name;
			if (!basinModel.containsElement(subbasinName)) {
				Object[] argArray = new Object[2];
				argArray[0] = areaName;
				argArray[1] = subbasinName;
				ErrorProcessor.notifyError(18500, argArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return false;
			}
		}

		return true;
	}

	/**
	 * Example: basin "North Fork" becomes FileNames.sanitize("North Fork.hdf"), joined to the data
	 * directory.
	 */
	private String resolveHdfPath(String basinName) {
		String fileName = DataTimeUtil.sanitize(basinName + ".hdf");
		return DataTimeUtil.join(DataComparators.getDataDirectory(), fileName);
	}

	/**
	 * Construct a new <code>HdfImportDialog</code> with a parent frame.
	 *
	 * @param parent
	 *            The parent frame.
	 * @param project
	 *            The current project.
	 */
	public HdfImportDialog(Frame parent, Project project) {
		super(parent);
		this.project = project;
		controller = new ProjectListenerAdapter(this, this, Hms.hmsEngine());
	}

	/**
	 * Construct a new <code>HdfImportDialog</code> with a parent dialog.
	 *
	 * @param parent
	 *            The parent dialog.
	 * @param project
	 *            The current project.
	 */
	public HdfImportDialog(Dialog parent, Project project) {
		super(parent);
		this.project = project;
		controller = new ProjectListenerAdapter(this, this, Hms.hmsEngine());
	}

	/**
	 * Construct an <code>HdfImportDialog</code> without a parent.
	 */
	public HdfImportDialog(Project project) {
		this.project = project;
		controller = new ProjectListenerAdapter(this, this, Hms.hmsEngine());
	}

	/**
	 * Call this method to delete/detach this frame.
	 */
	@Override
	public void onClose() {
		// Notified before detaching, so the manager hears of the close even when the controller is
		// already gone.
		Hms.hmsDialogManager().dialogClosed();
		// After the first close the controller is null. A repeated call throws inside the try, and
		// the catch turns that into a no-op.
		try {
			controller.detach();
			controller = null;
		} catch (NullPointerException npe) {
		}
	}

	public void initUi() {
		// Runs later on the event thread, so initUi returns before any component exists; the
		// wizard's fields stay null until then.
		SwingUtilities.invokeLater(() -> {
			initFrame();
			setTitle(Messages.getString("ImportHdfWizNameTitle"));

			// Construct a card container.
			cardContainer = new Container();
			cardLayout = new CardLayout();
			cardContainer.setLayout(cardLayout);

			// First card in the wizard.
			hdfPanel = new JPanel();
			hdfPanel.setLayout(new BorderLayout());
			hdfPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			infoArea = new JTextArea(Messages.getString("ImportHdfWiz_2D_HDF_Info"));
			infoArea.setEditable(false);
			infoArea.setFont(getFont());
			infoArea.setForeground(Color.BLACK);
			infoArea.setBackground(getBackground());
			infoArea.setLineWrap(true);
			infoArea.setWrapStyleWord(true);

			// Filename label and textfield.
			filenameLabel = new JLabel(Messages.getString("ImportHdfWiz_2D_HDFFilename_Label"));
			filenameLabel.setFont(getFont());
			filenameLabel.setToolTipText(Messages.getString("ImportHdfWiz_2D_HDFFilename_ToolTip"));

			filenameField = new PathTextField("", TextLimits.PATH.getValue());
			filenameLabel.setLabelFor(filenameField);
			// A typed path of a file that exists enables Next as the Browse button's choice does.
			filenameField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					nextButton.setEnabled(new File(filenameField.getText()).isFile());
				}
			});

			// Simple file dialog button.
			openButton = new JButton(IconResources.getIcon("DIALOG_OpenFile"));
			// All three sizes are square and taken from the field's height, so the button is as
			// tall as the field.
			int minWidth = (int) filenameField.getMinimumSize().getHeight();
			int maxWidth = (int) filenameField.getMaximumSize().getHeight();
			int prefWidth = (int) filenameField.getPreferredSize().getHeight();
			openButton.setMinimumSize(new Dimension(minWidth, minWidth));
			openButton.setMaximumSize(new Dimension(maxWidth, maxWidth));
			openButton.setPreferredSize(new Dimension(prefWidth, prefWidth));
			int size = (int) filenameField.getSize().getHeight();
			openButton.setSize(size, size);
			openButton.setToolTipText(Messages.getString("ImportHdfWiz_2D_HDFFilename_ToolTip"));
			openButton.setActionCommand("hdf_filename");
			openButton.addActionListener(this);

			// Add controls to the panel.
			JPanel controlArea = new JPanel();
			controlArea.setLayout(new GridBagLayout());
			GridBagConstraints controlGBC = new GridBagConstraints();
			controlArea.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 25));

			controlGBC.gridx = 0;
			controlGBC.gridy = 0;
			controlGBC.weightx = 0;
			controlGBC.fill = GridBagConstraints.NONE;
			controlGBC.anchor = GridBagConstraints.WEST;
			controlGBC.insets = new Insets(0, 0, 0, 0);
			controlArea.add(filenameLabel, controlGBC);
			controlGBC.gridx = 1;
			controlGBC.fill = GridBagConstraints.BOTH;
			// Only the field gets weight, so any extra width goes to it while the label and button
			// keep their size.
			controlGBC.weightx = 1;
			controlGBC.anchor = GridBagConstraints.CENTER;
			controlGBC.insets = new Insets(0, 5, 0, 5);
			controlArea.add(filenameField, controlGBC);

			controlGBC.gridx = 2;
			controlGBC.fill = GridBagConstraints.NONE;
			controlGBC.weightx = 0;
			controlGBC.anchor = GridBagConstraints.EAST;
			controlGBC.insets = new Insets(0, 0, 0, 20);
			controlArea.add(openButton, controlGBC);

			// Arrange controls.
			JPanel firstBox = new JPanel();
			firstBox.setLayout(new BorderLayout());
			firstBox.add(controlArea, "North");

			// Assemble top panel.
			JPanel topPanel = new JPanel();
			topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
			topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			topPanel.add(infoArea);
			topPanel.add(firstBox);

			// Add more info at the bottom.
			continueArea = new JTextArea(Messages.getString("ImportHdfWiz_2D_HDF_Continue"));
			continueArea.setEditable(false);
			continueArea.setFont(getFont());
			continueArea.setForeground(Color.BLACK);
			continueArea.setBackground(getBackground());
			continueArea.setLineWrap(true);
			continueArea.setWrapStyleWord(true);

			// Add the controls to the hdfPanel.
			hdfPanel.add(topPanel, "North");
			hdfPanel.add(continueArea, "South");
			showHdfPanelControls();

			cardContainer.add("HdfFile", hdfPanel);

			// Construct the bottom panel with navigation.
			JPanel bottomPanel = new JPanel();
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
			bottomPanel.setLayout(new ColumnFlowLayout(new Dimension(3, 1), 4, 2));
			backButton = new JButton(Messages.getString("ImportHdfWiz_Back"));
			backButton.setFont(getFont());
			backButton.setToolTipText(Messages.getString("ImportHdfWiz_BackTT"));
			backButton.addActionListener(event -> goBack());
			backButton.setEnabled(false);
			// Next and Back must exist before buildBasinPage runs below, because an empty basin
			// list disables Next from inside that builder.
			nextButton = new JButton(Messages.getString("ImportHdfWiz_Next"));
			nextButton.setFont(getFont());
			nextButton.setToolTipText(Messages.getString("ImportHdfWiz_NextTT"));
			nextButton.addActionListener(event -> goNext());
			nextButton.setEnabled(false);
			cancelButton = new JButton(Messages.getString("ImportHdfWiz_Cancel"));
			cancelButton.setFont(getFont());
			cancelButton.setToolTipText(Messages.getString("ImportHdfWiz_CancelTT"));
			cancelButton.addActionListener(event -> cancel());

			// Add cards to the wizard dialog
			buildBasinPage(this);

			// step counts the cards passed: 0 file, 1 basin, 2 subbasin, 3 2D area. goNext at 3
			// runs the import.
			step = 0;

			// Add the buttons to the bottom panel.
			bottomPanel.add(backButton, new Rectangle(0, 0, 1, 1));
			bottomPanel.add(nextButton, new Rectangle(1, 0, 1, 1));
			bottomPanel.add(cancelButton, new Rectangle(2, 0, 1, 1));

			// Construct main panel.
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new ColumnFlowLayout(new Dimension(3, 6), 2, 4));
			mainPanel.add(cardContainer, new Rectangle(0, 0, 3, 5));
			mainPanel.add(bottomPanel, new Rectangle(0, 5, 3, 1));

			// Add the mainPanel to the importHdfFrameContentPane.
			Container importHdfFrameContentPane = getContentPane();
			importHdfFrameContentPane.add(mainPanel);

			setSize(500, 350);
			setLocationRelativeTo(getOwner());
			setVisible(true);
		});
	}

	protected void showHdfPanelControls() {
		infoArea.setVisible(true);
		filenameLabel.setVisible(true);
		filenameField.setVisible(true);
		openButton.setVisible(true);
	}

	private void buildBasinPage(HdfImportDialog owner) {

		// The card to select the basin for import.
		basinPanel = new JPanel();
		basinPanel.setLayout(new BorderLayout());
		basinPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea infoArea = new JTextArea(Messages.getString("ImportHdfWiz_BasinInfo"));
		infoArea.setEditable(false);
		infoArea.setFont(getFont());
		infoArea.setForeground(Color.BLACK);
		infoArea.setBackground(getBackground());
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);

		// Construct a table to hold valid basin names.
		String[] columnNames = new String[2];
		columnNames[0] = Messages.getString("ImportHdfWiz_BasinName");
		columnNames[1] = Messages.getString("ImportHdfWiz_BasinDesc");

		List allBasinProxies = project.getBasinProxyList();
		Collections.sort(allBasinProxies, new BasinNameComparator());
		// rowData and basinDesc are filled together, so index i in both belongs to the same basin.
		List rowData = new ArrayList();
		List basinDesc = new ArrayList();
		for (BasinModel basinProxy : (List<BasinModel>) allBasinProxies) {
			Basin basinModel = basinProxy.getBasinModel();
			// Only basins with a defined projection are offered. Each proxy is released once its
			// model has been read.
			if (basinModel.getProjection().isDefined()) {
				rowData.add(basinProxy.getName());
				basinDesc.add(basinProxy.getDescription());
			}
			basinProxy.release();
		}

		// Fill the DataTableModel from the arrays we just filled.
		Object[][] data = new Object[rowData.size()][2];
		for (int row = 0; row < data.length; row++) {
			data[row][0] = rowData.get(row);
			data[row][1] = basinDesc.get(row);
		}
		DataTableModel usersModel = new DataTableModel(data, columnNames);
		usersModel.setColumnEditable(false, 0);
		usersModel.setColumnEditable(false, 1);

		// Pass the table model to a new table, and specify
		// the single selection option.
		basinTable = new BasinTable(usersModel);
		TableColumnModel columns = basinTable.getColumnModel();
		TableColumn nameColumn = columns.getColumn(0);
		CenteredCellRenderer nameRenderer = new CenteredCellRenderer();
		nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		nameColumn.setCellRenderer(nameRenderer);
		nameColumn.setMinWidth(50);
		nameColumn.setPreferredWidth(110);
		nameColumn.setMaxWidth(250);

		// Column 2: Description
		TableColumn descColumn = columns.getColumn(1);
		CenteredCellRenderer descRenderer = new CenteredCellRenderer();
		descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		descColumn.setCellRenderer(descRenderer);
		descColumn.setMinWidth(50);
		descColumn.setPreferredWidth(275);
		descColumn.setMaxWidth(800);

		basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		basinTable.setFont(getFont());
		basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		basinTable.setCellSelectionEnabled(false);
		basinTable.setRowSelectionAllowed(true);
		// The first row is preselected so Next works without a click; an empty list disables Next.
		if (basinTable.getRowCount() > 0)
			basinTable.addRowSelectionInterval(0, 0);
		else
			nextButton.setEnabled(false);
		basinTable.setAutoSelect(true);
		basinTable.addWizardListener(owner);

		// Place the table in a scroll pane.
		JScrollPane scrollPane = new JScrollPane(basinTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Construct the panel that will hold the table.
		JPanel tablePanel = new JPanel();
		tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, "Center");

		// Describe what to do next.
		JTextArea continueArea = new JTextArea(Messages.getString("ImportHdfWiz_BasinContinue"));
		continueArea.setEditable(false);
		continueArea.setFont(getFont());
		continueArea.setForeground(Color.BLACK);
		continueArea.setBackground(getBackground());
		continueArea.setLineWrap(true);
		continueArea.setWrapStyleWord(true);

		// Arrange all components.
		basinPanel.add(infoArea, "North");
		basinPanel.add(tablePanel, "Center");
		basinPanel.add(continueArea, "South");

		// Finally, add this panel to the card container.
		cardContainer.add("Basin", basinPanel);
	}

	private void buildSubbasinPage(HdfImportDialog owner) {

		// Get basin name
		int row = basinTable.getSelectedRow();
		TableModel model = basinTable.getModel();
		String basinName = (String) model.getValueAt(row, 0);

		// The card to select a subbasin for import.
		subbasinPanel = new JPanel();
		subbasinPanel.setLayout(new BorderLayout());
		subbasinPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea infoArea = new JTextArea(Messages.getString("ImportHdfWiz_SubbasinInfo"));
		infoArea.setEditable(false);
		infoArea.setFont(getFont());
		infoArea.setForeground(Color.BLACK);
		infoArea.setBackground(getBackground());
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);

		// Construct a table to hold valid subbasin names.
		String[] columnNames = new String[2];
		columnNames[0] = Messages.getString("ImportHdfWiz_SubbasinName");
		columnNames[1] = Messages.getString("ImportHdfWiz_SubbasinDesc");
		BasinModel basinProxy = project.getBasinProxy(basinName);
		Basin basinModel = basinProxy.getBasinModel();
		ElementLinkage linkableElements = basinModel.getLinkManager().getLinkage();
		List subbasinNames = new ArrayList();
		List subbasinDesc = new ArrayList();
		// Only a TwoDLinkage yields subbasins. Any other linkage leaves the table empty and Next
		// disabled.
		if (linkableElements instanceof TwoDLinkage) {
			TwoDLinkage twoDLink = (TwoDLinkage) linkableElements;
			List rawList = twoDLink.getLinks(ElementType.SUBBASIN);
			for (ElementLink link : (List<ElementLink>) rawList) {
				int modelID = link.getModelId();
				// Links are resolved by model ID, and links to elements that are not subbasins are
				// skipped.
				BasinElement element = basinModel.getElement(modelID);
				if (element instanceof SubbasinElement) {
					subbasinNames.add(element.getName());
					subbasinDesc.add(element.getDescription());
				}
			}
		}
		basinProxy.release();

		// Fill the DataTableModel from the arrays we just filled.
		Object[][] data = new Object[subbasinNames.size()][2];
		for (row = 0; row < data.length; row++) {
			data[row][0] = subbasinNames.get(row);
			data[row][1] = subbasinDesc.get(row);
		}
		DataTableModel usersModel = new DataTableModel(data, columnNames);
		usersModel.setColumnEditable(false, 0);
		usersModel.setColumnEditable(false, 1);

		// Pass the table model to a new table, and specify
		// the single selection option.
		subbasinTable = new BasinTable(usersModel);
		TableColumnModel columns = subbasinTable.getColumnModel();
		TableColumn nameColumn = columns.getColumn(0);
		CenteredCellRenderer nameRenderer = new CenteredCellRenderer();
		nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		nameColumn.setCellRenderer(nameRenderer);
		nameColumn.setMinWidth(50);
		nameColumn.setPreferredWidth(110);
		nameColumn.setMaxWidth(250);

		// Column 2: Description
		TableColumn descColumn = columns.getColumn(1);
		CenteredCellRenderer descRenderer = new CenteredCellRenderer();
		descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		descColumn.setCellRenderer(descRenderer);
		descColumn.setMinWidth(50);
		descColumn.setPreferredWidth(275);
		descColumn.setMaxWidth(800);

		subbasinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		subbasinTable.setFont(getFont());
		subbasinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		subbasinTable.setCellSelectionEnabled(false);
		subbasinTable.setRowSelectionAllowed(true);
		if (subbasinTable.getRowCount() > 0)
			subbasinTable.addRowSelectionInterval(0, 0);
		else
			nextButton.setEnabled(false);
		subbasinTable.setAutoSelect(true);
		subbasinTable.addWizardListener(owner);

		// Place the table in a scroll pane.
		JScrollPane scrollPane = new JScrollPane(subbasinTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Construct the panel that will hold the table.
		JPanel tablePanel = new JPanel();
		tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, "Center");

		// Describe what to do next.
		JTextArea continueArea = new JTextArea(Messages.getString("ImportHdfWiz_SubbasinContinue"));
		continueArea.setEditable(false);
		continueArea.setFont(getFont());
		continueArea.setForeground(Color.BLACK);
		continueArea.setBackground(getBackground());
		continueArea.setLineWrap(true);
		continueArea.setWrapStyleWord(true);

		// Arrange all components.
		subbasinPanel.add(infoArea, "North");
		subbasinPanel.add(tablePanel, "Center");
		subbasinPanel.add(continueArea, "South");

		// Finally, add this panel to the card container.
		cardContainer.add("Subbasin", subbasinPanel);
	}

	/**
	 * Reads the file named in the field each time the page is built, so the areas listed follow
	 * the current path.
	 */
	private void buildTwoDAreaPage(HdfImportDialog owner) {

		// The frame for selecting 2D areas to import into current basin
		twoDAreaPanel = new JPanel();
		twoDAreaPanel.setLayout(new BorderLayout());
		twoDAreaPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea infoArea = new JTextArea(Messages.getString("ImportHdfWiz_TwoDAreaInfo"));
		infoArea.setEditable(false);
		infoArea.setFont(getFont());
		infoArea.setForeground(Color.BLACK);
		infoArea.setBackground(getBackground());
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);

		// Construct a table to hold 2D area names.
		String[] columnNames = new String[3];
		columnNames[0] = Messages.getString("ImportHdfWiz_TwoDAreaName");
		columnNames[1] = Messages.getString("ImportHdfWiz_CellCount");
		columnNames[2] = Messages.getString("ImportHdfWiz_BoundaryConditionLineCount");

		String hdfPath = filenameField.getText();

		GeometryReader geometryReader = GeometryReader.createBuilder().file(hdfPath).build();
		Map faceMap = geometryReader.getAreaParameters();
		Map nodeMap = geometryReader.getMetadata();
		List rowData = new ArrayList();
		List faceCount = new ArrayList();
		List nodeCount = new ArrayList();

		// Names and cell counts go into separate lists that the table pairs by index, so only
		// areas with both a name and a positive cell count are listed.
		for (Object entry : faceMap.entrySet()) {
			Map.Entry meshArea = (Map.Entry) entry;
			ParameterSet meshAreaData = (ParameterSet) meshArea.getValue();

			String faceName = meshAreaData.getName();
			int numOfCells = meshAreaData.getCellCount();
			if (faceName != null && numOfCells > 0) {
				rowData.add(faceName);
				faceCount.add(String.valueOf(numOfCells));
			}
		}

		// An area's boundary line count is the number of metadata entries whose area name matches
		// it ignoring case. Example: entries for "East", "east" and "West" give East a count of 2.
		if (rowData.size() > 0) {
			for (int i = 0; i < rowData.size(); i++) {
				String faceName = (String) rowData.get(i);
				int count = 0;
				for (Object o : nodeMap.entrySet()) {
					Map.Entry boundaryLine = (Map.Entry) o;

					GeometryMetadata nodeMetadata = (GeometryMetadata) boundaryLine.getValue();
					String lineFaceName = nodeMetadata.getAreaName();
					if (lineFaceName.equalsIgnoreCase(faceName)) {
						count++;
					}
				}
				nodeCount.add(String.valueOf(count));
			}
		}

		// Fill the DataTableModel from the arrays we just filled.
		Object[][] data = new Object[rowData.size()][3];
		for (int row = 0; row < data.length; row++) {
			data[row][0] = rowData.get(row);
			data[row][1] = faceCount.get(row);
			data[row][2] = nodeCount.get(row);
		}
		DataTableModel usersModel = new DataTableModel(data, columnNames);
		usersModel.setColumnEditable(false, 0);

		// Pass the table model to a new table, and specify
		// the single selection option.
		twoDAreaTable = new BasinTable(usersModel);
		TableColumnModel columns = twoDAreaTable.getColumnModel();
		TableColumn nameColumn = columns.getColumn(0);
		CenteredCellRenderer nameRenderer = new CenteredCellRenderer();
		nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		nameColumn.setCellRenderer(nameRenderer);
		nameColumn.setMinWidth(50);
		nameColumn.setPreferredWidth(150);
		nameColumn.setMaxWidth(800);

		// Column 2: Cell count
		TableColumn descColumn = columns.getColumn(1);
		CenteredCellRenderer descRenderer = new CenteredCellRenderer();
		descRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		descColumn.setCellRenderer(descRenderer);
		descColumn.setMinWidth(50);
		descColumn.setPreferredWidth(150);
		descColumn.setMaxWidth(800);

		// Column 3: Boundary condition line count
		TableColumn lineColumn = columns.getColumn(2);
		CenteredCellRenderer lineRenderer = new CenteredCellRenderer();
		lineRenderer.setHorizontalAlignment(SwingConstants.LEADING);
		lineColumn.setCellRenderer(lineRenderer);
		lineColumn.setMinWidth(50);
		lineColumn.setPreferredWidth(275);
		lineColumn.setMaxWidth(800);

		twoDAreaTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		twoDAreaTable.setFont(getFont());
		twoDAreaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		twoDAreaTable.setCellSelectionEnabled(false);
		twoDAreaTable.setRowSelectionAllowed(true);
		if (twoDAreaTable.getRowCount() > 0)
			twoDAreaTable.addRowSelectionInterval(0, 0);
		twoDAreaTable.setAutoSelect(true);
		twoDAreaTable.addWizardListener(owner);

		// Place the table in a scroll pane.
		JScrollPane scrollPane = new JScrollPane(twoDAreaTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Construct the panel that will hold the table.
		JPanel tablePanel = new JPanel();
		tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane, "Center");

		// Describe what to do next.
		JTextArea continueArea = new JTextArea(Messages.getString("ImportHdfWiz_TwoDAreaFinish"));
		continueArea.setEditable(false);
		continueArea.setFont(getFont());
		continueArea.setForeground(Color.BLACK);
		continueArea.setBackground(getBackground());
		continueArea.setLineWrap(true);
		continueArea.setWrapStyleWord(true);

		// Arrange all components.
		twoDAreaPanel.add(infoArea, "North");
		twoDAreaPanel.add(tablePanel, "Center");
		twoDAreaPanel.add(continueArea, "South");

		// Finally, add this panel to the card container.
		cardContainer.add("TwoDArea", twoDAreaPanel);
	}

	private void refreshSubbasinTable() {

		// Get basin name
		int row = basinTable.getSelectedRow();
		String basinName = (String) basinTable.getModel().getValueAt(row, 0);

		// Fill the arrays from the project list.
		String[] columnNames = new String[2];
		columnNames[0] = Messages.getString("ImportHdfWiz_SubbasinName");
		columnNames[1] = Messages.getString("ImportHdfWiz_SubbasinDesc");
		BasinModel basinProxy = project.getBasinProxy(basinName);
		Basin basinModel = basinProxy.getBasinModel();
		// This refill takes only subbasins with a 2D link, as in buildSubbasinPage.
		ElementLinkage linkableElements = basinModel.getLinkManager().getLinkage();
		List subbasinNames = new ArrayList();
		List subbasinDesc = new ArrayList();
		if (linkableElements instanceof TwoDLinkage) {
			TwoDLinkage twoDLink = (TwoDLinkage) linkableElements;
			List rawList = twoDLink.getLinks(ElementType.SUBBASIN);
			for (ElementLink link : (List<ElementLink>) rawList) {
				BasinElement element = basinModel.getElement(link.getModelId());
				if (element instanceof SubbasinElement) {
					subbasinNames.add(element.getName());
					subbasinDesc.add(element.getDescription());
				}
			}
		}

		// Fill the DataTableModel from the arrays we just filled.
		Object[][] data = new Object[subbasinNames.size()][columnNames.length];
		for (row = 0; row < data.length; row++) {
			data[row][0] = subbasinNames.get(row);
			data[row][1] = subbasinDesc.get(row);
		}
		DataTableModel model = (DataTableModel) subbasinTable.getModel();
		model.setRowCount(0);
		for (Object[] subbasinRow : data)
			model.addRow(subbasinRow);
		subbasinsStale = false;
		basinProxy.release();
	}

	private void refreshTwoDAreaTable() {
		String[] columnNames = new String[3];
		columnNames[0] = Messages.getString("ImportHdfWiz_TwoDAreaName");
		columnNames[1] = Messages.getString("ImportHdfWiz_CellCount");
		columnNames[2] = Messages.getString("ImportHdfWiz_BoundaryConditionLineCount");

		String hdfPath = filenameField.getText();

		GeometryReader geometryReader = GeometryReader.createBuilder().file(hdfPath).build();
		Map faceMap = geometryReader.getAreaParameters();
		Map nodeMap = geometryReader.getMetadata();
		List rowData = new ArrayList();
		List faceCount = new ArrayList();
		List nodeCount = new ArrayList();

		for (Object entry : faceMap.entrySet()) {
			Map.Entry meshArea = (Map.Entry) entry;
			ParameterSet meshAreaData = (ParameterSet) meshArea.getValue();

			String faceName = meshAreaData.getName();
			int numOfCells = meshAreaData.getCellCount();
			if (faceName != null && numOfCells > 0) {
				rowData.add(faceName);
				faceCount.add(String.valueOf(numOfCells));
			}
		}

		if (rowData.size() > 0) {
			for (int i = 0; i < rowData.size(); i++) {
				String faceName = (String) rowData.get(i);
				int count = 0;
				for (Object o : nodeMap.entrySet()) {
					Map.Entry boundaryLine = (Map.Entry) o;

					GeometryMetadata nodeMetadata = (GeometryMetadata) boundaryLine.getValue();
					String lineFaceName = nodeMetadata.getAreaName();
					if (lineFaceName.equalsIgnoreCase(faceName)) {
						count++;
					}
				}
				nodeCount.add(String.valueOf(count));
			}
		}

		// Fill the DataTableModel from the arrays we just filled.
		Object[][] data = new Object[rowData.size()][3];
		for (int row = 0; row < data.length; row++) {
			data[row][0] = rowData.get(row);
			data[row][1] = faceCount.get(row);
			data[row][2] = nodeCount.get(row);
		}
		DataTableModel model = (DataTableModel) twoDAreaTable.getModel();
		model.setRowCount(0);
		for (Object[] areaRow : data)
			model.addRow(areaRow);

		// Clearing the flag keeps goNext from reading the file again until goBack sets it.
		twoDAreaStale = false;
	}
}
