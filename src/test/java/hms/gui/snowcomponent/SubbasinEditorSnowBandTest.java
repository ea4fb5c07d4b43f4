package hms.gui.snowcomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.widget.NumberField;
import hms.model.basin.SnowMethod.BandItem;
import hms.model.basin.SnowMethod.TempIndexSnow;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

/**
 * The snow tab of an elevation band: a temperature index band gets the temperature index editor,
 * whose saved fields become the band's area share and initial snow state; a change made in the
 * band shows in the editor; a plain band gets the three-row band editor.
 */
class SubbasinEditorSnowBandTest {

    @Test
    void savedFieldsReachTheTemperatureIndexBand() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        TempIndexSnow band = new TempIndexSnow("Band 1");
        SnowBandComponent editor = SnowBandComponent.forBand(band);
        TempIndexSnowPanel panel = assertInstanceOf(TempIndexSnowPanel.class, editor);

        // rows of three: percent, elevation, precipitation index, initial SWE ...
        Component[] rows = panel.getComponents();
        assertEquals(24, rows.length);
        assertInstanceOf(NumberField.class, rows[1]).setText("35");
        assertInstanceOf(NumberField.class, rows[10]).setText("120");
        panel.save();
        assertEquals(35.0, band.getPercent().doubleValue(), 1e-9);
        assertEquals(120.0, band.getInitSwe().doubleValue(), 1e-9);

        band.setInitSwe("80");
        assertEquals("80", ((NumberField) rows[10]).getText());
        panel.dispose();

        assertEquals(9, SnowBandComponent.forBand(new BandItem("Band 2")).getComponents().length);
    }
}
