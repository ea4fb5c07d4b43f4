package hms.map.view;

import hec.map.LocalRect;
import hec.map.WorldPt;
import hec.map.WorldRect;

/**
 * The transform from map coordinates (easting, northing) to the pixels of a view rectangle: the
 * region's extents fill the view at zoom 1, the origin lies at the view's center, and north is
 * up. computeScaling applies the settings.
 */
public class MapTransform {
	private WorldRect region = new WorldRect();
	private LocalRect view = new LocalRect();
	private WorldPt origin = new WorldPt(0.0, 0.0);
	private double zoom = 1.0;
	private double xScale = 1.0;
	private double yScale = -1.0;

	public MapTransform() {
	}

	public void setRegionExtents(WorldRect region) {
		this.region = region;
	}

	public void setViewRect(LocalRect view) {
		this.view = view;
	}

	public void setOrigin(WorldPt origin) {
		this.origin = origin;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	/** Pixels per map unit across and down (negative: northing grows upward). */
	public void computeScaling() {
		xScale = zoom * view.width() / region.width();
		yScale = -zoom * view.height() / region.height();
	}

	/** Pixels per map unit across. */
	public double getXScale() {
		return xScale;
	}

	/** The pixel column of an easting. */
	public int e2x(double easting) {
		return (int) Math.round((view.l + view.r) / 2.0 + (easting - origin.x) * xScale);
	}

	/** The pixel row of a northing. */
	public int n2y(double northing) {
		return (int) Math.round((view.t + view.b) / 2.0 + (northing - origin.y) * yScale);
	}
}
