/*
 * Hands out line properties for plotted result series so that each series drawn for the same
 * result variable looks different. lineProperties counts how many lines each variable has already
 * received in usageCounts and picks a per-variable color through one of the style methods.
 * applyLinePattern then turns that count into a dash pattern and, through applySymbol, a point
 * symbol. The counts live as long as the factory and are never reset, so one instance numbers its
 * series in call order. lineProperties is synchronized because it reads and bumps that shared
 * count, while colorFor is a separate static lookup into ColorPalette that uses no instance state.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;

import hms.gui.graphics.ColorPalette;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Issues distinct line styles (color, pattern, symbols) for plotted series
 * based on the variable type and the order in which they appear on a graph.
 */
public class LineStyleFactory {

    /**
     * Number of lines already styled per variable. The next call for a variable uses the stored
     * value as its index and stores that value plus one.
     */
    private final Map<ResultVariable, Integer> usageCounts =
            new EnumMap<ResultVariable, Integer>(ResultVariable.class);

    /**
     * Seeds every variable except UNDEFINED with zero, so the first line of each variable gets
     * index 0 (solid, no symbols). UNDEFINED gets no entry at all.
     */
    public LineStyleFactory() {
        for (ResultVariable v : ResultVariable.values()) {
            if (v != ResultVariable.UNDEFINED) {
                usageCounts.put(v, Integer.valueOf(0));
            }
        }
    }

    /**
     * Maps a 1-based color number onto the twelve-case cycle of ColorPalette colors, starting from
     * ColorPalette.defaultColor for numbers that match no assigning case. For example, 26 goes to
     * 14, then to 2, and returns color2. Zero and negative numbers skip the loop, match no case
     * and return defaultColor.
     */
    public static Color colorFor(int colorNumber) {
        Color color = ColorPalette.defaultColor;
        // Repeated subtraction rather than modulo keeps 12, 24 and 36 on case 12 instead of
        // landing on 0.
        while (colorNumber > 12) {
            colorNumber -= 12;
        }
        switch (colorNumber) {
            case 1:
                color = ColorPalette.color1;
                break;
            case 2:
                color = ColorPalette.color2;
                break;
            case 3:
                color = ColorPalette.color3;
                break;
            case 4:
                color = ColorPalette.color4;
                break;
            case 5:
                color = ColorPalette.color5;
                break;
            case 6:
                color = ColorPalette.color6;
                break;
            case 7:
                color = ColorPalette.color7;
                break;
            case 8:
                color = ColorPalette.color8;
                break;
            case 9:
                color = ColorPalette.color9;
                break;
            case 10:
                color = ColorPalette.color10;
                break;
            case 11:
                color = ColorPalette.color11;
                break;
            case 12:
                color = ColorPalette.color12;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Builds a fresh properties object for the next line of the given variable: width 2, line
     * drawn, points off unless a symbol group turns them on. The variable must have a count seeded
     * by the constructor; UNDEFINED or null has none, so the unboxing below throws
     * NullPointerException, and a null timeInterval throws on compareTo. Each call consumes one
     * index, so asking twice for the same series gives it two different styles.
     */
    public synchronized G2dLineProperties lineProperties(String timeInterval, ResultVariable variable) {

        G2dLineProperties props = new G2dLineProperties();
        props.setLineWidth(2f);
        props.setDrawLine(true);
        // No points by default; applySymbol or styleObservedReference turn them back on when the
        // index calls for symbols.
        props.setDrawPoints(false);

        // Read-then-increment on the shared map; because the method is synchronized, two
        // concurrent calls for one variable cannot get the same index.
        int lineCount = usageCounts.get(variable).intValue();
        usageCounts.put(variable, Integer.valueOf(lineCount + 1));

        // Every branch sets the line color before the pattern, because applySymbol copies
        // getLineColor into the symbol colors. Counts are kept per variable, so the first FLOW
        // line and the first STAGE line both get index 0 and differ only by color.
        switch (variable) {
            case INCREMENTAL_DEPTHS:
                styleIncrementalDepths(props, lineCount);
                break;
            case CUMULATIVE_DEPTHS:
                styleCumulativeDepths(props, lineCount);
                break;
            case ET_DEPTHS:
                styleEtDepths(props, lineCount);
                break;
            case FLOW:
                styleFlow(props, lineCount);
                break;
            case FLUX:
                styleFlux(props, lineCount);
                break;        
            case OBSERVED_AND_REFERENCE_FLOW:
                styleObservedReference(props, lineCount);
                break;
            case STAGE:
                styleStage(props, lineCount);
                break;
            case MOISTURE_DEFICIT:
                styleMoistureDeficit(props, lineCount);
                break;
            case FLOW_VELOCITY:
                styleFlowVelocity(props, lineCount);
                break;
            case VOLUMES:
                styleVolumes(props, lineCount);
                break;
            case RESERVOIR_AREA:
                styleReservoirArea(props, lineCount);
                break;
            case RESERVOIR_ELEVATION:
                styleReservoirElevation(props, lineCount);
                break;
            case GATE_OPENING:
                styleGateOpening(props, lineCount);
                break;
            case STORAGE_DEPTHS:
                styleStorageDepths(props, lineCount);
                break;
            case INFILTRATION_DEPTHS:
                styleInfiltrationDepths(props, lineCount);
                break;
            case GROUNDWATER_PERCOLATION:
                stylePercolation(props, lineCount);
                break;
            case GROUNDWATER_RELEASE:
                styleGroundwaterRelease(props, lineCount);
                break;
            case SATURATION_AND_ALBEDO_FRACTION:
                styleSaturationAlbedo(props, lineCount);
                break;
            case SEDIMENT_CONCENTRATION:
                styleSedimentConcentration(props, lineCount);
                break;
            // These three share one style method but keep separate counters, so the first
            // SEDIMENT_LOAD, SEDIMENT_VOLUME and BULK_FLOW lines are drawn identically.
            case SEDIMENT_LOAD:
            case SEDIMENT_VOLUME:
            case BULK_FLOW:
                styleSedimentLoad(props, lineCount);
                break;
            case SNOW_DEPTH:
                styleSnowDepth(props, lineCount);
                break;
            case SNOW_MELT_RATE:
                styleSnowMeltRate(props, lineCount);
                break;
            case SNOW_MELT_RATE_ATI:
                styleSnowMeltRateAti(props, lineCount);
                break;
            case SNOW_PACK_DENSITY:
                styleSnowPackDensity(props, lineCount);
                break;
            case SNOW_PACK_ENERGY:
                styleSnowPackEnergy(props, lineCount);
                break;
            case TEMPERATURES:
                styleTemperatures(props, lineCount);
                break;
            case SNOW_WATER_EQUIVALENT:
                styleSnowWaterEquivalent(props, lineCount);
                break;
            case SNOW_PACK_POROSITY:
                styleSnowPackPorosity(props, lineCount);
                break;
            case HUMIDITY:
                styleHumidity(props, lineCount);
                break;
            case AIR_PRESSURE:
                styleAirPressure(props, lineCount);
                break;
            case WIND_SPEED:
                styleWindSpeed(props, lineCount);
                break;
            // Variables with no case of their own are drawn black, with the usual pattern sequence
            // for their own counter.
            default:
                styleDefault(props, lineCount);
        }

        // Period average and period cumulative data are drawn as steps
        if (timeInterval.compareTo("PER-AVER") == 0 || timeInterval.compareTo("PER-CUM") == 0) {
            props.setLineStepStyle(1);
        }
        else {
            // Any other interval string takes style 0, including a different letter case of the
            // two above, since compareTo == 0 is exact equality.
            props.setLineStepStyle(0);
        }

        return props;

    }

    /**
     * Black line with the pattern taken from the index; shared by every variable without its own
     * case.
     */
    private void styleDefault(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0, 0, 0));
        applyLinePattern(props, i);
    }

    private void styleEtDepths(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x66, 0x99, 0x99));
        applyLinePattern(props, i);
    }

    private void styleMoistureDeficit(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x66, 0x00, 0x66));
        applyLinePattern(props, i);
    }

    /**
     * Color.red is the same 255,0,0 used by styleTemperatures, styleIncrementalDepths and
     * styleFlux, so those variables' lines match at equal indices.
     */
    private void styleVolumes(G2dLineProperties props, int i) {
        props.setLineColor(Color.red);
        applyLinePattern(props, i);
    }

    private void styleReservoirElevation(G2dLineProperties props, int i) {
        props.setLineColor(Color.cyan);
        applyLinePattern(props, i);
    }

    /**
     * Color.magenta is the same color as the Color.MAGENTA used by styleWindSpeed.
     */
    private void styleGateOpening(G2dLineProperties props, int i) {
        props.setLineColor(Color.magenta);
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleGroundwaterRelease and styleSnowMeltRateAti, so these lines differ only by
     * pattern and symbol.
     */
    private void styleReservoirArea(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xCC, 0x00, 0xFF));
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleSnowDepth.
     */
    private void styleStorageDepths(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xCC, 0x99, 0x66));
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleCumulativeDepths and styleSnowPackEnergy.
     */
    private void styleInfiltrationDepths(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x33, 0xFF, 0xFF));
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleSnowMeltRate.
     */
    private void stylePercolation(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x66, 0x99, 0xFF));
        applyLinePattern(props, i);
    }

    private void styleGroundwaterRelease(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xCC, 0x00, 0xFF));
        applyLinePattern(props, i);
    }

    /**
     * Shared by SEDIMENT_LOAD, SEDIMENT_VOLUME and BULK_FLOW.
     */
    private void styleSedimentLoad(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x66, 0x33, 0x00));
        applyLinePattern(props, i);
    }

    private void styleSedimentConcentration(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x66, 0xCC, 0x33));
        applyLinePattern(props, i);
    }

    /**
     * Black, identical to styleDefault, so these lines match unlisted variables' lines at the same
     * index.
     */
    private void styleSaturationAlbedo(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x00, 0x00, 0x00));
        applyLinePattern(props, i);
    }

    private void styleSnowWaterEquivalent(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xFF, 0x00, 0x33));
        applyLinePattern(props, i);
    }

    private void styleTemperatures(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xFF, 0x00, 0x00));
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleSnowPackPorosity.
     */
    private void styleFlow(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x33, 0x00, 0xFF));
        applyLinePattern(props, i);
    }

    /**
     * The only style that always adds symbols. The pattern still follows applyLinePattern, but the
     * symbol type cycles through six shapes independently of the pattern's symbol group: the first
     * three are filled, the last three hollow.
     */
    private void styleObservedReference(G2dLineProperties props, int i) {
        props.setLineColor(Color.black);
        applyLinePattern(props, i);
        // Symbol colors are copied from the black line color; the fill is then replaced with white
        // for the hollow cases 3 to 5.
        props.setSymbolLineColor(props.getLineColor());
        props.setSymbolSize(4f);
        // Wraps the index into 0..5 in steps of 6. For example, 8 becomes 2 and gives symbol type
        // 1 filled black, while 13 becomes 7, then 1, and gives type 0.
        while (i > 5) {
            i -= 6;
        }
        if (i == 0) {
            props.setSymbolType(4);
            props.setSymbolFillColor(props.getLineColor());
        } else if (i == 1) {
            props.setSymbolType(0);
            props.setSymbolFillColor(props.getLineColor());
        } else if (i == 2) {
            props.setSymbolType(1);
            props.setSymbolFillColor(props.getLineColor());
        } else if (i == 3) {
            props.setSymbolType(10);
            props.setSymbolFillColor(Color.white);
        } else if (i == 4) {
            props.setSymbolType(6);
            props.setSymbolFillColor(Color.white);
        } else if (i == 5) {
            props.setSymbolType(7);
            props.setSymbolFillColor(Color.white);
        }
        // Every path here ends with points drawn, even at index 0, overriding whatever
        // applyLinePattern chose; skipPoints is set to 10 alongside auto skipping.
        props.setAutoSkipPoints(true);
        props.setDrawPoints(true);
        props.setSkipPoints(10);
    }

    /**
     * Same red as styleTemperatures, styleFlux and styleVolumes.
     */
    private void styleIncrementalDepths(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xFF, 0x00, 0x00));
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleInfiltrationDepths and styleSnowPackEnergy.
     */
    private void styleCumulativeDepths(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x33, 0xFF, 0xFF));
        applyLinePattern(props, i);
    }

    /**
     * Same RGB as styleSnowPackDensity.
     */
    private void styleStage(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xFF, 0x99, 0x33));
        applyLinePattern(props, i);
    }

    private void styleFlowVelocity(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x33, 0x66, 0x66));
        applyLinePattern(props, i);
    }
    
    /**
     * Same red as styleIncrementalDepths, styleTemperatures and styleVolumes.
     */
    private void styleFlux(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xff, 0x00, 0x00));
        applyLinePattern(props, i);
    }
    private void styleSnowPackEnergy(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x33, 0xFF, 0xFF));
        applyLinePattern(props, i);

    }

    private void styleSnowPackPorosity(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x33, 0x00, 0xFF));
        applyLinePattern(props, i);
    }

    private void styleSnowPackDensity(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xFF, 0x99, 0x33));
        applyLinePattern(props, i);
    }

    private void styleSnowMeltRateAti(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xCC, 0x00, 0xFF));
        applyLinePattern(props, i);

    }

    private void styleSnowMeltRate(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0x66, 0x99, 0xFF));
        applyLinePattern(props, i);
    }

    private void styleSnowDepth(G2dLineProperties props, int i) {
        props.setLineColor(new Color(0xCC, 0x99, 0x66));
        applyLinePattern(props, i);
    }

    private void styleHumidity(G2dLineProperties props, int i) {
        props.setLineColor(Color.DARK_GRAY);
        applyLinePattern(props, i);
    }

    private void styleAirPressure(
                    G2dLineProperties props, 
                    int i) {
        props.setLineColor(Color.ORANGE);
        applyLinePattern(props, i);
    }

    private void styleWindSpeed(
                    G2dLineProperties props, 
                    int i) {
        props.setLineColor(Color.MAGENTA);
        applyLinePattern(props, i);
    }
    
    /**
     * Turns a usage index into a pattern and a symbol group. The pattern cycles solid, dash, dot,
     * dash-dot, dash-dot-dot with index mod 5, and the symbol group is index / 5, giving 45
     * distinct looks for indices 0..44. For example, index 7 gives 7 mod 5 = 2, which is dot, and
     * 7 / 5 = 1, which is symbol group 1 (type 0). Index 0 and anything above 44 fall to the
     * default, solid with no symbols, so the 46th line of a variable looks like the first.
     */
    private void applyLinePattern(G2dLineProperties props, int i) {
        switch (i) {
            case 1:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 0);
                break;
            case 2:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 0);
                break;
            case 3:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 0);
                break;
            case 4:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 0);
                break;
            case 5:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 1);
                break;
            case 6:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 1);
                break;
            case 7:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 1);
                break;
            case 8:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 1);
                break;
            case 9:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 1);
                break;
            case 10:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 2);
                break;
            case 11:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 2);
                break;
            case 12:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 2);
                break;
            case 13:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 2);
                break;
            case 14:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 2);
                break;
            case 15:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 3);
                break;
            case 16:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 3);
                break;
            case 17:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 3);
                break;
            case 18:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 3);
                break;
            case 19:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 3);
                break;
            case 20:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 4);
                break;
            case 21:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 4);
                break;
            case 22:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 4);
                break;
            case 23:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 4);
                break;
            case 24:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 4);
                break;
            case 25:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 5);
                break;
            case 26:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 5);
                break;
            case 27:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 5);
                break;
            case 28:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 5);
                break;
            case 29:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 5);
                break;
            case 30:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 6);
                break;
            case 31:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 6);
                break;
            case 32:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 6);
                break;
            case 33:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 6);
                break;
            case 34:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 6);
                break;
            case 35:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 7);
                break;
            case 36:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 7);
                break;
            case 37:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 7);
                break;
            case 38:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 7);
                break;
            case 39:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 7);
                break;
            case 40:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 8);
                break;
            case 41:
                props.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbol(props, 8);
                break;
            case 42:
                props.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbol(props, 8);
                break;
            case 43:
                props.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbol(props, 8);
                break;
            case 44:
                props.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbol(props, 8);
                break;
            // Index 0 lands here as well as every out-of-range index.
            default:
                props.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbol(props, 0);
        }
    }

    /**
     * Group 0, or anything outside 1..8, switches points off. Groups 1..8 draw filled symbols of
     * size 4 in the line's current color with auto skipping, choosing symbol types 0, 1, 2, 3, 6,
     * 7, 8 and 9 in that order. The line color must already be set, since it is read here.
     */
    private void applySymbol(G2dLineProperties props, int i) {
        switch (i) {
            case 1:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(0);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 2:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(1);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 3:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(2);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 4:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(3);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 5:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(6);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 6:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(7);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 7:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(8);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            case 8:
                props.setSymbolLineColor(props.getLineColor());
                props.setSymbolFillColor(props.getLineColor());
                props.setSymbolSize(4f);
                props.setSymbolType(9);
                props.setAutoSkipPoints(true);
                props.setDrawPoints(true);
                break;
            default:
                // Only point drawing is switched off; any symbol fields set earlier stay as they
                // were.
                props.setDrawPoints(false);
        }
    }
}
