package hms.map;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * An element tool of the component toolbar (subbasin, reservoir, junction, diversion, source, sink,
 * break point): a click on the map creates an element of the tool's type there, named uniquely
 * after the type. The tool number is the one the main window gives the tool (setMapTool).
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
		if (view == null) {
			return;
		}
		Point2D at = view.toCanvas(e.getX(), e.getY());
		BasinModel proxy = view.getBasinProxy();
		Basin basin = proxy.getModel();
		try {
			String name = basin.createUniqueName(type, null);
			BasinElement4 element = basin.createElement(name, type);
			if (element != null) {
				element.getModel().setPosition(at.getX(), at.getY());
			}
		} finally {
			proxy.release();
		}
		view.repaint();
	}
}
