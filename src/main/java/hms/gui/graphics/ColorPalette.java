package hms.gui.graphics;

import java.awt.Color;

/**
 * The line colors of result graphs: twelve numbered colors that successive series take in turn,
 * and the color of a series that matches no number.
 */
public final class ColorPalette {

    public static final Color defaultColor = Color.black;
    public static final Color color1 = new Color(0x00, 0x00, 0xFF);
    public static final Color color2 = new Color(0xFF, 0x00, 0x00);
    public static final Color color3 = new Color(0x00, 0x99, 0x00);
    public static final Color color4 = new Color(0xFF, 0x00, 0xFF);
    public static final Color color5 = new Color(0xFF, 0x99, 0x00);
    public static final Color color6 = new Color(0x99, 0x00, 0x00);
    public static final Color color7 = new Color(0x00, 0xCC, 0xCC);
    public static final Color color8 = new Color(0x99, 0x66, 0x33);
    public static final Color color9 = new Color(0x66, 0x00, 0x99);
    public static final Color color10 = new Color(0x99, 0x99, 0x00);
    public static final Color color11 = new Color(0xFF, 0x66, 0x99);
    public static final Color color12 = new Color(0x66, 0x66, 0x66);

    private ColorPalette() {
    }
}
