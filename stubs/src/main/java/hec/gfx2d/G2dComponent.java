// STAND-IN for an outside plotting class (hec.gfx2d.G2dComponent), written from the project's own
// calls: the drawing area of one viewport of a G2dPanel. Draws the curves as lines over time
// (minutes since 31 December 1899, as hec.io.TimeSeriesContainer holds them) with a left (Y1)
// and a right (Y2) scale.
package hec.gfx2d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EventListener;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * One viewport drawn as a simple line plot.
 */
public class G2dComponent extends JComponent {

    private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMMyyyy HH:mm", Locale.ENGLISH);
    private static final double UNDEFINED_LIMIT = -3.0E38;

    private final ViewportLayout viewport;
    private final G2dPanel panel;
    private EventListener mouseAdapter;

    G2dComponent(ViewportLayout viewport, G2dPanel panel) {
        this.viewport = viewport;
        this.panel = panel;
        setPreferredSize(new Dimension(400, (int) (300 * Math.max(viewport.getWeight(), 0.1))));
    }

    /** The viewport drawn. */
    public ViewportLayout getViewport() {
        return viewport;
    }

    /**
     * Installs the mouse adapter of that class (a public class with a no-argument constructor
     * that listens to mouse events), replacing the one installed before. A class that cannot be
     * loaded leaves no adapter.
     */
    public void setMouseAdapter(String className) {
        if (mouseAdapter instanceof MouseListener l) {
            removeMouseListener(l);
        }
        if (mouseAdapter instanceof MouseMotionListener l) {
            removeMouseMotionListener(l);
        }
        mouseAdapter = null;
        try {
            Object adapter = Class.forName(className).getConstructor().newInstance();
            if (adapter instanceof MouseListener l) {
                addMouseListener(l);
            }
            if (adapter instanceof MouseMotionListener l) {
                addMouseMotionListener(l);
            }
            if (adapter instanceof EventListener e) {
                mouseAdapter = e;
            }
        }
        catch (ReflectiveOperationException | LinkageError ex) {
            // No such adapter in this build: the plot then has no mouse handling.
        }
    }

    private static boolean defined(double v) {
        return !Double.isNaN(v) && v > UNDEFINED_LIMIT;
    }

    // {min, max} over the curves of the axis, or null when it has no values
    private double[] range(String axis) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (ViewportLayout.Curve c : viewport.getCurves()) {
            if (!axis.equals(c.axis) || c.data == null || c.data._timeSeries == null || c.data._timeSeries.values == null) {
                continue;
            }
            for (double v : c.data._timeSeries.values) {
                if (defined(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (min > max) {
            return null;
        }
        if (min == max) {
            min -= 1;
            max += 1;
        }
        return new double[] {min, max};
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, panel.getTicFontSize()));
            FontMetrics fm = g.getFontMetrics();
            double[] y1 = range("Y1");
            double[] y2 = range("Y2");
            double[] x = panel.timeRange();
            int left = 70;
            int right = getWidth() - (y2 != null ? 70 : 15);
            int top = 10;
            int bottom = getHeight() - 2 * fm.getHeight() - 6;
            if (right <= left || bottom <= top) {
                return;
            }
            g.setColor(Color.BLACK);
            g.drawRect(left, top, right - left, bottom - top);
            drawYScale(g, y1, left, top, bottom, true, viewport.getAxisLabel("Y1"));
            drawYScale(g, y2, right, top, bottom, false, viewport.getAxisLabel("Y2"));
            if (x != null) {
                for (int i = 0; i <= 4; i++) {
                    double t = x[0] + (x[1] - x[0]) * i / 4.0;
                    int px = left + (int) ((right - left) * i / 4.0);
                    g.drawLine(px, bottom, px, bottom + 4);
                    String text = BASE.plusMinutes((long) t).format(DATE);
                    g.drawString(text, Math.max(0, px - fm.stringWidth(text) / 2), bottom + 4 + fm.getAscent());
                }
            }
            for (ViewportLayout.Curve c : viewport.getCurves()) {
                double[] yr = "Y2".equals(c.axis) ? y2 : y1;
                if (x != null && yr != null) {
                    drawCurve(g, c, x, yr, left, right, top, bottom);
                }
            }
        }
        finally {
            g.dispose();
        }
    }

    private void drawYScale(Graphics2D g, double[] range, int at, int top, int bottom, boolean leftSide, String label) {
        if (range == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i <= 4; i++) {
            double v = range[0] + (range[1] - range[0]) * i / 4.0;
            int py = bottom - (int) ((bottom - top) * i / 4.0);
            String text = String.format(Locale.ENGLISH, "%.4g", v);
            g.drawLine(at - (leftSide ? 4 : 0), py, at + (leftSide ? 0 : 4), py);
            int tx = leftSide ? at - 6 - fm.stringWidth(text) : at + 6;
            g.drawString(text, tx, py + fm.getAscent() / 2);
        }
        if (label != null && !label.isEmpty()) {
            Graphics2D r = (Graphics2D) g.create();
            r.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, panel.getLabelFontSize()));
            int cx = leftSide ? 12 : getWidth() - 4;
            int cy = (top + bottom) / 2 + r.getFontMetrics().stringWidth(label) / 2;
            r.translate(cx, cy);
            r.rotate(-Math.PI / 2);
            r.drawString(label, 0, 0);
            r.dispose();
        }
    }

    private void drawCurve(Graphics2D g, ViewportLayout.Curve c, double[] x, double[] y, int left, int right, int top, int bottom) {
        if (c.data == null || c.data._timeSeries == null) {
            return;
        }
        int[] times = c.data._timeSeries.times;
        double[] values = c.data._timeSeries.values;
        if (times == null || values == null) {
            return;
        }
        int n = Math.min(times.length, values.length);
        double xs = (right - left) / Math.max(x[1] - x[0], 1);
        double ys = (bottom - top) / (y[1] - y[0]);
        Graphics2D cg = (Graphics2D) g.create();
        cg.clipRect(left, top, right - left + 1, bottom - top + 1);
        cg.setColor(c.style.getLineColor());
        cg.setStroke(c.style.stroke());
        int step = c.style.symbolStep(n);
        int size = Math.max(2, (int) c.style.getSymbolSize());
        int lastX = 0;
        int lastY = 0;
        boolean hasLast = false;
        for (int i = 0; i < n; i++) {
            if (!defined(values[i])) {
                hasLast = false;
                continue;
            }
            int px = left + (int) Math.round((times[i] - x[0]) * xs);
            int py = bottom - (int) Math.round((values[i] - y[0]) * ys);
            if (hasLast && c.style.isDrawLine()) {
                if (c.style.getLineStepStyle() != 0) {
                    cg.drawLine(lastX, lastY, px, lastY);
                    cg.drawLine(px, lastY, px, py);
                }
                else {
                    cg.drawLine(lastX, lastY, px, py);
                }
            }
            if (c.style.isDrawPoints() && i % step == 0) {
                cg.setColor(c.style.getSymbolFillColor());
                cg.fillRect(px - size / 2, py - size / 2, size, size);
                cg.setColor(c.style.getLineColor());
            }
            lastX = px;
            lastY = py;
            hasLast = true;
        }
        cg.dispose();
    }
}
