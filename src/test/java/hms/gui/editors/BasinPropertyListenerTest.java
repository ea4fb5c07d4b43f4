/*
 * Builds a junction in a basin and wraps it in an editor tab whose applyName records each name it
 * gets. Renaming the element must deliver the new name once. After the tab is disposed, a further
 * rename must deliver nothing, which shows that dispose removes the listener the tab registered.
 */
package hms.gui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.basin.Basin;
import hms.model.element.ElementType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An element editor tab (001 BasinPanelBase) hears a rename of its element through the
 * BasinPropertyListener it registers, and no longer once disposed.
 */
class BasinPropertyListenerTest {

    @Test
    void tabHearsItsElementsRename(@TempDir Path dir) {
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        var element = basin.createElement("J", ElementType.JUNCTION);
        List<String> names = new ArrayList<>();
        BasinPanelBase tab = new BasinPanelBase(element, basin) {
            @Override
            public void applyName(String name) {
                names.add(name);
            }
        };
        // Only the rename is checked; the tab's own constructor adds no name to the list.
        basin.renameElement("J", "J2");
        assertEquals(List.of("J2"), names);
        tab.dispose();
        basin.renameElement("J2", "J3");
        assertEquals(List.of("J2"), names);
    }
}
