/*
 * Checks that pasting one copied subbasin adds a second element with a new name at the paste point
 * rather than the copied element's position. The clipboard is filled through a Project and read by
 * the command, so setProject must come before execute.
 */
package hms.io.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.element.ElementType;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Edit > Paste puts copies of the copied elements into the basin, under new names, at the point. */
class PasteCommandTest {
	/**
	 * The original sits at (10, 20) and the paste point is (100, 200), so the position checks can
	 * tell a moved copy from one that kept the original's place.
	 */
	@Test
	void pasteCopiesClipboardElementsToThePoint() throws Exception {
		Basin basin = new Basin("Upper", "", "Upper.basin");
		BasinElement4 original = basin.createElement("Sub-1", "", ElementType.SUBBASIN);
		original.getModel().setPosition(10.0, 20.0);
		Project project = new Project("P", "", System.getProperty("java.io.tmpdir"));
		// The clipboard belongs to the Project, not the Basin, which is why the command is handed
		// the project before it runs.
		project.copyElementClipboard(basin, List.of(original));

		PasteCommand paste = new PasteCommand(basin, 100.0, 200.0);
		paste.setProject(project);
		// For this one-element paste, execute is expected to return 1.
		assertEquals(1, paste.execute());

		// Any element other than the original counts as the copy; if the paste added nothing, copy
		// stays null and getName fails the test with a NullPointerException.
		BasinElement4 copy = null;
		for (BasinElement4 element : basin.getElements())
			if (element != original)
				copy = element;
		assertNotEquals("Sub-1", copy.getName());
		assertEquals(100.0, copy.getModel().getX());
		assertEquals(200.0, copy.getModel().getY());
	}
}
