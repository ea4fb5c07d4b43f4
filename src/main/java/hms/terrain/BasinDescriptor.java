package hms.terrain;

import hms.core.BasinFiles;
import hms.model.basin.Basin;

import java.nio.file.Path;

/**
 * Tells where a basin model keeps its spatial data: the vector database in the basin's folder,
 * whose layers (e.g. "subbasin2d") hold one feature per element.
 */
public final class BasinDescriptor {

    private BasinDescriptor() {
    }

    /** The path of the basin's vector database. */
    public static Path describe(Basin basin) {
        return BasinFiles.getPath(basin);
    }
}
