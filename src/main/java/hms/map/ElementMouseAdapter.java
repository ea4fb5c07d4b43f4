package hms.map;

import hms.ErrorProcessor;
import hms.Messages;
import hms.copy.CreateBasinElementTask;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import javax.swing.SwingUtilities;

/**
 * An element tool of the component toolbar (subbasin, reservoir, junction, diversion, source, sink,
 * break point): a click on the map creates an element of the tool's type there, named uniquely
 * after the type (a break point joins the basin's break points); a basin whose elements are locked
 * takes none. The element is made as CreateBasinElementTask makes it. The tool number is the one the main window gives the tool (setMapTool).
 */
public class ElementMouseAdapter extends MapMouseAdapter {
	private final ElementType type;
	private final int tool;

	public ElementMouseAdapter(ElementType type, int tool) {
		this.type = type;
		this.tool = tool;
	}

	public int getTool() {
		return tool;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		MapView view = getView();
		// a right-click shows the element's popup (MapView) and creates nothing
		if (view == null || SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		Point2D at = view.toCanvas(e.getX(), e.getY());
		BasinModel proxy = view.getBasinProxy();
		Basin basin = proxy.getModel();
		String name;
		try {
			if (basin.getLockSettings().isElementsLocked()) {
				return;
			}
			name = basin.createUniqueName(type, null);
			for (int n = 1; type == ElementType.BREAK_POINT && (n == 1 || basin.getBreakPoints().getElement(name) != null); n++) {
				name = MessageFormat.format(Messages.getString("BreakPoint_Name"), String.valueOf(n));
			}
		} finally {
			proxy.release();
		}
		try {
			new CreateBasinElementTask(name, type, at.getX(), at.getY()).create();
		} catch (Exception ex) {
			ErrorProcessor.notifyError(ex);
		}
		view.repaint();
	}
}
