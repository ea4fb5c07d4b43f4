package hms.map.spatial;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Simplifies a path of points (Douglas-Peucker): points that lie within the tolerance of the line
 * between the points kept around them are dropped; the first and last points are always kept.
 */
public final class PathSimplifier {

	private PathSimplifier() {
	}

	/** The simplified path, a new list of the points kept, in their order. */
	public static List simplify(List points, double tolerance) {
		List<Point2D> path = (List<Point2D>) points;
		List<Point2D> kept = new ArrayList<>();
		if (path.size() < 3) {
			kept.addAll(path);
			return kept;
		}
		boolean[] keep = new boolean[path.size()];
		keep[0] = true;
		keep[path.size() - 1] = true;
		mark(path, 0, path.size() - 1, tolerance, keep);
		for (int i = 0; i < path.size(); i++) {
			if (keep[i]) {
				kept.add(path.get(i));
			}
		}
		return kept;
	}

	private static void mark(List<Point2D> path, int first, int last, double tolerance, boolean[] keep) {
		// An explicit stack keeps long paths from running out of call depth.
		List<int[]> spans = new ArrayList<>();
		spans.add(new int[] { first, last });
		while (!spans.isEmpty()) {
			int[] span = spans.remove(spans.size() - 1);
			Point2D a = path.get(span[0]);
			Point2D b = path.get(span[1]);
			double farthest = -1.0;
			int index = -1;
			for (int i = span[0] + 1; i < span[1]; i++) {
				Point2D p = path.get(i);
				// A closed ring starts and ends at one point: the distance is then to that point.
				double d = a.equals(b) ? a.distance(p) : Line2D.ptSegDist(a.getX(), a.getY(), b.getX(), b.getY(), p.getX(), p.getY());
				if (d > farthest) {
					farthest = d;
					index = i;
				}
			}
			if (index >= 0 && farthest > tolerance) {
				keep[index] = true;
				spans.add(new int[] { span[0], index });
				spans.add(new int[] { index, span[1] });
			}
		}
	}
}
