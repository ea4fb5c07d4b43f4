/*
 * Checks that giving a MapView new content refits it to the basin's elements. The view is sized
 * and zoomed while the basin is still empty, and only then do two junctions get coordinates far
 * from that first view. After setContent, each junction must be the element picked at a pixel near
 * the bottom or top centre of the 400 by 300 view. The registry model and the project are set up
 * before the basin is made, and the project is cleared in the finally block.
 */
package hms.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * After GIS > Delineate Elements the map is given fresh content (MapRefreshTask): the elements the
 * delineation made, far from where the empty map was looking, must come into view.
 */
class GisMapRefreshTest {

    @Test
    void freshContentShowsTheDelineatedElements(@TempDir Path dir) throws Exception {
        // The registry needs a model before the project can be created and initialised.
        ModelRegistry.setModel(new GridListener(new ProgramSettings()));
        Project project = new Project("QaGis", "", dir.toString());
        ModelRegistry.initializeProject(project, "QaGis", new HashMap<>());
        try {
            BasinModel proxy = project.createNewBasin("B1", "", false);
            // The view is built on the proxy, so it finds the elements later added through the
            // acquired basin.
            MapView view = new MapView(proxy);
            view.setSize(400, 300);
            // The basin has no elements yet, so this zoom is not fitted to the coordinates set
            // below.
            view.zoomExtents();
            Basin basin = proxy.acquire();
            // Both junctions share x = 500300, and Junction-1 is 400 units north of Outlet, so a
            // refitted view puts them in one column, one above the other.
            basin.createElement("Outlet", ElementType.JUNCTION).getModel().setLocation(500300, 4000000);
            basin.createElement("Junction-1", ElementType.JUNCTION).getModel().setLocation(500300, 4000400);

            // Only this call can bring the new elements into view, since the view was zoomed
            // before they had locations.
            view.setContent(new MapContent());

            // With the column at the horizontal centre, x = 200 hits both elements; y = 275 is 25
            // pixels above the bottom edge, where the southern Outlet should land, and y = 25 is
            // near the top, where Junction-1 should land.
            assertEquals("Outlet", view.elementAt(200, 300 - 25).getName());
            assertEquals("Junction-1", view.elementAt(200, 25).getName());
            proxy.release();
        } finally {
            ModelRegistry.clearProject(project);
        }
    }
}
