package hms.gui.actions2;

import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.Hms;
import hms.Messages;
import hms.map.MapView;
import hms.model.ElementModel;
import hms.model.basin.BasinElement;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.layer.ElementLayer;
import hms.model.basin.layer.ElementLayers;
import hms.model.basin.layer.LayerElement;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Puntal;

/**
 * Fits the active map view to the geometries of the currently selected basin elements. The map
 * view is looked up each time the action fires, not at construction.
 */
class ZoomToSelectedAction extends AbstractAction {

    /**
     * Assigned on every actionPerformed call. zoomToSelected reads it, so it must be set before
     * that method runs.
     */
    protected MapView mapView;

    /**
     * Constructs an <code>ZoomToSelectedAction</code>.
     */
    ZoomToSelectedAction() {
        this(Messages.get("VM_ZoomToSelected_L"));
    }

    /**
     * Constructs an <code>ZoomToSelectedAction</code> with the specified name.
     *
     * @param name
     */
    ZoomToSelectedAction(String name) {
        super(name);
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Make sure we have a map panel to work with
        mapView = Hms.hmsFrame().getActiveMapPanel();
        // With no active map panel there is nothing to center or zoom, so the selection is
        // ignored.
        if (mapView == null) {
            return;
        }

        // Zoom to selected elements
        zoomToSelected(ModelRegistry.getSelectedElements());
    }

    /**
     * Zooms to the specified collection of basin elements.
     *
     * @param elements Collection of basin elements to zoom to.
     */
    protected void zoomToSelected(BasinElement[] elements) {

        // Get a reference to the basin
        BasinModel basinProxy = ModelRegistry.getBasin();

        // The basin proxy is released in the finally block whether or not the lookup and zoom
        // complete.
        try {

            Basin basin = basinProxy.getModel();

            // Get references to the element layers
            ElementLayers layers = basin.getLayers();
            // Layer lookups may yield null. elementsOf turns a null layer into an empty list, so
            // searches in that layer simply find nothing.
            ElementLayer allLayer = layers.getAllLayer();
            ElementLayer subbasinLayer = layers.getSubbasinLayer();
            ElementLayer reachLayer = layers.getReachLayer();
            ElementLayer reservoirLayer = layers.getReservoirLayer();

            // Each selected element contributes at most one geometry, in selection order.
            List<Geometry> geoms = collectGeometries(elementsOf(allLayer), elementsOf(subbasinLayer), elementsOf(reachLayer), elementsOf(reservoirLayer), elements);

            // An empty list leaves the view unchanged. A single point only recenters and keeps the
            // current scale, because a point has no extent to zoom to.
            if (geoms.size() == 1) {
                Geometry geom = geoms.get(0);
                if (geom instanceof Puntal) {
                    Coordinate pt = geom.getCoordinate();
                    WorldPt center = new WorldPt(pt.x, pt.y);
                    mapView.setCenter(center);
                } else {
                    Envelope extents = geom.getEnvelopeInternal();
                    // The rectangle is grown from the envelope's two opposite corners. For
                    // example, min (10, 20) and max (30, 50) give a view 20 wide and 30 high.
                    WorldRect fov = new WorldRect();
                    fov.grow(new WorldPt(extents.getMinX(), extents.getMinY()));
                    fov.grow(new WorldPt(extents.getMaxX(), extents.getMaxY()));
                    mapView.zoomTo(fov, true);
                }
            } else if (geoms.size() > 1) {

                // Compute the bounding rectangle for all the geometries
                WorldRect fov = new WorldRect();
                // Points add one corner each and other geometries add both envelope corners, so
                // the result encloses every selected shape.
                for (Geometry geom : geoms) {
                    if (geom instanceof Puntal) {
                        Coordinate pt = geom.getCoordinate();
                        fov.grow(new WorldPt(pt.x, pt.y));
                    }
                    else {
                        Envelope extents = geom.getEnvelopeInternal();
                        fov.grow(new WorldPt(extents.getMinX(), extents.getMinY()));
                        fov.grow(new WorldPt(extents.getMaxX(), extents.getMaxY()));
                    }
                }

                // Zoom to bounds
                mapView.zoomTo(fov, true);
            }
        }
        finally {
            basinProxy.release();
        }
    }

    /**
     * Subbasins, reaches and reservoirs are looked up first in their own layer, falling back to
     * the all-elements layer. Other types are searched only in the all-elements layer. An element
     * found in no layer gives its place on the map (schematic).
     */
    private List<Geometry> collectGeometries(List<LayerElement> allElements,
                                             List<LayerElement> subbasins,
                                             List<LayerElement> reaches,
                                             List<LayerElement> reservoirs,
                                             BasinElement[] selectedElements) {
        List<Geometry> geoms = new ArrayList<Geometry>();
        for (int i = 0; i < selectedElements.length; i++) {
            BasinElement element = selectedElements[i];
            if (element.getElementType().equals(ElementType.SUBBASIN)) {
                LayerElement le = findBasinElement(subbasins, element.getName());
                if (le == null) {
                    le = findBasinElement(allElements, element.getName());
                }
                geoms.add(le == null ? schematic(element) : le.getGeometry());
            } else if (element.getElementType().equals(ElementType.REACH)) {
                LayerElement le = findBasinElement(reaches, element.getName());
                if (le == null) {
                    le = findBasinElement(allElements, element.getName());
                }
                geoms.add(le == null ? schematic(element) : le.getGeometry());
            } else if (element.getElementType().equals(ElementType.RESERVOIR)) {
                LayerElement le = findBasinElement(reservoirs, element.getName());
                if (le == null) {
                    le = findBasinElement(allElements, element.getName());
                }
                geoms.add(le == null ? schematic(element) : le.getGeometry());
            } else {
                LayerElement le = findBasinElement(allElements, element.getName());
                geoms.add(le == null ? schematic(element) : le.getGeometry());
            }
        }
        return geoms;
    }
    /**
     * An element with no feature in the layers (drawn on the map): its place on the map, a reach's
     * line from its upstream point.
     */
    private Geometry schematic(BasinElement element) {
        ElementModel m = ((BasinElement4) element).getModel();
        GeometryFactory factory = new GeometryFactory();
        if (element.getElementType().equals(ElementType.REACH)) {
            return factory.createLineString(new Coordinate[] {new Coordinate(m.getUpstreamX(), m.getUpstreamY()),
                    new Coordinate(m.getX(), m.getY())});
        }
        return factory.createPoint(new Coordinate(m.getX(), m.getY()));
    }

    /**
     * Returns the first element whose name matches ignoring case, or null when none does.
     */
    private LayerElement findBasinElement(List<LayerElement> elements, String name) {
        for (LayerElement element : elements) {
            if (DataComparators.getCaseInsensitive().equals(element.getName(), name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Never returns null, so callers can iterate the result without checking.
     */
    private List<LayerElement> elementsOf(ElementLayer layer) {
        List<LayerElement> elements;
        if (layer == null) {
            elements = new ArrayList<>();
        } else {
            elements = layer.getElements();
        }
        return elements;
    }
}
