package hms.map;

import hms.Hms;
import hms.map.core.MapData;
import hms.map.core.draw.Paintable;
import hms.model.ElementModel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.breakpoint.BreakPoint;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.surface.MeshGeometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * The map of a basin model: its elements drawn at their map positions (reaches as lines from
 * their upstream point, break points as crosses), the selected ones highlighted and, when chosen, their names beside them.
 * Map coordinates grow east and north. The view shows a part of the map given by its center and
 * scale (pixels per map unit);
 * zooming changes the scale around the center. The active tool of the main window's component
 * toolbar handles the mouse (setMouseAdapter); a right-click on an element shows its popup.
 */
public class MapView extends JPanel implements Printable {
	private static final Logger LOGGER = Logger.getLogger(MapView.class.getName());
	private static final int MARK = 5;

	private final BasinModel proxy;
	private double centerX;
	private double centerY;
	private double scale = 1.0;
	private boolean nameLabelsShown = true;
	private MapMouseAdapter mouseAdapter;

	public MapView(BasinModel proxy) {
		this.proxy = proxy;
		setBackground(Color.WHITE);
		setFocusable(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	/** A right-click on an element shows the element's popup, the one its explorer node shows. */
	private void showPopup(MouseEvent e) {
		BasinElement4 element = e.isPopupTrigger() ? elementAt(e.getX(), e.getY()) : null;
		if (element != null && Hms.hmsFrame() != null && Hms.hmsFrame().getExplorer() != null) {
			Hms.hmsFrame().getExplorer().showElementPopup(proxy.getName(), element.getName(), this, e.getX(), e.getY());
		}
	}

	/** The basin model shown. */
	public BasinModel getBasinProxy() {
		return proxy;
	}

	/** The project whose basin model the view shows (the registry's open project). */
	public Project getModel() {
		return ModelRegistry.getProject();
	}

	/** The tool that handles the mouse from now on; the previous one lets go of the view. */
	public void setMouseAdapter(MapMouseAdapter adapter) {
		if (mouseAdapter != null) {
			removeMouseListener(mouseAdapter);
			removeMouseMotionListener(mouseAdapter);
			mouseAdapter.setView(null);
		}
		mouseAdapter = adapter;
		if (adapter != null) {
			adapter.setView(this);
			addMouseListener(adapter);
			addMouseMotionListener(adapter);
		}
	}

	/** Sets the map tool (see setMouseAdapter). */
	public void setTool(MapMouseAdapter tool) {
		setMouseAdapter(tool);
	}

	public boolean isNameLabelsShown() {
		return nameLabelsShown;
	}

	public void setNameLabelsShown(boolean shown) {
		nameLabelsShown = shown;
		repaint();
	}

	public void zoomIn() {
		scale *= 2.0;
		repaint();
	}

	public void zoomOut() {
		scale /= 2.0;
		repaint();
	}

	/** Centers the view on the point, keeping the scale. */
	public void setCenter(WorldPt center) {
		centerX = center.x;
		centerY = center.y;
		repaint();
	}

	/** Shows the rectangle, with a margin of a tenth on each side when asked. */
	public void zoomTo(WorldRect rect, boolean margin) {
		WorldPt center = rect.getCenterPoint();
		double grow = margin ? 1.2 : 1.0;
		double w = Math.max(rect.width(), 1.0) * grow;
		double h = Math.max(rect.height(), 1.0) * grow;
		centerX = center.x;
		centerY = center.y;
		scale = Math.min(Math.max(getWidth(), 1) / w, Math.max(getHeight(), 1) / h);
		repaint();
	}

	/** Zooms by the factor keeping the given map point under the mouse. */
	public void zoomAt(Point2D canvas, double factor) {
		centerX = canvas.getX() + (centerX - canvas.getX()) / factor;
		centerY = canvas.getY() + (centerY - canvas.getY()) / factor;
		scale *= factor;
		repaint();
	}

	/** Shows every element of the basin, with a margin of a tenth on each side. */
	public void zoomExtents() {
		Rectangle2D extents = extents();
		if (extents != null) {
			zoomTo(new WorldRect(extents.getMinX(), extents.getMaxY(), extents.getMaxX(), extents.getMinY()), true);
		}
	}

	/** The map point under the given pixel. */
	public Point2D toCanvas(int x, int y) {
		return new Point2D.Double(centerX + (x - getWidth() / 2.0) / scale, centerY - (y - getHeight() / 2.0) / scale);
	}

	private double toPixelX(double x) {
		return (x - centerX) * scale + getWidth() / 2.0;
	}

	private double toPixelY(double y) {
		return getHeight() / 2.0 - (y - centerY) * scale;
	}

	/**
	 * The element drawn within a few pixels of the given pixel, another element before a reach
	 * whose end lies there; failing that the reach whose line (drawn straight from its upstream
	 * point) passes that near; null when there is none.
	 */
	public BasinElement4 elementAt(int x, int y) {
		Basin basin = proxy.getModel();
		try {
			BasinElement4 nearest = null;
			double best = MARK * 2.0;
			for (BasinElement4 element : basin.getElements()) {
				ElementModel position = element.getModel();
				double d = Point2D.distance(x, y, toPixelX(position.getX()), toPixelY(position.getY()));
				// a reach's drawn end lies on the element it flows into: that element is picked before it
				boolean reach = element.getElementType() == ElementType.REACH;
				boolean nearestReach = nearest != null && nearest.getElementType() == ElementType.REACH;
				if (d <= MARK * 2.0 && (nearest == null || (reach == nearestReach ? d < best : nearestReach))) {
					best = d;
					nearest = element;
				}
			}
			Point2D point = toCanvas(x, y);
			return nearest != null ? nearest : SplitMapTool.reachAt(basin, point, point.distance(toCanvas(x + 2 * MARK, y)));
		} finally {
			proxy.release();
		}
	}

	private Rectangle2D extents() {
		Basin basin = proxy.getModel();
		try {
			Rectangle2D extents = null;
			for (BasinElement4 element : basin.getElements()) {
				ElementModel position = element.getModel();
				Rectangle2D point = new Rectangle2D.Double(position.getX(), position.getY(), 0, 0);
				if (extents == null) {
					extents = point;
				} else {
					extents.add(point);
				}
				if (element.getElementType() == ElementType.REACH) {
					extents.add(position.getUpstreamX(), position.getUpstreamY());
				}
			}
			return extents;
		} finally {
			proxy.release();
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			draw(g2);
			for (Paintable player : content.players) {
				player.paint(g2);
			}
		} finally {
			g2.dispose();
		}
	}

	private void draw(Graphics2D g2) {
		Set<BasinElement> selected = ModelRegistry.getSelectedItems();
		Basin basin = proxy.getModel();
		try {
			List<BasinElement4> elements = basin.getElements();
			for (BasinElement4 element : elements) {
				drawMesh(g2, element);
			}
			for (BasinElement4 element : elements) {
				ElementModel position = element.getModel();
				int x = (int) Math.round(toPixelX(position.getX()));
				int y = (int) Math.round(toPixelY(position.getY()));
				boolean isSelected = selected != null && selected.contains(element);
				g2.setColor(isSelected ? Color.RED : Color.BLUE);
				if (element.getElementType() == ElementType.REACH) {
					g2.setStroke(new BasicStroke(2f));
					g2.drawLine((int) Math.round(toPixelX(position.getUpstreamX())),
							(int) Math.round(toPixelY(position.getUpstreamY())), x, y);
				} else {
					g2.fillOval(x - MARK, y - MARK, 2 * MARK, 2 * MARK);
				}
				if (nameLabelsShown) {
					g2.setColor(Color.BLACK);
					g2.drawString(element.getName(), x + MARK + 2, y - MARK);
				}
				if (basin.getDisplayProperties().isShowFlow()) {
					drawFlow(g2, element);
				}
			}
			g2.setColor(Color.DARK_GRAY);
			for (BreakPoint point : basin.getBreakPoints().getElements()) {
				int x = (int) Math.round(toPixelX(point.getX()));
				int y = (int) Math.round(toPixelY(point.getY()));
				g2.drawLine(x - MARK, y - MARK, x + MARK, y + MARK);
				g2.drawLine(x - MARK, y + MARK, x + MARK, y - MARK);
			}
		} finally {
			proxy.release();
		}
	}

	/**
	 * View > Flow: an arrow from the element (a reach's downstream end) to the element its flow
	 * goes to (a reach's upstream end).
	 */
	private void drawFlow(Graphics2D g2, BasinElement4 element) {
		BasinElement4 to = element.getDownstreamBasinElement();
		if (to == null) {
			return;
		}
		ElementModel from = element.getModel();
		ElementModel target = to.getModel();
		boolean reach = to.getElementType() == ElementType.REACH;
		double x0 = toPixelX(from.getX());
		double y0 = toPixelY(from.getY());
		double x1 = toPixelX(reach ? target.getUpstreamX() : target.getX());
		double y1 = toPixelY(reach ? target.getUpstreamY() : target.getY());
		double length = Math.hypot(x1 - x0, y1 - y0);
		if (length < 1) {
			return;
		}
		double ux = (x1 - x0) / length;
		double uy = (y1 - y0) / length;
		g2.setColor(Color.DARK_GRAY);
		g2.setStroke(new BasicStroke(1f));
		g2.drawLine((int) Math.round(x0), (int) Math.round(y0), (int) Math.round(x1), (int) Math.round(y1));
		// the head, a little before the end, its wings 2 MARK back and MARK aside
		double hx = x1 - ux * MARK;
		double hy = y1 - uy * MARK;
		g2.fillPolygon(new int[] {(int) Math.round(hx), (int) Math.round(hx - 2 * MARK * ux - MARK * uy),
				(int) Math.round(hx - 2 * MARK * ux + MARK * uy)}, new int[] {(int) Math.round(hy),
				(int) Math.round(hy - 2 * MARK * uy + MARK * ux), (int) Math.round(hy - 2 * MARK * uy - MARK * ux)}, 3);
	}

	/** The faces of the 2-D mesh of a subbasin transformed by 2-D diffusion wave, under the elements. */
	private void drawMesh(Graphics2D g2, BasinElement4 element) {
		if (!(element instanceof Subbasin2 subbasin)
				|| !TransformMethod.TWO_D_DIFFUSION_WAVE.equals(subbasin.getTransformMethod())
				|| !(subbasin.getTransformComponent() instanceof TwoDModel twoD) || twoD.getMesh() == null) {
			return;
		}
		MeshGeometry mesh = twoD.getMesh().getMeshGeometry(twoD.getMesh().getGeometryName());
		if (mesh == null || mesh.getFaceNodeIndices() == null || mesh.getNodeCoordinates() == null) {
			return;
		}
		double[][] nodes = mesh.getNodeCoordinates();
		g2.setColor(Color.GRAY);
		g2.setStroke(new BasicStroke(1f));
		for (int[] face : mesh.getFaceNodeIndices()) {
			double[] a = nodes[face[0]];
			double[] b = nodes[face[1]];
			g2.drawLine((int) Math.round(toPixelX(a[0])), (int) Math.round(toPixelY(a[1])),
					(int) Math.round(toPixelX(b[0])), (int) Math.round(toPixelY(b[1])));
		}
	}

	/** Prints the map as it is shown, scaled to the page. */
	public void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException ex) {
				LOGGER.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) graphics.create();
		try {
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			double fit = Math.min(pageFormat.getImageableWidth() / Math.max(getWidth(), 1),
					pageFormat.getImageableHeight() / Math.max(getHeight(), 1));
			g2.scale(fit, fit);
			draw(g2);
		} finally {
			g2.dispose();
		}
		return PAGE_EXISTS;
	}

	/**
	 * The view draws no terrain image, so it holds no terrain file open: releasing it before the
	 * terrain file is rewritten leaves nothing to close.
	 */
	public void releaseTerrainLayer() {
	}

	/** Shows the terrain file as it is now; the view draws no terrain image, so a repaint does. */
	public void reloadTerrainLayer() {
		repaint();
	}

	/** Brings the view in line with its basin: it draws the basin as it is at each paint, so a layout and repaint do. */
	public void resync() {
		updateLayers();
	}

	/** Lays the view out again and repaints it after its layers changed. */
	public void updateLayers() {
		revalidate();
		repaint();
	}

	private MapContent content = new MapContent();

	/** Draws the given content from now on, in place of the present one, over the whole basin. */
	public void setContent(MapContent content) {
		this.content = content;
		zoomExtents();
		updateLayers();
	}

	private final BackgroundLayer backgroundLayer = new BackgroundLayer();

	/** Draws the player's frames over the map each time the view paints. */
	public void addAnimationPlayer(Paintable player) {
		content.players.add(player);
		repaint();
	}

	public void removeAnimationPlayer(Paintable player) {
		content.players.remove(player);
		repaint();
	}

	/** Stops drawing animation frames over the map. */
	public void clearAnimation() {
		content.players.clear();
		repaint();
	}

	/** The map under the animation frames: the basin's schematic as the view shows it. */
	public BackgroundLayer getBackgroundLayer() {
		return backgroundLayer;
	}

	/** The part of the map in view and the size it is drawn at. */
	public MapData getMapData() {
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		return new MapData(new WorldRect(centerX - w / 2.0 / scale, centerY + h / 2.0 / scale,
				centerX + w / 2.0 / scale, centerY - h / 2.0 / scale), w, h);
	}

	/** The basin model whose cells the animation frames are mapped to: the one shown. */
	public BasinModel getMappingSource() {
		return proxy;
	}

	/** The schematic drawn into an image the size of the view, as the animation draws over it. */
	public class BackgroundLayer {

		public boolean isDrawn() {
			return getWidth() > 0 && getHeight() > 0;
		}

		public BufferedImage getCachedImage() {
			BufferedImage image = new BufferedImage(Math.max(getWidth(), 1),
					Math.max(getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = image.createGraphics();
			try {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, image.getWidth(), image.getHeight());
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				draw(g2);
			} finally {
				g2.dispose();
			}
			return image;
		}
	}

	/** The layers the view draws: the basin's element schematic, its one layer. */
	public int getLayerCount() {
		return 1;
	}
}
