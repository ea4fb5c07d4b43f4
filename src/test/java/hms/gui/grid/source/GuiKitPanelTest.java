package hms.gui.grid.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.widgets.FileField;
import hms.gui.widgets.ValueField;
import hms.model.data.event.ChangeNotifier;

import java.awt.Component;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The grid source panel, built on a DSS source as the grid properties editor builds it. */
class GuiKitPanelTest {

    private static <T> T field(Component[] row, Class<T> type) {
        return type.cast(Arrays.stream(row).filter(type::isInstance).findFirst().orElseThrow());
    }

    @Test
    void typedPathIsModifiedUntilSavedOrReloaded() {
        ChangeNotifier source = new ChangeNotifier("grids.dss", "/A/B/PRECIP/01JAN2000/1HOUR/OLD/");
        GridSourcePanel panel = new GridSourcePanel(source);
        Component[] row = panel.getComponents();
        assertEquals(6, row.length);
        FileField file = field(row, FileField.class);
        ValueField path = field(row, ValueField.class);
        assertEquals("grids.dss", file.getText());
        assertFalse(panel.isModified());

        path.selectAll();
        path.replaceSelection("/A/B/PRECIP/01JAN2000/1HOUR/NEW/");
        assertEquals("/A/B/PRECIP/01JAN2000/1HOUR/NEW/", path.getText());
        assertTrue(panel.isModified());

        // Saving writes the model, whose change reloads the field and clears the flag.
        panel.save();
        assertEquals("/A/B/PRECIP/01JAN2000/1HOUR/NEW/", source.getDssPath());
        assertFalse(panel.isModified());

        // A file name typed and then replaced by a change from outside is reloaded, not kept.
        file.replaceSelection("x");
        assertTrue(panel.isModified());
        source.setFileName("other.dss");
        assertEquals("other.dss", file.getText());
        assertFalse(panel.isModified());

        // After reset the panel no longer follows the model.
        panel.reset();
        source.setFileName("third.dss");
        assertEquals("other.dss", file.getText());
    }

    @Test
    void rasterSourceShowsOnlyTheFileRowAndKeepsItsDssPath() {
        ChangeNotifier source = new ChangeNotifier("dem.tif", "kept");
        GridSourcePanel panel = new GridSourcePanel(source);
        Component[] row = panel.getComponents();
        assertEquals(3, row.length);
        FileField file = field(row, FileField.class);
        file.setCaretPosition(file.getText().length());
        file.replaceSelection("f");
        assertTrue(panel.isModified());
        panel.save();
        assertEquals("dem.tiff", source.getFileName());
        assertEquals("kept", source.getDssPath());
        assertFalse(panel.isModified());
    }
}
