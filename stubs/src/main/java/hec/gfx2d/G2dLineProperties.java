// STAND-IN for an outside plotting class (hec.gfx2d.G2dLineProperties), written from the project's
// own calls: how one curve is drawn (colour, width, dash pattern, symbols).
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Drawing style of a curve. Symbols are drawn as small squares whatever their type.
 */
public class G2dLineProperties {

    public static final int SOLID_STYLE_PATTERN = 0;
    public static final int DASH_STYLE_PATTERN = 1;
    public static final int DOT_STYLE_PATTERN = 2;
    public static final int DASHDOT_STYLE_PATTERN = 3;
    public static final int DASHDOTDOT_STYLE_PATTERN = 4;

    private Color lineColor = Color.BLUE;
    private Color symbolFillColor = Color.BLUE;
    private Color symbolLineColor = Color.BLUE;
    private int linePattern = SOLID_STYLE_PATTERN;
    private float lineWidth = 1f;
    private int lineStepStyle;
    private boolean drawPoints;
    private boolean drawLine = true;
    private int symbolType;
    private float symbolSize = 6f;
    private boolean autoSkipPoints;
    private int skipPoints;

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color color) { this.lineColor = color; }

    public Color getSymbolFillColor() { return symbolFillColor; }

    public void setSymbolFillColor(Color color) { this.symbolFillColor = color; }

    public Color getSymbolLineColor() { return symbolLineColor; }

    public void setSymbolLineColor(Color color) { this.symbolLineColor = color; }

    public void setLinePattern(int pattern) { this.linePattern = pattern; }

    public void setLineWidth(float width) { this.lineWidth = width; }

    /** 0 draws straight segments; any other value draws steps (the value held until the next time). */
    public void setLineStepStyle(int style) { this.lineStepStyle = style; }

    public int getLineStepStyle() { return lineStepStyle; }

    public void setDrawPoints(boolean draw) { this.drawPoints = draw; }

    public boolean isDrawPoints() { return drawPoints; }

    public void setDrawLine(boolean draw) { this.drawLine = draw; }

    public boolean isDrawLine() { return drawLine; }

    public void setSymbolType(int type) { this.symbolType = type; }

    public void setSymbolSize(float size) { this.symbolSize = size; }

    public float getSymbolSize() { return symbolSize; }

    public void setAutoSkipPoints(boolean skip) { this.autoSkipPoints = skip; }

    public void setSkipPoints(int skip) { this.skipPoints = skip; }

    /** Draw a symbol at every n-th point: the skip count plus one, or about 50 symbols per curve when automatic. */
    public int symbolStep(int points) {
        if (autoSkipPoints) {
            return Math.max(1, points / 50);
        }
        return skipPoints + 1;
    }

    public Stroke stroke() {
        float w = Math.max(lineWidth, 0.5f);
        float[] dash = switch (linePattern) {
            case DASH_STYLE_PATTERN -> new float[] {8 * w, 4 * w};
            case DOT_STYLE_PATTERN -> new float[] {w, 3 * w};
            case DASHDOT_STYLE_PATTERN -> new float[] {8 * w, 3 * w, w, 3 * w};
            case DASHDOTDOT_STYLE_PATTERN -> new float[] {8 * w, 3 * w, w, 3 * w, w, 3 * w};
            default -> null;
        };
        return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
    }
}
