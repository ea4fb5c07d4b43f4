/*
 * Builds a basin in memory and checks two edits on it: copying a created subbasin to the project
 * clipboard and pasting it back, and removing a junction by name.
 */
package hms.copy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinItem;
import hms.model.element.ElementType;
import hms.tasks.BasinRemoveTask;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Edit > Copy of a selected element puts it on the clipboard; removing an element takes it out of the basin. */
class BasinItemCopyRemoveTest {
	@Test
	void copyPutsSelectedElementOnClipboard() throws Exception {
		Basin basin = new Basin("Upper", "", "Upper.basin");
		BasinItem element = (BasinItem) basin.createElement("Sub-1", "", ElementType.SUBBASIN);
		Project project = new Project("P", "", System.getProperty("java.io.tmpdir"));
		ClipboardCopyTask copy = new ClipboardCopyTask(basin, List.of(element));
		copy.setProject(project);
		// The task must report one copied element, and the paste at (0, 0) must report one pasted
		// element.
		assertEquals(1, copy.execute());
		assertEquals(1, project.pasteElementClipboard(basin, 0.0, 0.0));
	}

	@Test
	void removeTaskRemovesNamedElement() throws Exception {
		Basin basin = new Basin("Upper", "", "Upper.basin");
		basin.createElement("J-1", "", ElementType.JUNCTION);
		basin.createElement("Sub-1", "", ElementType.SUBBASIN);
		// The remove task returns 0. Afterwards the junction cannot be found, and the subbasin is
		// the only element left.
		assertEquals(0, new BasinRemoveTask(basin, "J-1").execute());
		assertNull(basin.findItem("J-1"));
		assertEquals("Sub-1", basin.getElements().get(0).getName());
		assertEquals(1, basin.getElements().size());
	}
}
