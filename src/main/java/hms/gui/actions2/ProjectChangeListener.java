package hms.gui.actions2;

import hms.map.MapFrame;
import hms.model.ModelComponent;
import hms.model.Project;
import hms.model.ProjectAdapter;
import hms.model.basin.BasinModel;
import hms.model.met.MetProxy;
import javax.swing.SwingUtilities;

/**
 * Keeps the main window's items in step with the open project: a basin or met model added,
 * removed or changed refreshes the items that work on them, and a changed component the title and
 * the Save items.
 */
class ProjectChangeListener extends ProjectAdapter {
	final MainFrame mainFrame;

	ProjectChangeListener(MainFrame mainFrame, Project project) {
		super(project);
		this.mainFrame = mainFrame;
	}

	@Override
	public void onBasinChanged(BasinModel basin) {
		mainFrame.refreshViewItems();
		mainFrame.refreshReportItems();
		mainFrame.refreshToolItems();
		mainFrame.refreshComponentTools();
	}

	/** A deleted basin's map closes with it (the explorer's popup, the component manager). */
	@Override
	public void basinClosed(String basinName) {
		SwingUtilities.invokeLater(() -> {
			MapFrame map = mainFrame.getActiveMapFrame();
			if (map != null && map.getBasinProxy() != null && basinName.equals(map.getBasinProxy().getName())) {
				map.dispose();
			}
		});
	}

	@Override
	public void onMetSourceChanged(MetProxy proxy) {
		mainFrame.refreshSnowmeltItems();
		mainFrame.refreshEvapotranspirationItems();
	}

	@Override
	public void onDataChanged(ModelComponent comp, boolean isMajorChange) {
		mainFrame.refreshStatus();
	}
}
