package hms.gui;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.ObjectType;
import hms.copy.CopyTask;
import hms.copy.DeleteTask;
import hms.copy.DepthAreaDeleteTask;
import hms.copy.RenameTask;
import hms.fileutil.TaskExecutor;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.ControlEntry;
import hms.model.data.DataAdapter;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.grid.DataItem;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.tasks.ForecastCopyTask;
import hms.tasks.MetDeleteTask;
import hms.tasks.MonteCarloAssignTask;
import hms.tasks.MonteCarloDeleteTask;
import hms.tasks.MonteCarloRenameTask;
import hms.tasks.OptimizationAssignTask;
import hms.tasks.OptimizationDeleteTask;
import hms.tasks.OptimizationRenameTask;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

/**
 * The manager of the open project's components of one kind (basin models, met models, control
 * specifications, terrains, or time-series gages, paired data or grids of the kind chosen at its
 * top), or of its computes of one kind (simulation runs, optimization trials, depth-area analyses,
 * forecasts, uncertainty analyses): it lists them by name and creates, copies, renames and deletes
 * them. Each change runs away from the event thread after the work given before it; the list is
 * read again once it is done.
 */
public class ComponentManagerDialog extends BaseDialog {
	private final JComboBox<ObjectType> kinds;
	private final DefaultListModel<String> names = new DefaultListModel<>();
	private final JList<String> list = new JList<>(names);
	/** The kind of compute listed; null for components. */
	private final ComponentType compute;

	public ComponentManagerDialog(Frame owner, String title, ObjectType... kinds) {
		this(owner, title, null, kinds);
	}

	/** The manager of the project's computes of a kind. */
	public ComponentManagerDialog(Frame owner, String title, ComponentType compute) {
		this(owner, title, compute, new ObjectType[0]);
	}

	private ComponentManagerDialog(Frame owner, String title, ComponentType compute, ObjectType[] kinds) {
		super(owner);
		this.compute = compute;
		this.kinds = new JComboBox<>(kinds);
		this.kinds.addActionListener(e -> refresh());
		DefaultListCellRenderer renderer = new DefaultListCellRenderer();
		this.kinds.setRenderer((l, kind, i, selected, focus) -> renderer.getListCellRendererComponent(l, label(kind), i, selected,
				focus));
		setTitle(title);
		setModal(false);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
		buttons.add(button("CM_Manager_New", this::createNew));
		buttons.add(button("CM_Manager_Copy", this::copySelected));
		buttons.add(button("CM_Manager_Rename", this::renameSelected));
		buttons.add(button("CM_Manager_Delete", this::deleteSelected));
		buttons.add(button("CM_Manager_Close", this::dispose));
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		JPanel root = new JPanel(new BorderLayout(6, 6));
		root.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		root.add(new JScrollPane(list), BorderLayout.CENTER);
		root.add(east, BorderLayout.EAST);
		if (kinds.length > 1) {
			root.add(this.kinds, BorderLayout.NORTH);
		}
		getContentPane().add(root);
		refresh();
		setSize(420, 300);
		setLocationRelativeTo(owner);
	}

	/** The kind of component listed. */
	private ObjectType kind() {
		return (ObjectType) kinds.getSelectedItem();
	}

	private JButton button(String key, Runnable action) {
		JButton b = new JButton(Messages.getString(key));
		b.addActionListener(e -> action.run());
		return b;
	}

	/** Reads the names of the project's components of the kind again. */
	public final void refresh() {
		String selected = list.getSelectedValue();
		names.clear();
		Project project = ModelRegistry.getProject();
		for (String name : compute != null ? computeNames(project, compute) : componentNames(project, kind())) {
			names.addElement(name);
		}
		if (selected != null) {
			list.setSelectedValue(selected, true);
		}
	}

	/** The names of the project's components of the kind, in the project's order. */
	static List<String> componentNames(Project project, ObjectType kind) {
		List<String> result = new ArrayList<>();
		if (project == null) {
			return result;
		}
		if (kind == ObjectType.BASIN) {
			for (BasinModel basin : project.getBasinProxyList()) {
				result.add(basin.getName());
			}
		} else if (kind == ObjectType.MET) {
			result.addAll(project.getMetNameList());
		} else if (kind == ObjectType.CONTROL) {
			for (ControlEntry control : project.controlList()) {
				result.add(control.getName());
			}
		} else if (kind == ObjectType.TERRAIN) {
			if (ModelRegistry.getDataAccess() != null) {
				result.addAll(ModelRegistry.getDataAccess().getTerrainNames());
			}
		} else if (gageType(kind) != null) {
			// No list while the gage store is not open.
			List<DataGage> gages = ModelRegistry.listSeries(gageType(kind));
			if (gages != null) {
				for (DataGage gage : gages) {
					result.add(gage.getName());
				}
			}
		} else if (pairedDataType(kind) != null) {
			List<PairedData> tables = ModelRegistry.listPoints(pairedDataType(kind));
			if (tables != null) {
				for (PairedData table : tables) {
					result.add(table.getName());
				}
			}
		} else if (gridType(kind) != null) {
			List<DataItem> grids = ModelRegistry.listRecords(gridType(kind));
			if (grids != null) {
				for (DataItem grid : grids) {
					result.add(grid.getName());
				}
			}
		}
		return result;
	}

	/** The names of the project's computes of the kind, in the project's order. */
	static List<String> computeNames(Project project, ComponentType kind) {
		List<String> result = new ArrayList<>();
		if (project == null) {
			return result;
		}
		switch (kind) {
			case RUN -> project.getRunManager().getRuns().forEach(run -> result.add(run.getName()));
			case TRIAL -> project.getOptimizationManager().getTrials().forEach(trial -> result.add(trial.getName()));
			case MONTE_CARLO -> project.getMonteCarloManager().getAnalyses().forEach(a -> result.add(a.getName()));
			case DEPTH_AREA -> project.getDepthAreaAnalysisManager().getAnalyses().forEach(a -> result.add(a.getName()));
			case FORECAST -> project.getForecastManager().getForecasts().forEach(f -> result.add(f.getName()));
			default -> {
			}
		}
		return result;
	}

	/** The copy of a compute under the target name, with its description. */
	static Callable<?> copyCompute(ComponentType kind, String source, String target) {
		Project project = ModelRegistry.getProject();
		return switch (kind) {
			case TRIAL -> new OptimizationAssignTask(source, target);
			case MONTE_CARLO -> new MonteCarloAssignTask(source, target);
			case FORECAST -> {
				ForecastCopyTask task = new ForecastCopyTask(source);
				task.setTargetName(target);
				task.setNote(project.getForecastManager().getForecast(source).getNote());
				yield task;
			}
			case DEPTH_AREA -> () -> project.getDepthAreaAnalysisManager().copyAnalysis(source, target);
			default -> () -> project.getRunManager().copyRun(source, target);
		};
	}

	/** The rename of a compute, keeping its description; a forecast is copied under the new name and the old one removed. */
	static Callable<?> renameCompute(ComponentType kind, String oldName, String newName) {
		Project project = ModelRegistry.getProject();
		switch (kind) {
			case TRIAL -> {
				OptimizationRenameTask task = new OptimizationRenameTask(oldName);
				task.setNewName(newName);
				task.setValue(project.getOptimizationManager().getEntry(oldName).getDescription());
				return task;
			}
			case MONTE_CARLO -> {
				MonteCarloRenameTask task = new MonteCarloRenameTask(oldName);
				task.setNewName(newName);
				task.setValue(project.getMonteCarloManager().getEntry(oldName).getDescription());
				return task;
			}
			case FORECAST -> {
				return () -> project.getForecastManager().renameForecast(oldName, newName) != null ? 0 : -1;
			}
			case DEPTH_AREA -> {
				return () -> project.getDepthAreaAnalysisManager().renameAnalysis(oldName, newName);
			}
			default -> {
				return () -> project.getRunManager().renameRun(oldName, newName);
			}
		}
	}

	/** The delete of a compute. */
	static Callable<?> deleteCompute(ComponentType kind, String name) {
		Project project = ModelRegistry.getProject();
		return switch (kind) {
			case TRIAL -> new OptimizationDeleteTask(name);
			case MONTE_CARLO -> new MonteCarloDeleteTask(name);
			case DEPTH_AREA -> new DepthAreaDeleteTask(name);
			case FORECAST -> () -> {
				project.getForecastManager().removeForecast(name);
				return 0;
			};
			default -> () -> {
				project.getRunManager().removeRun(name);
				return 0;
			};
		};
	}

	/** The name a kind is shown by: its gage or grid kind's display name, its table kind's name. */
	public static String label(ObjectType kind) {
		return gageType(kind) != null ? gageType(kind).getDisplayName()
				: pairedDataType(kind) != null ? pairedDataType(kind).toString()
				: gridType(kind) != null ? gridType(kind).getDisplayName() : kind.toString();
	}

	/** The table kind of a paired-data kind, as the create, copy and delete tasks pair them. */
	public static PairedDataType pairedDataType(ObjectType kind) {
		return switch (kind) {
			case SD_FUNCTION -> PairedDataType.STORAGE_OUTFLOW_TABLE;
			case ES_FUNCTION -> PairedDataType.ELEVATION_STORAGE_TABLE;
			case EA_FUNCTION -> PairedDataType.ELEVATION_AREA_TABLE;
			case ED_FUNCTION -> PairedDataType.STAGE_FLOW_TABLE;
			case UH_CURVES -> PairedDataType.UHG_TABLE;
			case SG_CURVES -> PairedDataType.PERCENT_TABLE;
			case CROSS_SECTIONS -> PairedDataType.DISTANCE_ELEVATION_TABLE;
			case EW_FUNCTION -> PairedDataType.ELEVATION_WIDTH_TABLE;
			case EWP_FUNCTION -> PairedDataType.ELEVATION_PERIMETER_TABLE;
			case DP_FUNCTION -> PairedDataType.DIAMETER_PERCENT_TABLE;
			case DURP_FUNCTION -> PairedDataType.DURATION_PRECIP;
			case ID_FUNCTION -> PairedDataType.INFLOW_DIVERSION_TABLE;
			case INFLOW_LAG_FUNCTION -> PairedDataType.INFLOW_LAG_TABLE;
			case OUTFLOW_K_FUNCTION -> PairedDataType.OUTFLOW_K_TABLE;
			case PERCENT_PATTERN -> PairedDataType.PERCENT_PATTERN;
			case PARAMETER_VALUE_PATTERN -> PairedDataType.PARAMETER_VALUE_PATTERN;
			case ATI_MELTRATE -> PairedDataType.ATI_MELTRATE;
			case ATI_COLDRATE -> PairedDataType.ATI_COLDRATE;
			case STORAGE_PATTERN -> PairedDataType.STORAGE_PATTERN;
			case ELEVATION_PATTERN -> PairedDataType.ELEVATION_PATTERN;
			case AR_FUNCTION -> PairedDataType.AREA_REDUCTION_FACTOR;
			case DAILY_ELEVATION_PATTERN -> PairedDataType.DAILY_ELEVATION_PATTERN;
			case PROBABILITY_DISTRIBUTION -> PairedDataType.PROBABILITY_DISTRIBUTION;
			case PARAMETER_VALUE_SAMPLE -> PairedDataType.PARAMETER_VALUE;
			default -> null;
		};
	}

	/** The grid kind of a grid-data kind, as the create, copy and delete tasks pair them. */
	public static GridType gridType(ObjectType kind) {
		return switch (kind) {
			case PRECIP_GRIDSETS -> GridType.PRECIPITATION;
			case TEMP_GRIDSETS -> GridType.TEMPERATURE;
			case RADIATION_GRIDSETS -> GridType.RADIATION;
			case CROP_GRIDSETS -> GridType.CROP_COEFFICIENT;
			case HUMIDITY_GRIDSETS -> GridType.HUMIDITY;
			case WINDSPEED_GRIDSETS -> GridType.WIND_SPEED;
			case AIR_PRESSURE_GRIDSETS -> GridType.AIR_PRESSURE;
			case SWE_GRIDS -> GridType.SNOW_WATER_EQUIVALENT;
			case SNOW_DEPTH_GRIDS -> GridType.SNOW_DEPTH;
			case ALBEDO_GRIDS -> GridType.ALBEDO;
			case ENERGY_GRIDS -> GridType.ENERGY;
			case LWE_GRIDS -> GridType.LIQUID_WATER_CONTENT;
			case COLDCONTENT_GRIDS -> GridType.COLD_CONTENT;
			case COLDATI_GRIDS -> GridType.COLD_CONTENT_ATI;
			case MELTATI_GRIDS -> GridType.MELT_RATE_ATI;
			case MOISTURE_DEFICIT_GRIDS -> GridType.MOISTURE_DEFICIT;
			case IMP_AREA_GRIDS -> GridType.IMPERVIOUS_AREA;
			case SCSCURVE_GRIDS -> GridType.SCS_CURVE_NUMBER;
			case ELEV_GRIDS -> GridType.ELEVATION;
			case SLOPE_GRIDS -> GridType.SLOPE;
			case ASPECT_GRIDS -> GridType.ASPECT;
			case FLOW_LENGTH_GRIDS -> GridType.FLOW_LENGTH;
			case STORE_GRIDS -> GridType.STORAGE_COEFFICIENT;
			case PR_GRIDS -> GridType.PERCOLATION_RATE;
			case SC_GRIDS -> GridType.STORAGE_CAPACITY;
			case WATER_CONTENT_GRIDS -> GridType.WATER_CONTENT;
			case WATER_POTENTIAL_GRIDS -> GridType.WATER_POTENTIAL;
			case PRECIPITATION_FREQUENCY_GRIDS -> GridType.PRECIPITATION_FREQUENCY;
			case PRECIPITATION_NORMAL_GRIDS -> GridType.PRECIPITATION_NORMAL;
			case PRECIPITATION_STORM_DURATION_GRIDS -> GridType.PRECIPITATION_STORM_DURATION;
			case PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS -> GridType.PRECIPITATION_STORM_TIME_TO_PEAK;
			case ROUGHNESS_GRIDS -> GridType.ROUGHNESS;
			default -> null;
		};
	}

	/** The gage kind of a time-series kind, as the create, copy and delete tasks pair them. */
	public static GageType gageType(ObjectType kind) {
		return switch (kind) {
			case TS_PRECIP_GAGE -> GageType.PRECIP_GAGE;
			case TS_DISCHARGE_GAGE -> GageType.FLOW_GAGE;
			case TS_STAGE_GAGE -> GageType.STAGE_GAGE;
			case TS_TEMPERATURE_GAGE -> GageType.TEMPERATURE_GAGE;
			case TS_SOLAR_GAGE -> GageType.RADIATION;
			case TS_CROP_GAGE -> GageType.CROP_COEFFICIENT;
			case TS_SWE_GAGE -> GageType.SWE_GAGE;
			case TS_WINDSPEED_GAGE -> GageType.WINDSPEED;
			case TS_SEDIMENT_GAGE -> GageType.SEDIMENT_LOAD;
			case TS_CONCENTRATION_GAGE -> GageType.CONCENTRATION;
			case TS_AIR_PRESSURE_GAGE -> GageType.AIR_PRESSURE;
			case TS_HUMIDITY_GAGE -> GageType.HUMIDITY;
			case TS_ALTITUDE_GAGE -> GageType.ALTITUDE;
			case TS_PERCENT_GAGE -> GageType.PERCENT;
			case TS_ET_GAGE -> GageType.ET_GAGE;
			case TS_SUNSHINE_GAGE -> GageType.SUNSHINE_HOURS;
			default -> null;
		};
	}

	private void createNew() {
		if (compute != null) {
			Hms.hmsDialogManager().showCreateCompute(compute);
		} else if (gridType(kind()) != null) {
			// the program's new grid dialog, owned by the manager, on the kind listed; the list is
			// read again when it closes
			new NewGridDataDialog(this) {
				@Override
				protected void onDispose() {
					refresh();
				}
			}.showForType(gridType(kind()));
			return;
		} else {
			Hms.hmsDialogManager().showCreateDialog(kind());
		}
		// The create runs on the same thread as the changes; this empty step reads the list again
		// once it is done.
		run(() -> 0);
	}

	private void copySelected() {
		String source = list.getSelectedValue();
		if (source == null) {
			return;
		}
		String target = JOptionPane.showInputDialog(this, Messages.getString("CM_Manager_CopyName"), source);
		if (target == null || target.isBlank() || target.trim().equals(source)) {
			return;
		}
		run(compute != null ? copyCompute(compute, source, target.trim())
				: new CopyTask(kind(), source, target.trim(), description(ModelRegistry.getProject(), kind(), source)));
	}

	/** The description a copy keeps, as the explorer's copy gives it: the source's of a basin, met or control. */
	static String description(Project project, ObjectType kind, String name) {
		if (kind == ObjectType.BASIN) {
			return project.getBasinProxy(name).getDescription();
		} else if (kind == ObjectType.MET) {
			return project.getMetProxy(name).getModel().getDescription();
		} else if (kind == ObjectType.CONTROL) {
			return project.findControl(name).description();
		}
		return "";
	}

	private void renameSelected() {
		String oldName = list.getSelectedValue();
		if (oldName == null) {
			return;
		}
		String newName = JOptionPane.showInputDialog(this, Messages.getString("CM_Manager_RenameName"), oldName);
		if (newName == null || newName.isBlank() || newName.trim().equals(oldName)) {
			return;
		}
		run(compute != null ? renameCompute(compute, oldName, newName.trim())
				: new RenameTask(kind(), oldName, newName.trim(), Optional.empty()));
	}

	private void deleteSelected() {
		String name = list.getSelectedValue();
		if (name == null) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(this, Messages.getString("CM_Manager_DeleteConfirm"), name,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			// a met model goes as from the explorer's popup: its forecasts and grids let go of it, its files go
			run(compute != null ? deleteCompute(compute, name) : kind() == ObjectType.MET
					? Executors.callable(new MetDeleteTask(name)) : new DeleteTask(kind(), name));
		}
	}

	/** Runs the change after the work given before it, then reads the list (and a compute's, the compute tree) again. */
	private void run(Callable<?> task) {
		new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				return TaskExecutor.submitSingle(task).get();
			}

			@Override
			protected void done() {
				try {
					get();
				} catch (Exception ex) {
					ErrorProcessor.notifyError(ex);
				}
				refresh();
				if (compute != null) {
					DataAdapter.fireComputeCreated(null, ComponentManagerDialog.class);
				}
			}
		}.execute();
	}
}
