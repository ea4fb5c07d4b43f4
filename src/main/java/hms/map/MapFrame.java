package hms.map;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinListener;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.RegistryListener;
import hms.model.element.ComputeResult;
import hms.terrain.TerrainData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The desktop window of a basin model's map (View > Map): its title is the basin's name, its
 * content the map view, which first shows the whole basin and is drawn again when the selected
 * elements change. Closing the window stops it following the selection.
 */
public class MapFrame extends JInternalFrame {
	private final BasinModel proxy;
	private final String projectName;
	private final MapView mapView;

	public MapFrame(BasinModel proxy) {
		super(proxy.getName(), true, true, true, true);
		this.proxy = proxy;
		this.projectName = ModelRegistry.getProject() == null ? "" : ModelRegistry.getProject().getName();
		this.mapView = new MapView(proxy);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mapView, BorderLayout.CENTER);
		setSize(new Dimension(600, 450));
		RegistryListener selection = new SelectionRepainter();
		ModelRegistry.addListener(selection);
		// View > Flow shows or hides the flow layer of the basin: the map draws itself again
		BasinListener layers = new BasinListener(proxy.getModel()) {
			@Override
			public void layerChanged(String layer) {
				SwingUtilities.invokeLater(mapView::repaint);
			}
		};
		proxy.release();
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				ModelRegistry.removeListener(selection);
				layers.dispose();
			}
		});
		SwingUtilities.invokeLater(mapView::zoomExtents);
	}

	public MapView getMapView() {
		return mapView;
	}

	/** The project the map's basin belongs to. */
	public String getProjectName() {
		return projectName;
	}

	public BasinModel getBasinProxy() {
		return proxy;
	}

	/** Draws the map again when the selection of elements changes. */
	private final class SelectionRepainter implements RegistryListener {
		@Override
		public void onSelectedItemsChanged(Set<BasinElement> items, Class<?> from) {
			mapView.repaint();
		}

		@Override
		public void onSelectionChanged(Object selection, Class<?> from) {
			mapView.repaint();
		}

		@Override
		public void onComputeSpecificationChanged(ComputeResult compute, Class<?> from) {
		}

		@Override
		public void onDataSourceChanged(TerrainData dataSource, Class<?> from) {
		}

		@Override
		public void onBasinChanged(BasinModel basin, Class<?> from) {
		}

		@Override
		public void onMeteorologyChanged(Object meteorology) {
		}

		@Override
		public void onBasinIdChanged(String basinId, Class<?> from) {
		}

		@Override
		public void onMetNameChanged(String metName, Class<?> from) {
		}
	}
}
